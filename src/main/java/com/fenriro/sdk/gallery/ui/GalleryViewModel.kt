/*
 * Loads device media for the gallery screen, merges it into a running master list, narrows it to
 * the chosen album and publishes the result as LiveData. It then validates unvalidated items in
 * background chunks. loadMediaFromGallery drives the flow: it loads on galleryDispatcher,
 * reconciles allGalleryResources with the fresh load, posts a filtered result through
 * filterResourcesByAlbum, then starts validateResources. Validation runs on IO and writes each
 * validated copy back into both the master list and the published list on the main thread,
 * matching items by sourceUri. getMediaSize reads real dimensions from file metadata and swaps
 * them for 90 or 270 degree rotation.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Size
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.OpenGalleryMode.ADD_TO_TRIMMER
import com.fenriro.sdk.core.domain.OpenGalleryMode.ADD_TO_VIDEO_EDITING
import com.fenriro.sdk.core.domain.OpenGalleryMode.AUTOCUT
import com.fenriro.sdk.core.domain.OpenGalleryMode.GREEN_SCREEN
import com.fenriro.sdk.core.domain.OpenGalleryMode.GREEN_SCREEN_REQUEST
import com.fenriro.sdk.core.domain.OpenGalleryMode.NORMAL
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.CameraGalleryResource
import com.fenriro.sdk.gallery.data.GalleryConfig
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ui.GalleryMediaType.IMAGE
import com.fenriro.sdk.gallery.ui.GalleryMediaType.MIX
import com.fenriro.sdk.gallery.ui.GalleryMediaType.VIDEO
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import androidx.exifinterface.media.ExifInterface
import kotlinx.coroutines.Job
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.withContext

/**
 * Loads gallery media, filters it by the selected album and validates it in chunks.
 */
internal class GalleryViewModel(
    private val context: Context,
    private val galleryMediaLoader: GalleryMediaLoader,
    private val galleryDispatcher: CoroutineDispatcher,
    private val imageValidator: MediaDataGalleryValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val vibrationManager: VibrationManager,
    private val previewHandler: PreviewHandler,
    private val galleryConfig: GalleryConfig,
) : ViewModel() {

    /**
     * Empty is posted only when the album filter leaves nothing and no camera item is added;
     * Content also carries whether the album differs from the previously shown one.
     */
    sealed class GalleryResult {
        object Empty : GalleryResult()
        data class Content(
            val isAlbumChanged: Boolean,
            val galleryResources: List<GalleryResource>
        ) : GalleryResult()
    }

    private val _galleryResources = MutableLiveData<GalleryResult>()
    val galleryResources: LiveData<GalleryResult> = _galleryResources
    /**
     * Raw result of the last load, compared with the next load so an unchanged list for the same
     * album is not reprocessed.
     */
    var lastMediaList: List<GalleryResource>? = null
    /**
     * Master list across all albums; items keep their validationResult across reloads because
     * existing entries are carried over rather than replaced.
     */
    var allGalleryResources: MutableList<GalleryResource> = mutableListOf<GalleryResource>()
    var removedGalleryResources: List<GalleryResource> = mutableListOf()
    /**
     * Set only after a load has been published, so during filtering it still holds the previous
     * album and isAlbumChanged can be computed from it.
     */
    private var recentAlbum: Album? = null
    private var gettingResourcesJob: Job? = null
    private var validateResourcesJob: Job? = null
    private var galleryMode: OpenGalleryMode? = null

    /**
     * Upper bound on how many unvalidated items one chunk validates when no visible range is
     * given.
     */
    private var sizeOfValidationChunk = SIZE_OF_DEFAULT_VALIDATION_CHUNK

    /**
     * Camera capture is offered only when the feature flag and config allow it and the mode is
     * ADD_TO_TRIMMER or ADD_TO_VIDEO_EDITING; a null mode yields false.
     */
    private fun canAddSourcesFromCamera(): Boolean {
        return FEATURE_ADD_FROM_CAMERA
                && galleryConfig.supportsCameraSource
                && galleryMode?.run {
            this == ADD_TO_TRIMMER || this == ADD_TO_VIDEO_EDITING
        } ?: false
    }

    /**
     * A parent album shows every resource, any other album matches on its title; toMutableList
     * makes a copy so inserting the camera item leaves allGalleryResources untouched.
     */
    private fun filterResourcesByAlbum(selectedAlbum: Album) {
        val resources = when {
            selectedAlbum.isParent -> allGalleryResources
            else -> allGalleryResources.filter { it.album == selectedAlbum.title }
        }.toMutableList()

        //add if needed the item for camera capturing in first pos
        if (canAddSourcesFromCamera()) {
            resources.add(0, CameraGalleryResource())
        }

        when {
            resources.isEmpty() -> _galleryResources.value = GalleryResult.Empty
            else -> _galleryResources.value = GalleryResult.Content(recentAlbum != selectedAlbum, resources)
        }
    }

    /**
     * Returns the list currently published, or an empty list when nothing or Empty has been
     * posted.
     */
    private fun getCurrentResources(): List<GalleryResource> {
        return when (val value = _galleryResources.value) {
            is GalleryResult.Content -> value.galleryResources
            else -> emptyList()
        }
    }

    private fun launchCoroutine(
        context: CoroutineContext = EmptyCoroutineContext,
        body: suspend CoroutineScope.() -> Unit
    ): Job {
        return viewModelScope.launch(context = context, block = body)
    }

    private fun loadAllMedias(mode: OpenGalleryMode): List<GalleryResource> {
        return when (mode) {
            NORMAL, AUTOCUT, ADD_TO_TRIMMER, ADD_TO_VIDEO_EDITING -> galleryMediaLoader.loadGalleryMediaData(
                listOf(MediaType.Video, MediaType.Image)
            )
            GREEN_SCREEN, GREEN_SCREEN_REQUEST -> emptyList()
        }
    }

    private fun loadImages(mode: OpenGalleryMode): List<GalleryResource> {
        return when (mode) {
            NORMAL, AUTOCUT, ADD_TO_TRIMMER, ADD_TO_VIDEO_EDITING, GREEN_SCREEN, GREEN_SCREEN_REQUEST -> galleryMediaLoader.loadGalleryImages()
        }
    }

    private fun loadVideos(mode: OpenGalleryMode): List<GalleryResource> {
        return when (mode) {
            NORMAL, AUTOCUT, ADD_TO_TRIMMER, ADD_TO_VIDEO_EDITING -> galleryMediaLoader.loadGalleryVideos()
            GREEN_SCREEN, GREEN_SCREEN_REQUEST -> emptyList()
        }
    }

    /**
     * Swaps the validated item into the published list by sourceUri; isAlbumChanged is false
     * because only validation state changed.
     */
    private fun updateAfterValidation(resource: GalleryResource) {
        _galleryResources.value = GalleryResult.Content(
            isAlbumChanged = false,
            galleryResources = getCurrentResources().map { currentResource ->
                if (currentResource.sourceUri == resource.sourceUri) {
                    resource
                } else currentResource
            }
        )
    }

    /**
     * Items no longer in the master list, for example removed by a reload, are silently skipped.
     */
    private fun updateInGlobalList(newItem: GalleryResource) {
        val index = allGalleryResources.indexOfFirst { it.sourceUri == newItem.sourceUri }
        if (index >= 0) {
            allGalleryResources[index] = newItem
        }
    }

    /**
     * Items are validated one at a time, and each result is published immediately so the grid
     * updates progressively.
     */
    private suspend fun validate(resources: List<GalleryResource>) {
        resources.forEach { resource ->
            val item = when (resource) {
                is VideoGalleryResource -> resource.copy(validationResult = videoValidator.getValidationResult(resource.sourceUri))
                is ImageGalleryResource -> resource.copy(validationResult = imageValidator.getValidationResult(resource.sourceUri))
                else -> error("unknown gallery resource type")
            }
            // LiveData.value may only be set on the main thread, while this loop runs on the IO
            // dispatcher.
            withContext(Dispatchers.Main) {
                updateInGlobalList(item)
                updateAfterValidation(item)
            }
        }
    }

    /**
     * Get the size of the selected item (it is needed for video items, or if
     * the image is rotated by EXIF flags).
     *
     * @param resource selected resource
     * @return width and height of the resource
     */
    fun getMediaSize(resource: GalleryResource): Size {
        // Each branch smart-casts and resolves to the private overload for that type; any
        // exception or null result falls back to the size stored on the resource.
        return when (resource) {
            is VideoGalleryResource -> runCatching {
                getMediaSize(resource)
            }.getOrNull()

            is ImageGalleryResource -> runCatching {
                getMediaSize(resource)
            }.getOrNull()

            else -> null
        } ?: Size(resource.width, resource.height)
    }

    fun isPreviewInProgress() = previewHandler.isInProgress()

    fun loadMediaFromGallery(
        mode: OpenGalleryMode,
        galleryMediaType: GalleryMediaType,
        selectedAlbum: Album,
    ) {
        // Cancelling the previous load keeps an older, slower load from overwriting a newer album
        // or media type choice.
        gettingResourcesJob?.cancel()
        galleryMode = mode

        gettingResourcesJob = launchCoroutine {
            val resources = withContext(galleryDispatcher) {
                when (galleryMediaType) {
                    VIDEO -> loadVideos(mode)
                    IMAGE -> loadImages(mode)
                    MIX -> loadAllMedias(mode)
                    else -> galleryMediaLoader.loadGalleryMediaData(galleryMediaType.mediaTypes)
                }
            }

            // A different album is reprocessed even when the loaded list is equal, because the
            // filter result changes.
            if (resources != lastMediaList || recentAlbum != selectedAlbum) {
                lastMediaList = resources

                val knownUris = allGalleryResources.map { it.sourceUri }.toSet()
                val newResourcesWithoutRemoved = resources.filter { it.sourceUri !in knownUris }.toSet()
                removedGalleryResources = allGalleryResources.filter { !(resources.map { it.sourceUri }
                    .contains(it.sourceUri)) }
                val resourcesWithoutRemoved =
                    (allGalleryResources.toSet() + newResourcesWithoutRemoved) - removedGalleryResources
                // New URIs go first, then surviving known items. Example: master [A, B], load [B,
                // C] gives new {C}, removed [A], survivors {B, C}, and the union {C} + {B, C}
                // yields [C, B], with B kept as its already-validated instance.
                allGalleryResources = (newResourcesWithoutRemoved + resourcesWithoutRemoved).toMutableList()

                filterResourcesByAlbum(selectedAlbum)
                // A null range validates the first chunk of unvalidated items from the freshly
                // published list.
                validateResources(null)
                recentAlbum = selectedAlbum
            }
        }
    }

    fun setSizeOfValidationChunk(columnsNumber: Int) {
        // Example: 4 columns give 4 * 4 * 2 = 32 items per chunk.
        sizeOfValidationChunk = columnsNumber * columnsNumber * 2
    }

    fun startPreview() {
        previewHandler.startPreview()
    }

    fun validateResources(range: IntRange?) {
        validateResourcesJob?.cancel()
        // Any running chunk is cancelled so only the latest request validates.
        validateResourcesJob = launchCoroutine(CoroutineDispatcherProvider.IO) {
            // The range is used only when it fits inside the current list; otherwise, or with no
            // range, the first sizeOfValidationChunk unvalidated items are taken.
            val resources = getCurrentResources().let { currentResources ->
                if (range != null && currentResources.size > range.last) {
                    currentResources.slice(range).filter { it.validationResult == null }.toList()
                } else {
                    currentResources.asSequence()
                        .filter { it.validationResult == null }
                        .take(sizeOfValidationChunk).toList()
                }
            }

            if (resources.isNotEmpty()) {
                // Launched as a child, so validateResourcesJob completes only after this chunk
                // finishes.
                launch {
                    validate(resources)
                }
            }
        }
        // After a visible range validates without cancellation or failure, one follow-up chunk
        // continues from the first still-unvalidated items; a null-range run does not chain
        // further.
        range?.let { validateResourcesJob?.invokeOnCompletion { if (it == null) validateResources(null) } }
    }

    fun vibrate() {
        vibrationManager.vibrate(VIBRATION_DURATION_MS)
    }

    private fun getMediaSize(resource: VideoGalleryResource): Size? {
        return FileMetadataRetriever.getForUri(context, resource.sourceUri)?.use {
            val videoDegreeRotation = it.videoRotationDegrees
            // A zero dimension from metadata falls back to the value stored on the resource.
            val w = it.width.takeIf { it != 0 } ?: resource.width
            val h = it.height.takeIf { it != 0 } ?: resource.height

            // Example: a 1920x1080 video rotated 90 degrees reports Size(1080, 1920).
            if (videoDegreeRotation == 90 || videoDegreeRotation == 270) {
                Size(h, w)
            } else {
                Size(w, h)
            }
        }
    }

    private fun getMediaSize(resource: ImageGalleryResource): Size? {
        val sourceFD = context.obtainReadFileDescriptor(resource.sourceUri) ?: return null
        sourceFD.use { fd ->
            val opts = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds only the header is read and no bitmap is allocated; the
            // sizes land in opts.
            BitmapFactory.decodeFileDescriptor(fd.fileDescriptor, null, opts)

            // A -1 dimension means the bounds could not be decoded, so the caller uses the
            // resource's stored size.
            if (opts.outHeight == -1 || opts.outWidth == -1) {
                return null
            }

            // EXIF rotation is read through a second descriptor opened for the same URI; if it
            // cannot be opened the rotation is null and no swap happens.
            val degreeRotation = context.obtainReadFileDescriptor(resource.sourceUri)?.use {
                ExifInterface(it.fileDescriptor).rotationDegrees
            }

            if (degreeRotation == 90 || degreeRotation == 270) {
                return Size(opts.outHeight, opts.outWidth)
            }

            return Size(opts.outWidth, opts.outHeight)
        }
    }

    companion object {
        private const val VIBRATION_DURATION_MS = 2L
        private const val SIZE_OF_DEFAULT_VALIDATION_CHUNK = 16
        private const val FEATURE_ADD_FROM_CAMERA = true
    }
}
