/*
 * Keeps the state behind a paged gallery picker: the album list, the album being shown, and the
 * user's ordered selection of media items. Albums load on the IO dispatcher, are stored in
 * loadedAlbums on the main thread, and are published through LiveData. prepareAlbums then fills in
 * any missing validation results. The selection is a mutable list that is republished as numbered
 * SelectedGalleryResource entries after each change. Per-mode snapshots let saveSelectedItems and
 * restoreSelectedItems carry a selection across screens, and initArgs should run first so the
 * mode, item limit and auto-cut flag are set.
 */
package com.fenriro.sdk.gallery.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class GalleryPagerViewModel(
    private val galleryMediaLoader: GalleryMediaLoader,
    private val previewHandler: PreviewHandler,
    private val mediaValidationWrapper: MediaDataGalleryValidationWrapper,
    private val featureDurationConfigProvider: FeatureDurationConfigProvider,
    private val autoCutConfigured: Boolean,
) : ViewModel() {

    private val _albumsList = MutableLiveData<List<Album>>(listOf())
    private val _selectedAlbum = MutableLiveData<Album>()
    val selectedAlbum: LiveData<Album> = _selectedAlbum

    /**
     * Saved selection snapshots, one per open mode. They are written only by saveSelectedItems and
     * read back by restoreSelectedItems.
     */
    private val selectedItemsMap = mutableMapOf<OpenGalleryMode, List<GalleryResource>>()
    /**
     * The working selection. Its order decides each item's number shown to the user.
     */
    private val _selectedItems = mutableListOf<GalleryResource>()
    private val _selectionsData = MutableLiveData<List<SelectedGalleryResource>>()
    private val _selectionErrorData = MutableLiveData<Event<Int>>()

    /**
     * With no limit until initArgs sets one, updateSelection accepts every item.
     */
    private var maxItemsCount: Int = Int.MAX_VALUE
    private var openMode: OpenGalleryMode = OpenGalleryMode.NORMAL

    private var isAutoCutSupported: Boolean = false

    /**
     * Read and written only inside Main-dispatcher blocks, so the IO work only ever sees a copy.
     */
    private val loadedAlbums = mutableListOf<Album>()

    fun getAlbumsList(): LiveData<List<Album>> = _albumsList

    fun getSelectedItems(): List<GalleryResource> = _selectedItems
    fun getSelectionsData(): LiveData<List<SelectedGalleryResource>> = _selectionsData
    fun getSelectionErrorData(): LiveData<Event<Int>> = _selectionErrorData

    private fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) = viewModelScope.launch(context, block = block)

    /**
     * Numbers run from 1 in selection order, so for [a, b, c] removing b turns c from 3 into 2.
     */
    private fun toSelectedResources(list: List<GalleryResource>): List<SelectedGalleryResource> =
        list.mapIndexed { idx, res -> SelectedGalleryResource(res, idx + 1) }

    fun isAutoCutSupported() = isAutoCutSupported

    fun getMaxVideoDurationInSeconds(): Long {
        val totalDurationMs = featureDurationConfigProvider.maxTotalVideoDuration
        // Integer division drops the remainder, so 90500 ms gives 90 seconds.
        return totalDurationMs / 1000
    }

    fun autoCutValidateDuration(): Boolean {
        // Each video counts by its trimmed length, not its full length.
        val videos = getSelectedItems()
            .filterIsInstance<VideoGalleryResource>()
            .map { it.playToMs - it.playFromMs }
        val imageCount = getSelectedItems().count { it is ImageGalleryResource }
        return featureDurationConfigProvider.validateDuration(videos, imageCount)
    }

    fun initArgs(mode: OpenGalleryMode, maxItems: Int) {
        this.openMode = mode
        this.maxItemsCount = maxItems
        // Auto-cut needs all three conditions: license support, NORMAL mode and the constructor
        // flag.
        isAutoCutSupported =
            FenriroLicenseManager.license.supportsAutoCut && openMode == OpenGalleryMode.NORMAL && autoCutConfigured
    }

    fun isPreviewInProgress() = previewHandler.isInProgress()

    fun isSelected(item: GalleryResource) = getSelectedItems().contains(item)

    fun prepareAlbums() {
        launchCoroutine(Dispatchers.IO) {
            val validatedAlbums = mutableListOf<Album>()
            // Takes a snapshot on the main thread so validation can run on IO without touching the
            // shared list.
            val albums = withContext(Dispatchers.Main) { loadedAlbums.toList() }
            albums.forEach {
                if (it.validationResult == null) {
                    val updatedAlbum = it.copy(
                        validationResult = mediaValidationWrapper.validate(it.sourceUri)
                    )
                    validatedAlbums.add(updatedAlbum)
                } else {
                    validatedAlbums.add(it)
                }
            }

            withContext(Dispatchers.Main) {
                // The result is written back only if loadedAlbums still equals the snapshot, so a
                // newer prepareMediaData result is not overwritten. The validated list is
                // published either way.
                if (loadedAlbums == albums && loadedAlbums != validatedAlbums) {
                    loadedAlbums.replaceWith(validatedAlbums)
                }
                _albumsList.value = validatedAlbums
            }
        }
    }

    fun prepareMediaData(parentAlbumTitle: String) {
        launchCoroutine(Dispatchers.IO) {
            // Sorting by item count, largest first, makes the default album the one with the most
            // items.
            val allAlbums =
                galleryMediaLoader.loadAlbums(parentAlbumTitle, MediaType.values().toList())
                    .sortedByDescending { it.itemsCount }
            withContext(Dispatchers.Main) {
                loadedAlbums.replaceWith(allAlbums)
                // An album that is already selected is kept across reloads.
                _selectedAlbum.value = _selectedAlbum.value ?: allAlbums.first()
            }
        }
    }

    fun restoreSelectedItems() {
        _selectedItems.clear()
        // With no saved snapshot for this mode, the selection stays empty.
        selectedItemsMap[openMode]?.let {
            _selectedItems.addAll(it)
        }
        _selectionsData.value = toSelectedResources(_selectedItems)
    }

    fun saveSelectedItems() {
        // Stores a copy, so later edits to the working list do not change the snapshot.
        selectedItemsMap[openMode] = _selectedItems.toList()
    }

    fun clearSelectedItems() {
        // Only the saved snapshot is dropped; the working selection and its LiveData stay as they
        // are.
        selectedItemsMap.remove(openMode)
    }

    fun clearSelections(items: List<GalleryResource>?) {
        // A null list means clear everything.
        if (items == null) {
            _selectedItems.clear()
        } else {
            items.forEach {
                if (_selectedItems.contains(it)) {
                    _selectedItems.remove(it)
                }
            }
        }

        _selectionsData.value = toSelectedResources(_selectedItems)
    }

    fun setAlbumSelected(selectedAlbum: Album) {
        _selectedAlbum.value = selectedAlbum
    }

    fun updateSelection(item: GalleryResource) {
        if (getSelectedItems().contains(item)) {
            _selectedItems.remove(item)
            _selectionsData.value = toSelectedResources(_selectedItems)
        } else if (getSelectedItems().size + 1 <= maxItemsCount) {
            _selectedItems.add(item)
            _selectionsData.value = toSelectedResources(_selectedItems)
        } else {
            _selectionErrorData.value = Event(maxItemsCount)
        }
    }
}
