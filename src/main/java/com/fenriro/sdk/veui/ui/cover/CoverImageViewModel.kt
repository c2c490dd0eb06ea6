/*
 * Drives the screen for choosing a video cover, which is either a photo from the gallery or a
 * frame taken from a video player that the user seeks. A gallery photo is validated and copied
 * into the cache dir, then held in externalPhotoData. A frame needs setup() with a surface first,
 * and takeCover() then asks the player for a screenshot that arrives later through
 * videoPlayerCallback. Thumbnails for the strip come from a cached collector that calls back
 * through VideoThumbsMessageConsumer, and they are published as a flat bitmap list plus their
 * metadata. releaseResources() undoes setup() and stops collection.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.isNullOrEmpty
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread.ResultVideoThumbsMeta
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.Flow
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow

class CoverImageViewModel(
    private val context: Context,
    val editorConfig: EditorConfig,
    private val sessionHelper: EditorSessionHelper,
    private val exportParamsHolder: ExportParamsHolder,
    private val mediaDataGalleryValidator: MediaDataGalleryValidator,
    private val videoPlayerProvider: VideoPlayerProvider,
    val actionHandler: ActionHandler,
    private val thumbCollectorsCache: ThumbCollectorsCache
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    companion object {
        const val TAG = "CoverImageViewModel"
    }

    data class CoverData(
        val uri: Uri,
        val isFromGallery: Boolean = false
    )

    /**
     * Starts as Stopped, and each state is wrapped in Event before observers see it.
     */
    private val _videoCoverData =
        MutableLiveData<Event<CoverDataState>>(Event(CoverDataState.Stopped))
    private var videoPlayer: VideoPlayer? = null
    private val _externalPhotoData = MutableLiveData(CoverData(Uri.EMPTY))
    private val _thumbnailsMetaData = MutableLiveData<ResultVideoThumbsMeta>()
    /**
     * Maps each range's uuid to the index of its first thumbnail in the flattened bitmap list.
     */
    private var thumbnailsStartIndices = emptyMap<ParcelUuid, Int>()
    /**
     * With replay = 1 a late collector still gets the latest list, and DROP_OLDEST means tryEmit
     * never has to suspend or fail.
     */
    private val _thumbnailsBitmapData =
        MutableSharedFlow<List<Bitmap>>(
            replay = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    private var isPhotoFromGallery = false
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    private val thumbsCollectorMessageHandler = VideoThumbsMessageHandler(this)

    private var currentPositionMs = 0L

    fun isPhotoFromGallery() = isPhotoFromGallery

    fun clearSelectionOfExternalImage() {
        _externalPhotoData.value = CoverData(Uri.EMPTY)
        isPhotoFromGallery = false
    }

    val externalPhotoData: LiveData<CoverData>
        get() = _externalPhotoData

    val thumbnailsBitmapData: Flow<List<Bitmap>>
        get() = _thumbnailsBitmapData

    /**
     * Concatenates the per-range lists in the map's iteration order into a single strip.
     */
    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    val thumbnailsMetaData: LiveData<ResultVideoThumbsMeta>
        get() = _thumbnailsMetaData

    override fun handleVideoThumbsMeta(result: ResultVideoThumbsMeta) {
        // Start indices are running sums of the earlier ranges' counts. For counts 3, 5 and 2,
        // dropLast gives [3, 5], runningReduce gives [3, 8], and prepending 0 gives [0, 3, 8], so
        // A maps to 0, B to 3 and C to 8. A single range maps to 0, and no ranges yields an empty
        // map because zip stops at the shorter list.
        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }
            .zip(
                listOf(0) + result.videoRangesThumbsMeta.dropLast(1)
                    .map { it.thumbsCount }.runningReduce { acc, i -> acc + i }
            ).toMap()
        _thumbnailsMetaData.value = result
    }

    val videoCoverData: LiveData<Event<CoverDataState>>
        get() = _videoCoverData

    /**
     * Returns true when there is nothing to pick (null or empty uri) or when a valid file was
     * copied. It returns false only when validation rejects the source, and then state is
     * untouched.
     */
    fun onExternalPhotoChosen(source: Uri?, contentResolver: ContentResolver): Boolean {
        if (source == null || source.isNullOrEmpty()) {
            return true
        }

        if (mediaDataGalleryValidator.getValidationResult(source) == MediaValidationResultType.VALID_FILE) {
            isPhotoFromGallery = true

            val destinationDir = context.cacheDir

            val externalUri = sessionHelper.saveExternalFile(source, destinationDir, contentResolver)

            _externalPhotoData.value = CoverData(externalUri, true)
            return true
        }
        return false
    }

    /**
     * Collection is stopped and the surface detached before the player goes back to the provider.
     * The field is then nulled so takeCover reports Failed and setup obtains a fresh instance.
     */
    fun releaseResources(surfaceHolder: SurfaceHolder) {
        stopVideoThumbsThread()
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.let {
            videoPlayerProvider.releaseInstance(it)
        }
        videoPlayer = null
    }

    /**
     * A gallery photo is kept, and the saved position returns to 0 so the next setup starts from
     * the beginning.
     */
    fun removeExternalPhoto() {
        if (!isPhotoFromGallery) {
            _externalPhotoData.value = CoverData(Uri.EMPTY)
        }
        currentPositionMs = 0
    }

    /**
     * Does nothing without export params. Any running collection is stopped before the new
     * request. Each video range is requested over its playFromMs..playToMs span.
     */
    fun setThumbParams(imagesCountPerScreen: Int) {
        exportParamsHolder.exportTaskParams?.let { params ->
            stopVideoThumbsThread()
            val thumbsConfig = ThumbRequestParams.ThumbsConfig(
                0,
                0,
                imagesCountPerScreen,
                Long.MAX_VALUE
            )
            val videoThumbsRequestParams =
                params.videoRanges.data.map { range: VideoRecordRange ->
                    ThumbRequestParams.ThumbVideoRequestParams(
                        range.mediaId,
                        range.sourceUri,
                        range.playFromMs..range.playToMs,
                        range.rotation
                    )
                }
            val requestParams = ThumbRequestParams(
                thumbsConfig,
                videoThumbsRequestParams
            )

            // The handler comes from the shared cache under TAG, so it can be reused across
            // instances of this screen.
            thumbsCollectorHandler = thumbCollectorsCache.getCollectorHandler(TAG, thumbsCollectorMessageHandler)

            thumbsCollectorHandler?.sendRequestParams(requestParams)
            thumbsCollectorHandler?.sendCollectAll()
        }
    }

    /**
     * The position is stored even with no player, so setup can restore it later.
     */
    fun setVideoPosition(positionMs: Long) {
        currentPositionMs = positionMs
        videoPlayer?.seekTo(positionMs.toInt(), false)
    }

    /**
     * Skips work when a prepared player already exists. Otherwise it gets an instance sized to
     * coverFrameSize and configures it only if that instance reports prepared, seeking back to
     * currentPositionMs at the end.
     */
    fun setup(surfaceHolder: SurfaceHolder) {
        exportParamsHolder.exportTaskParams?.let { params ->
            if (videoPlayer?.isPrepared() == true) {
                return
            }
            videoPlayer = videoPlayerProvider.getInstance(params.coverFrameSize)

            videoPlayer?.apply {
                if (isPrepared()) {
                    enableObjectEffects(true)
                    setCallback(videoPlayerCallback)
                    setSurfaceHolder(surfaceHolder)
                    setEffects(params.effects)
                    setVideoRanges(params.videoRanges.data, 0)

                    setVideoPosition(currentPositionMs)
                } else {
                    SdkLogger.warning(
                        TAG,
                        "Player is not initialized"
                    )
                }
            }
        }
    }

    fun stopCoverProgress() {
        _videoCoverData.value = Event(CoverDataState.Stopped)
    }

    /**
     * An external photo takes precedence over a screenshot. Without a player the result is Failed
     * at once. Otherwise Progress is set, and Success follows from onScreenshotTaken.
     */
    fun takeCover() {
        val coverData = _externalPhotoData.value ?: CoverData(Uri.EMPTY)
        when {
            coverData.uri != Uri.EMPTY -> {
                _videoCoverData.value = Event(CoverDataState.Success(coverData.uri))
                _externalPhotoData.value = coverData
            }
            videoPlayer == null -> _videoCoverData.value = Event(CoverDataState.Failed)
            else -> {
                _videoCoverData.value = Event(CoverDataState.Progress)
                videoPlayer?.takeScreenshot()
            }
        }
    }

    /**
     * Uses postValue, which LiveData accepts from any thread, so these callbacks need not run on
     * the main thread.
     */
    private val videoPlayerCallback = object : VideoPlayer.Callback {

        override fun onScreenshotTaken(bmp: Bitmap) {
            // If saving returns null, Success is still reported, carrying Uri.EMPTY.
            val uri = sessionHelper.saveCoverPicture(bmp) ?: Uri.EMPTY

            _externalPhotoData.postValue(CoverData(uri))
            _videoCoverData.postValue(Event(CoverDataState.Success(uri)))
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            SdkLogger.warning(
                TAG,
                "Player error: Error while playing/seeking video or audio. Event = $error"
            )
        }
    }

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }
}
