/*
 * Holds the state behind the video creation screen: it ties together drafts, the editor session,
 * media import from the gallery and export. Gallery URIs go into processSelectedResources. There
 * they are sorted by MIME type and validated. Images become videos through imageToVideoMaker, and
 * each valid file becomes a record range. Progress and the final result are published through
 * videoImportProcess. Export reads the shared params from exportParamsHolder, starts
 * exportFlowManager and mirrors its results into exportResultData. The intentBundle given to
 * onCreate is passed into every draft creation and session load, so onCreate has to run before
 * those calls.
 */
package com.fenriro.sdk.ve.flow

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.ASPECT_RATIO_UNKNOWN
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.SDKCompatibilityDetector
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.ExternalApiServiceInitializer
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.ImageToVideoMaker
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.ext.ExternalLogListener
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.deleteIf
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.export.data.DefaultPublishManager
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.export.data.ExportVideoExternalAnalyticsEvent
import com.fenriro.sdk.export.data.ForegroundExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.createVideoRecordRangeWithImageSource
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.ext.VideoEditorUtils
import com.fenriro.sdk.ve.flow.mediacontent.MediaContentObserver
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.MusicEditorLauncher
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.domain.CoverProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.loading.LoadingDialogProvider
import com.fenriro.sdk.veui.ui.loading.VideoImportException
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Videos and images are checked by two separate validators. publishManager is read only once, in
 * init, to set shouldPublishVideo.
 */
class VideoCreationViewModel(
    private val context: Context,
    private val mediaContentObserver: MediaContentObserver,
    val editorConfig: EditorConfig,
    val coverProvider: CoverProvider,
    val exportParamsHolder: ExportParamsHolder,
    val musicEditorLauncher: MusicEditorLauncher,
    private val exportFlowManager: ExportFlowManager,
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val sdkCompatibilityDetector: SDKCompatibilityDetector,
    private val cameraAudioTrackHolder: AudioTrackHolder,
    private val videoValidator: MediaDataGalleryValidator,
    private val imageValidator: MediaDataGalleryValidator,
    publishManager: PublishManager,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val loadingDialogProvider: LoadingDialogProvider,
    val draftManager: DraftManager,
    val draftsContentProvider: ContentFeatureProvider<Draft, FragmentActivity>,
    val sessionManager: SessionManager,
    private val imageToVideoMaker: ImageToVideoMaker,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val externalDraftInterceptor: ExternalDraftInterceptor,
    private val captionsApiServiceInitializer: ExternalApiServiceInitializer,
    private val externalSdkAnalyticsDispatcher: ExternalSdkAnalyticsDispatcher,
    private val mediaContentProvider: ContentFeatureProvider<List<Uri>, FragmentActivity>,
    private val logInterceptor: ExternalLogListener
) : EditorBaseViewModel() {
    // Outcome states of a draft export: finished, still running, or failed with the causing
    // throwable.
    sealed class DraftExportProcess {
        object Success : DraftExportProcess()
        object InProgress : DraftExportProcess()
        data class Failure(val cause: Throwable) : DraftExportProcess()
    }

    // Starts as an empty Bundle until onCreate replaces it with the activity extras. It is then
    // passed to addNewDraft, setCurrentDraft, copy and sessionManager.loadLastSession.
    var intentBundle: Bundle = Bundle()

    // Forwards every emission of exportFlowManager.resultData, with no transformation, through the
    // MediatorLiveData built in init.
    val exportResultData: LiveData<ExportResult>
    val provideExportInBackground: Boolean
    // True whenever the injected publish manager is any implementation other than
    // DefaultPublishManager.
    val shouldPublishVideo: Boolean

    // Keeps only visual effects whose drawable is a VisualMaskEffectDrawable with a URI and takes
    // the last path segment of each. Other effects drop out through mapNotNull. The event is sent
    // even when the resulting name list is empty.
    private fun dispatchExternalEvents(effects: Effects) {
        val maskNames = effects.visualStack.mapNotNull {
            val drawable = it.drawable as? VisualMaskEffectDrawable

            drawable?.effectUri?.lastPathSegment
        }
        externalSdkAnalyticsDispatcher.dispatch(ExportVideoExternalAnalyticsEvent(maskNames))

    }

    init {
        // Registered here for the whole life of the view model and unregistered in onCleared.
        mediaContentObserver.registerContentObservers()

        exportResultData = MediatorLiveData<ExportResult>().nonNull().apply {
            val progressLiveData = exportFlowManager.resultData
            addSource(progressLiveData) { result -> value = result }
        }
        provideExportInBackground = exportFlowManager.provideExportInBackground
        shouldPublishVideo = publishManager !is DefaultPublishManager
    }

    // forceRestore is true when reached from setCurrentDraft and false from restoreSession. The
    // current intentBundle is always passed along.
    private fun loadLastSession(forceRestore: Boolean, enableRecordingWithoutMask: Boolean) {
        SdkLogger.debug("Session", "loadLastSession = $forceRestore")

        sessionManager.loadLastSession(
            forceRestore,
            enableRecordingWithoutMask,
            intentBundle
        )
    }

    fun addCameraTrackToMusicEffects(videos: List<VideoDetails>, trackData: TrackData?) {
        sessionManager.addCameraTrack(videos, trackData)
    }

    fun addTrimmedCameraTrackToMusicEffects(recordRanges: List<VideoRecordRange>, audioTrackData: TrackData?) {
        sessionManager.addTrimmedCameraTrack(recordRanges, audioTrackData)
    }

    // Failure uses isCancelled to tell a user cancel (true) from a stop by onStop or an import
    // error (false). cause stays null for cancellations. InProgress carries a rounded percentage
    // from 0 to 100.
    sealed class VideoImportProcess {
        data class Success(val videoRangeList: VideoRangeList) : VideoImportProcess()
        data class Failure(
            val cause: Throwable? = null,
            val isCancelled: Boolean
        ) : VideoImportProcess()

        data class InProgress(val progress: Int = 0) : VideoImportProcess()
    }

    private val _videoImportProcess = MutableLiveData<Event<VideoImportProcess>>()
    val videoImportProcess: LiveData<Event<VideoImportProcess>>
        get() = _videoImportProcess

    // Holds the last list given to processSelectedResources, and keeps it after the import
    // finishes or fails.
    var videoImportSources: List<Uri> = emptyList()
        private set

    private var videoImportJob: Job? = null
    // Cancels both the coroutine and any image-to-video conversion in progress. The Failure is set
    // with value rather than postValue, so this has to be called on the main thread.
    fun cancelVideoImportProcess(cancelPressed: Boolean) {
        videoImportJob?.cancel()
        imageToVideoMaker.cancelCreateVideo()
        _videoImportProcess.value = Event(VideoImportProcess.Failure(isCancelled = cancelPressed))
    }

    // Empties the movies, camera and slideshow directories. In the audio directory it deletes
    // every file except the one whose path equals the given track's localUri path. With a null
    // track the compared path is null, so all audio files are removed. It then resets the camera
    // track, caches, player and entry point.
    fun clearCurrentSession(audioTrack: TrackData?) {
        draftManager.getStorageProvider().run {
            moviesDir.deleteDir()
            audioDir.listFiles()?.deleteIf {
                it.path != audioTrack?.localUri?.path
            }
            cameraDir.deleteDir()
            slideshowDir.deleteDir()
        }

        cameraAudioTrackHolder.setAudioTrack(null)

        // A current draft that was opened from a parent is detached by saving a copy with parent
        // set to null. The update is skipped when parent is already null.
        draftManager.current.value?.run {
            if (parent != null) {
                draftManager.update(copy(parent = null))
            }
        }

        thumbCollectorsCache.clearCache()
        videoPlayerProvider.clear(false)
        sessionManager.saveEntryPoint(EntryPoint.DEFAULT)
    }

    fun clearMovies() {
        sessionHelper.clearMovies()
    }

    fun clearThumbCollectorsCache() {
        thumbCollectorsCache.clearCache()
    }

    /**
     * Resets the state left by the last editor session.
     */
    fun discardLastSessionAndCreateNew() {
        // Runs inside a coroutine, so the call returns before the reset finishes. Unlike
        // clearCurrentSession, it deletes no working files.
        viewModelScope.launch {
            effectsRepository.resetEffects()
            draftManager.resetPreviousDraft()
            cameraAudioTrackHolder.setAudioTrack(null)
            thumbCollectorsCache.clearCache()
            videoPlayerProvider.clear(false)
            sessionManager.saveEntryPoint(EntryPoint.DEFAULT)
        }
    }

    // Throws IllegalStateException when no params were stored. It changes the shared params object
    // in place, so additionalExportData and doOnStart stay attached to it. When
    // releasePlayerOnStart is false, any doOnStart set earlier is kept.
    fun exportData(additionalExportData: Parcelable?) {
        val params =
            checkNotNull(exportParamsHolder.exportTaskParams) { "Export params is null" }
        params.additionalExportData = additionalExportData
        thumbCollectorsCache.clearCache()
        if (params.releasePlayerOnStart) {
            params.doOnStart = { videoPlayerProvider.clear(true) }
        }
        exportFlowManager.startExport(params)
        // Analytics for the export's mask effects are sent right after the export is started,
        // whatever its outcome.
        dispatchExternalEvents(params.effects)
    }

    fun exportDraft(
        activity: VideoCreationActivity,
        draft: Draft
    ) = viewModelScope.launch {
        externalDraftInterceptor.onDraftSaved(activity, draft)
    }

    // True only for a successful result while the manager is a ForegroundExportFlowManager that
    // asks for the session to be cleared. Any other manager gives false.
    fun forceFinishAfterExport(result: ExportResult): Boolean {
        return result is ExportResult.Success
                && (exportFlowManager as? ForegroundExportFlowManager)?.shouldClearSessionOnFinish ?: false
    }

    fun getHasDrafts(): Boolean {
        // The current draft is removed first, so this is true only when at least one other draft
        // exists.
        return draftManager.allDrafts.value.minus(draftManager.current.value).isNotEmpty()
    }

    fun getRecentMusicTrack(): TrackData? = cameraAudioTrackHolder.getAudioTrack()

    fun getSupportsPip(): Boolean = FenriroLicenseManager.license.supportsPip

    fun handleMediaData(
        hostFragmentActivity: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (List<Uri>?) -> Unit
    ) {
        mediaContentProvider.handleResult(hostFragmentActivity, intent, block)
    }

    fun isDraftsMode(): Boolean {
        return sessionManager.isDraftsMode()
    }

    // Keeps record order and puts each record's image source right after its video source.
    // Example: records A and B, where B came from image I, give [A.source, B.source, I].
    fun getListOfMedias(listOfVideoRecords: List<VideoRecordRange>): List<Uri> {
        val listOfMedias = mutableListOf<Uri>()

        listOfVideoRecords.forEach {
            listOfMedias.add(it.sourceUri)

            it.imageSourceUri?.let { imageSourceUri ->
                listOfMedias.add(imageSourceUri)
            }
        }
        return listOfMedias
    }

    // Releases the logger that onCreate initialized with logInterceptor.
    override fun onCleared() {
        super.onCleared()
        SdkLogger.release()
        mediaContentObserver.unregisterContentObservers()
    }

    // Saving extras here comes first because later draft copies and session loads read
    // intentBundle. The captions service is set up only when the license allows closed captions.
    fun onCreate(extras: Bundle) {
        SdkLogger.init(logInterceptor)
        this.intentBundle = extras
        if (FenriroLicenseManager.license.supportsClosedCaptions) {
            // Initialize captions API service
            captionsApiServiceInitializer.initialize(extras)
        }
    }

    // Import is cancelled only while the screen is in the import state. cancelPressed is false so
    // observers see a non-user cancellation.
    fun onStop(viewState: VideoCreationActivity.ViewState) {
        if (viewState is VideoCreationActivity.ViewState.ImportVideo) {
            cancelVideoImportProcess(false)
        }
    }

    fun prepareBeforeOpeningOfGallery() {
        // Clears the working files with no audio track to keep, then makes an empty draft current
        // before the gallery returns media.
        clearCurrentSession(null)
        // create new empty draft
        draftManager.run {
            setCurrentDraft(addNewDraft(), extras = intentBundle)
        }
    }

    /**
     * Creates record ranges for the given videos and starts a new draft for them.
     *
     * @return list of created record ranges
     */
    fun preparePredefinedRecords(videos: Array<Uri>, entryPoint: EntryPoint): List<VideoRecordRange> {
        // Record ranges are built before the session is cleared. URIs for which
        // createVideoRecordRange returns null are skipped. containsAudio defaults to true when
        // metadata can't be read.
        val videoList = mutableListOf<VideoRecordRange>()

        videos.forEach {
            VideoEditorUtils.createVideoRecordRange(
                sourceUri = it,
                context = context,
                pipApplied = false,
                containsAudio = FileMetadataRetriever.getForUri(context, it)?.hasAudio() ?: true
            )?.also { record ->
                videoList.add(record)
            }
        }
        clearCurrentSession(null)
        // create new empty draft
        draftManager.run {
            setCurrentDraft(addNewDraft(), extras = intentBundle)
        }
        // save entry point
        sessionManager.saveEntryPoint(entryPoint)
        return videoList
    }

    fun processSelectedResources(uris: List<Uri>) {
        videoImportSources = uris
        // Starting a new import cancels any import still running, so only the latest selection
        // posts results.
        videoImportJob?.cancel()
        // Runs on IO. Any uncaught throwable, including NoSpaceLeftException and validation or
        // conversion errors, is posted as a Failure with isCancelled false. Cancellation
        // exceptions are not delivered to a CoroutineExceptionHandler.
        val exceptionHandler = CoroutineDispatcherProvider.IO + CoroutineExceptionHandler { _, throwable ->
            _videoImportProcess.postValue(Event(VideoImportProcess.Failure(throwable, false)))
        }
        videoImportJob = viewModelScope.launch(exceptionHandler) {
            // A URI whose MIME type can't be resolved is matched against an empty string.
            val typesToUris = videoImportSources.associateWith { uri ->
                SupportedMediaResourceType.findTypeByMimeType(
                    uri.getMimeTypeByContentResolver(context) ?: ""
                )
            }
            // Progress events are posted only when the selection contains at least one picture,
            // since pictures need a slow conversion.
            val isVideoProcess = typesToUris.values.contains(SupportedMediaResourceType.PICTURE)
            if (isVideoProcess) {
                _videoImportProcess.postValue(Event(VideoImportProcess.InProgress(0)))
            }

            supervisorScope {
                // Estimates the space needed from pictures only, because videos count as 0.
                // Example: three pictures with slideShowSourceVideoDurationMs of 3000 give 9000 ms
                // for hasEnoughSpace.
                val videoDuration = videoImportSources.map { typesToUris.getValue(it) }
                    .sumOf { type ->
                        when (type) {
                            SupportedMediaResourceType.PICTURE -> editorConfig.slideShowSourceVideoDurationMs
                            else -> 0L
                        }
                    }
                // Checking for free space on a drive
                if (sessionHelper.hasEnoughSpace(videoDuration)) {
                    // An AtomicInteger is used because the async blocks on IO update the count
                    // concurrently.
                    val numberOfProcessedUris = AtomicInteger(0)
                    videoImportSources.map { uri ->
                        async(CoroutineDispatcherProvider.IO) {
                            // A URI yields null when validation fails, when conversion returns
                            // null, or when its type is neither picture nor video. mapNotNull
                            // drops those.
                            val range = when (typesToUris.getValue(uri)) {
                                SupportedMediaResourceType.PICTURE -> {
                                    if (imageValidator.getValidationResult(uri) == MediaValidationResultType.VALID_FILE) {
                                        imageToVideoMaker.createFromUri(uri)
                                            ?.let {
                                                createVideoRecordRangeWithImageSource(it, uri)
                                            }
                                    } else {
                                        null
                                    }
                                }
                                SupportedMediaResourceType.VIDEO -> {
                                    if (videoValidator.getValidationResult(uri) == MediaValidationResultType.VALID_FILE) {
                                        VideoEditorUtils.createVideoRecordRange(
                                            sourceUri = uri,
                                            context = context,
                                            pipApplied = false,
                                            containsAudio = FileMetadataRetriever.getForUri(context, uri)?.hasAudio() ?: true
                                        )
                                    } else {
                                        null
                                    }
                                }
                                else -> {
                                    null
                                }
                            }
                            // The count is incremented after each URI finishes, in whatever order
                            // they complete. Example: three sources with two done gives 2/3*100 =
                            // 66.67, rounded to 67.
                            val processedCount = numberOfProcessedUris.incrementAndGet()
                            if (isVideoProcess) {
                                _videoImportProcess.postValue(
                                    Event(
                                        VideoImportProcess.InProgress(
                                            (processedCount.toFloat() / videoImportSources.size * 100).roundToInt()
                                        )
                                    )
                                )
                            }
                            range
                        }
                    }.awaitAll().mapNotNull { it }
                } else {
                    throw NoSpaceLeftException()
                }
            }.also { list ->
                if (list.isEmpty()) {
                    _videoImportProcess.postValue(
                        Event(
                            VideoImportProcess.Failure(
                                VideoImportException(),
                                false
                            )
                        )
                    )
                } else {
                    _videoImportProcess.postValue(
                        Event(
                            VideoImportProcess.Success(
                                VideoRangeList(list)
                            )
                        )
                    )
                }
            }
        }
    }

    fun refreshExportFlow() {
        // Marks the export flow manager inactive.
        exportFlowManager.setInactive()
    }

    // Media types come from the two gallery flags in editorConfig. If both are off, an empty types
    // list is sent. The number of selectable items is capped by maxMediaSources.
    fun requestMediaContent(context: Context): ContentFeatureProvider.Result<List<Uri>>? {
        val supportedMediaTypes = mutableListOf<MediaType>()

        if (editorConfig.gallerySupportsVideo) {
            supportedMediaTypes.add(MediaType.Video)
        }

        if (editorConfig.gallerySupportsImage) {
            supportedMediaTypes.add(MediaType.Image)
        }
        val bundle = ProvideMediaContentContract.createBundle(
            mode = OpenGalleryMode.NORMAL,
            types = supportedMediaTypes,
            maxCount = editorConfig.maxMediaSources,
            supportedFormats = SupportedMediaResourceType.VIDEO.supportedFormats
        )
        return mediaContentProvider.requestContent(context, bundle)
    }

    fun resetEffectRepository() {
        // Unlike the other reset paths, this one also resets volumes.
        effectsRepository.resetEffects()
        effectsRepository.resetVolumes()
    }

    fun restoreSession(enableRecordingWithoutMask: Boolean) {
        SdkLogger.debug("VideoCreationActivity", "restoreSession = false")
        loadLastSession(false, enableRecordingWithoutMask)
    }

    // Only the first range's source sets the aspect ratio. An empty list changes nothing, and
    // unreadable metadata stores ASPECT_RATIO_UNKNOWN.
    fun saveAspectRatio(videoRanges: List<VideoRecordRange>) {
        videoRanges.firstOrNull()?.sourceUri?.let { sourceUri ->
            val aspectRatio =
                FileMetadataRetriever.getForUri(context, sourceUri)?.getAspectRatio()
                    ?: ASPECT_RATIO_UNKNOWN

            sessionHelper.setAspectSettings(EditorAspectSettings.Original(aspectRatio))
        }
    }

    fun saveEditorSession(videoRanges: List<VideoRecordRange>) {
        sessionHelper.saveEditorSession(videoRanges)
    }

    fun setActiveAudioTrack(audioTrack: TrackData?) {
        // Runs in a coroutine, so the track may not be set yet when this returns.
        viewModelScope.launch {
            cameraAudioTrackHolder.setAudioTrack(audioTrack)
        }
    }

    fun setCurrentDraft(selectedDraft: Draft, enableRecordingWithoutMask: Boolean) {
        // A draft whose directory no longer exists is ignored with no error and no state change.
        if (!selectedDraft.dir.exists()) {
            return
        }
        videoPlayerProvider.clear(false)
        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()
        val previousDraft = draftManager.current.value
        // The previous draft is deleted only when it is a working copy (it has a parent) and is
        // not the draft being opened. This way reopening the same draft keeps it.
        if (previousDraft.parent != null && !previousDraft.sameAs(selectedDraft)) {
            draftManager.delete(previousDraft)
        }
        // The selected draft is copied and the copy becomes current, so edits go to the copy.
        val draft = draftManager.copy(selectedDraft, extras = intentBundle)
        draftManager.setCurrentDraft(draft, extras = intentBundle)
        updateSessionEntryPoint()
        SdkLogger.debug("VideoCreationActivity", "setCurrentDraft = $selectedDraft")
        // A forced restore loads the session of the newly current copy.
        loadLastSession(true, enableRecordingWithoutMask)
    }

    fun stopExport(reason: ExportStopReason) {
        exportFlowManager.stopExport(reason)
    }

    fun supportsEditor(): Boolean = sdkCompatibilityDetector.supportsEditor()

    fun updateSessionEntryPoint() {
        // Drafts mode is enabled asynchronously, inside a coroutine, and not before this call
        // returns.
        viewModelScope.launch {
            sessionManager.enableDraftsMode()
        }
    }

    companion object {
        private const val TAG: String = "VideoCreationViewModel"
    }
}
