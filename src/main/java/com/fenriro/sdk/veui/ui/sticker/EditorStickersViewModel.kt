/*
 * Loads pages of stickers and publishes them as a list that ends in a loading placeholder while a
 * request runs. loadStickers fetches on the IO dispatcher, by search query or by the configured id
 * list. It hands each page or error back to the main thread, where handleResult appends and
 * handleFailure reports. The stored pagination gives loadMoreStickers its next offset.
 * isStickersLoading, set before launch and cleared by the handlers, keeps page loads from
 * overlapping; offset 0 cancels running work instead.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.StickerLoadingException
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GifPickerMode
import com.fenriro.sdk.veui.domain.Sticker
import com.fenriro.sdk.veui.domain.StickerBundle
import com.fenriro.sdk.veui.domain.StickerPaginationResult
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class EditorStickersViewModel(
    private val stickerLoader: StickerLoader,
    private val taskDelayMs: Long,
    private val gifPickerConfigurations: GifPickerConfigurations,
) : EditorBaseViewModel() {

    val stickersData = MutableLiveData<List<StickerStatus>>()
    val exceptionData = MutableLiveData<StickerLoadingException>()

    private var stickersPagination: StickerPaginationResult? = null
    private var isStickersLoading: Boolean = false

    init {
        loadStickers()
    }

    private fun handleFailure(exception: StickerLoadingException) {
        // Drops the placeholder, keeping whatever stickers were already loaded.
        val stickers = stickersData.value.orEmpty() - StickerStatus.InProgress
        stickersData.value = stickers
        // With stickers already shown, any failure is reported as LoadMore so the list stays
        // usable; otherwise the original error is shown.
        val errorType = if (stickers.isNotEmpty()) {
            StickerLoadingException.LoadMore
        } else {
            exception
        }
        exceptionData.postValue(errorType)
        isStickersLoading = false
    }

    private fun handleResult(data: StickerBundle) {
        // An empty page counts as NotFound, which becomes LoadMore if earlier pages exist.
        if (data.stickers.isEmpty()) {
            handleFailure(StickerLoadingException.NotFound)
            return
        }
        this.stickersPagination = data.pagination
        val values = (stickersData.value.orEmpty() - StickerStatus.InProgress) + data.stickers.toSuccessResult()
        stickersData.value = values
        isStickersLoading = false
    }

    private fun List<Sticker>.toSuccessResult() = map { StickerStatus.Success(it) }

    fun loadMoreStickers(query: String = "", lastVisiblePosition: Int) {
        // Example: offset 20 and count 20 give nextOffset 40; with totalCount 100 and
        // lastVisiblePosition 31, 41 > 40 triggers a load at 40. Before any result, both values
        // are 0, so nothing loads.
        val nextOffset = stickersPagination?.offset?.plus(stickersPagination?.count ?: 0) ?: 0
        val totalCount = stickersPagination?.totalCount ?: 0
        if (lastVisiblePosition + RECYCLER_VIEW_VISIBLE_THRESHOLD > nextOffset && nextOffset < totalCount) {
            loadStickers(query, nextOffset)
        }
    }

    fun loadStickers(query: String = "", offset: Int = 0) {
        // Offset 0 starts a new query, so pending requests are cancelled; later pages are skipped
        // while a load runs.
        if (offset == 0) {
            viewModelScope.coroutineContext.cancelChildren()
        } else {
            if (isStickersLoading) return
        }
        isStickersLoading = true
        val previousData = if (offset == 0) emptyList() else (stickersData.value ?: emptyList())
        // Prevents a second placeholder when earlier data already ends with one.
        if (!previousData.contains(StickerStatus.InProgress))
            stickersData.value = previousData + StickerStatus.InProgress
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            try {
                val result = when (gifPickerConfigurations.mode) {
                    is GifPickerMode.Search -> stickerLoader.loadStickers(query, offset)
                    is GifPickerMode.List -> stickerLoader.loadPredefinedStickers(
                        gifPickerConfigurations.mode.stickersIds.joinToString(), offset
                    )
                }
                val data = result ?: return@launch
                withContext(CoroutineDispatcherProvider.main) { handleResult(data) }
            } catch (exception: StickerLoadingException) {
                // Waits taskDelayMs before reporting the failure.
                delay(taskDelayMs)
                withContext(CoroutineDispatcherProvider.main) { handleFailure(exception) }
            }
        }
    }

    companion object {
        /**
         * Number of items before the known end at which the next page is requested.
         */
        private const val RECYCLER_VIEW_VISIBLE_THRESHOLD = 10
    }
}
