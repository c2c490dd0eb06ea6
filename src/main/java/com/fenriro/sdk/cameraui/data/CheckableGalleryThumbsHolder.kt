/*
 * Holds the gallery thumbnail list for presentation, with at most one selected resource shown as
 * checked. prepareResources builds the list from an empty cell, the given URIs and images from the
 * provider, keeping known validation results by URI. add, toggleSelection, reset and update change
 * the selection or one item and repost the whole list. Every repost goes through
 * postCheckableThumbs, which recomputes each checked flag from selected. add, prepareResources and
 * toggleSelection hold the mutex and run on the dispatcher; the other methods take no lock.
 */
package com.fenriro.sdk.cameraui.data

import android.net.Uri
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.media.gallery.Video
import kotlin.LazyThreadSafetyMode
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

/**
 * Contains gallery items for presentation
 * INFO: contains [CheckableSimpleGalleryResource]
 */
class CheckableGalleryThumbsHolder(
    private val simpleMediaDataProvider: SimpleMediaDataProvider,
    private val dispatcher: CoroutineDispatcher,
) {

    companion object {
        private const val TAG = "CheckableGalleryThumbs"
    }

    val itemsData = MutableLiveData<List<CheckableSimpleGalleryResource>>()

    private val mutex: Mutex = Mutex(false)

    private fun debugInfo(list: List<SimpleGalleryResource>): String {
        return list.mapIndexed { i, it -> "$i - ${it.sourceUri} - ${it.validationResultType}" }
            .joinToString("\n")
    }

    /**
     * Starts null until prepareResources or add sets it; items are matched to it by sourceUri, not
     * by equality.
     */
    internal var selected: SimpleGalleryResource? = null

    /**
     * A single Empty instance serves as the first cell and as the "nothing chosen" selection, and
     * findNotValidated excludes it by equality.
     */
    private val emptyThumb by lazy(LazyThreadSafetyMode.NONE) { Empty() }

    /**
     * Keeps the last posted list, because itemsData.value only changes once postValue is delivered
     * on the main thread.
     */
    @Volatile
    private var postedItems: List<CheckableSimpleGalleryResource>? = null

    /**
     * Prefers postedItems, so a second update right after a post builds on the newest list rather
     * than a stale LiveData value.
     */
    private val items: List<CheckableSimpleGalleryResource>
        get() = postedItems ?: itemsData.value ?: listOf()

    internal fun postCheckableThumbs(resources: List<CheckableSimpleGalleryResource>) {
        // The incoming checked flags are ignored: only items whose sourceUri equals the selected
        // one end up checked.
        val items = resources.map {
            it.copy(checked = it.data.sourceUri == selected?.sourceUri)
        }

        postedItems = items
        itemsData.postValue(items)
    }

    /**
     * Select an external resource and deselect other items
     */
    suspend fun add(resource: SimpleGalleryResource) {
        // lock
        mutex.lock(null)
        try {
            SdkLogger.debug(TAG, "add = $resource")
            // update data - select the resource and deselect others
            withContext(dispatcher) {
                selected = resource
                postCheckableThumbs(items)
            }
        } finally {
            // unlock
            mutex.unlock(null)
        }
    }

    /**
     * Runs block with the current selection as receiver, and does nothing if no selection was made
     * yet.
     */
    fun doOnFirstChecked(block: SimpleGalleryResource.() -> Unit) {
        SdkLogger.debug(TAG, "doOnFirstChecked")
        // The selection itself: the items that show it checked are posted after it changes
        selected?.let(block)
    }

    /**
     * Find all not validated items
     */
    fun findNotValidated(range: IntRange): List<CheckableSimpleGalleryResource> {
        // With 5 items, range 0..9 has stop 9 ≥ size, so all items are scanned; range 1..3 scans
        // items 1, 2 and 3 only.
        val stop = range.last

        // use all items when the range reaches past the list
        val items = if (items.size <= stop) {
            items
        } else {
            items.slice(range)
        }

        val result = mutableListOf<CheckableSimpleGalleryResource>()

        items.forEach {
            // skip empty items
            if (it.data.validationResultType == null && it.data != emptyThumb) {
                result.add(it)
            }

        }

        SdkLogger.debug(TAG, "findNotValidated = $range, count = ${result.size}")

        return result
    }

    fun getLastChecked(): SimpleGalleryResource? = selected

    suspend fun prepareResources(optionalResources: List<Uri>) {
        // lock
        mutex.lock(null)
        try {
            withContext(dispatcher) {
                // 1. Map current media list
                val mapUriToValidationResult = items.associate { it.data.sourceUri to it.data.validationResultType }

                // 2. Load images from media store, keeping known validation results
                val loadedItems = simpleMediaDataProvider.loadImages(listOf(MediaType.Image))
                    .map {
                        // Only Picture and Video carry over a known result; new URIs get null and
                        // so count as not validated.
                        when (it) {
                            is Picture -> it.copy(validationResultType = mapUriToValidationResult[it.sourceUri])
                            is Video -> it.copy(validationResultType = mapUriToValidationResult[it.sourceUri])
                            else -> it
                        }
                    }

                // select the empty item if nothing is selected
                if (selected == null) {
                    // Defaults the selection to the empty cell, which is always placed first.
                    selected = emptyThumb
                }

                // 3. Combine three pieces:
                val resources: List<SimpleGalleryResource> = listOf(
                    // add empty cell, first item in list
                    emptyThumb,
                    // optional resources
                    *optionalResources.map {
                        // Optional URIs are marked valid up front, so findNotValidated never
                        // returns them.
                        Picture(it, "", "", MediaValidationResultType.VALID_FILE)
                    }.toTypedArray(),
                    *loadedItems.toTypedArray()
                )

                SdkLogger.debug(TAG, "Prepared all = [${resources.size}], selected = $selected")

                postCheckableThumbs(resources.map {
                    CheckableSimpleGalleryResource(
                        it,
                        it.sourceUri == selected?.sourceUri,
                        false
                    )
                })
            }
        } finally {
            // unlock
            mutex.unlock(null)
        }
    }

    /**
     * Clear all selected items, preserve data
     */
    fun reset() {
        SdkLogger.debug(TAG, "resetSelection")
        // Only the empty cell becomes checked; the list contents are kept.
        selected = emptyThumb
        postCheckableThumbs(items)
    }

    /**
     * Select [resource] and pass it to [callback]; selecting the same item again is ignored
     */
    suspend fun toggleSelection(resource: SimpleGalleryResource, callback: (SimpleGalleryResource) -> Unit) {
        // lock
        mutex.lock(null)
        try {
            withContext(dispatcher) {
                // Uses equality, not URI; returning early skips both callback and repost, and the
                // finally block still releases the mutex.
                if (selected == resource) {
                    /**just ignore selection*/
                    SdkLogger.debug(TAG, "toggleSelection: the same item")
                    return@withContext
                }

                selected = resource
                // The callback runs on the dispatcher while the mutex is held, before the list is
                // reposted.
                callback(resource)

                SdkLogger.debug(TAG, "toggleSelection = $resource")
                postCheckableThumbs(items)
            }
        } finally {
            // unlock
            mutex.unlock(null)
        }
    }

    fun update(resource: CheckableSimpleGalleryResource) {
        SdkLogger.debug(TAG, "update = $resource")
        // The item whose URI matches is replaced, but its checked flag is recomputed from the
        // selection.
        postCheckableThumbs(
            items.map {
                if (it.data.sourceUri == resource.data.sourceUri) resource else it
            }
        )
    }

}
