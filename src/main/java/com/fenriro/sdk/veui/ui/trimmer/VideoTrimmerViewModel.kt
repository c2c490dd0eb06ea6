/*
 * Backs the video editor's trimmer screen. It keeps the ordered clip list and its transitions in
 * LiveData, feeds that list to one VideoPlayer and a separate AudioPlayer, and moves between
 * preview, single-clip trimming, aspect choice, reordering and transition editing through
 * setState. Edits such as delete, split, rotate, reorder and trim each build a new VideoData. The
 * timelineVideoData mediator loads that data into the player, and a background coroutine then
 * writes it to the session file. Player position callbacks pass through a main-thread Handler,
 * which updates the selection, the audio position and the requests to two background thumbnail
 * threads. The final Done action checks the total duration and then either returns the clips as
 * they are or first transcodes high-resolution clips on a TrimmerThread.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid
import android.util.Range
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.HardwareClass
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.toStack
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.deleteIf
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.VETaskException
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.domain.isTrackApplicable
import com.fenriro.sdk.ve.domain.toDurationList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.processing.TrimmerTask
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.DurationResult
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.NotEnoughDurationException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.StoppedTrimmerTaskException
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.VideoData
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionDrawable
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TrimRule
import com.fenriro.sdk.veui.domain.TrimmerAction
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.widget.TrimmerView
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * Holds all editor state for one trimmer session. videoPlayer stays null until prepare runs, so
 * every player call before that does nothing. releaseResources returns the player to its provider,
 * shuts down both thumbnail threads and stops an export without reporting it.
 */
class VideoTrimmerViewModel internal constructor(
    private val context: Context,
    val editorConfig: EditorConfig,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val timelineDurationFormatter: DurationFormatter,
    private val videoDecoderFactory: VideoDecoderFactory,
    internal val editorSessionHelper: EditorSessionHelper,
    private val draftManager: DraftManager,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaContentProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    private val audioPlayer: AudioPlayer,
    private val aspectsProvider: AspectsProvider,
    private val hardwareClassProvider: HardwareClassProvider,
    private val vibrationManager: VibrationManager,
    private val sessionProvider: VideoTrimmerSessionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val audioDurationExtractor: DurationExtractor,
    private val videoDurationExtractor: DurationExtractor,
    private val singleVideoMode: Boolean,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val trimmerActionsProvider: TrimmerActionsProvider,
    private val editorEffects: EditorEffects,
    val effectsRepository: EffectsRepository,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider
) : EditorBaseViewModel() {

    /**
     * Outcome published through resultData. Progress is set when an export starts. Success carries
     * the clips to continue with and the audio track that was passed to prepare. Failure carries
     * the cause when one is known, and no cause when a transcode fails.
     */
    sealed class TrimmerResult {
        data class Failure(val reason: Exception? = null) : TrimmerResult()
        object Progress : TrimmerResult()
        data class Success(
            val videoRecordRanges: List<VideoRecordRange>,
            val trackData: TrackData?
        ) : TrimmerResult()
    }

    /**
     * Mode of the screen. setState runs each mode's side effects before publishing it.
     * Preview.offsetMs is a position inside the selected clip to return to.
     * Preview.aspectVisibility is recomputed in setState whatever value the caller passes.
     */
    sealed class State {
        data class Preview(val offsetMs: Long = 0L, val aspectVisibility: Boolean = false) : State()
        data class Trimmer(val recordToTrim: VideoRecordRange) : State()
        object Aspects : State()
        data class Thumbs(val selectedRange: VideoRecordRange) : State()
        data class Transitions(val selectedTransition: TransitionData) : State()
    }

    /**
     * DELETE is reported when only one clip is left. SPLIT is reported when the split point would
     * leave a part shorter than the minimal source duration.
     */
    enum class ActionError {
        DELETE, SPLIT
    }

    /**
     * Result of comparing the total duration with the trim rule bounds, widened by
     * TRIM_RANGE_TOLERANCE_MS on each side.
     */
    enum class TrimmerDurationValidationResult {
        VALID, NOT_ENOUGH, OUT_OF_RANGE
    }

    internal var videoPlayer: VideoPlayer? = null
    /**
     * Index of the clip the player is in, updated from position callbacks through durationHelper.
     * In Thumbs mode it is the index of the checked thumb instead, and the reorder code reads it
     * to decide which thumb is checked.
     */
    internal var currentWindow = 0
    /**
     * Player position recorded at the start of every setState call, so it holds the position in
     * the mode being left. Canceling transition editing seeks back to it.
     */
    private var lastStatePosition = 0L
    /**
     * Transition being edited in Transitions mode. selectTransition replaces it with a copy that
     * carries the effect the user last picked, and applySelectedTransition commits that effect.
     */
    private var activeTransitionData: TransitionData? = null

    private val _timelineThumbParams = MutableLiveData<Event<ThumbCollectorThread.ResultVideoThumbsMeta>>()
    private val _trimmerParamsData = MutableLiveData<Event<TrimmerParams>>()
    /**
     * Committed clip list and transitions. Every edit replaces this value, and the mediator below
     * forwards it to the player. seekPositionMs tells the player where to continue after the new
     * ranges are loaded. A value of -1 is passed when no position is chosen.
     */
    private val _timelineVideoData: MutableLiveData<VideoData> =
        MutableLiveData(VideoData(emptyList(), emptyList(), 0L))
    /**
     * Two-clip preview of the transition being edited. It reaches the player without changing the
     * committed list.
     */
    private val _transitionsVideoData = MutableLiveData<VideoData>()
    /**
     * Working copy of the clip list while the user reorders thumbs. It is committed by
     * applyRangesOrder and thrown away on cancel.
     */
    private val _thumbsVideoData = MutableLiveData<VideoData>()
    /**
     * Only the committed data becomes the mediator's value, so timeline observers never see the
     * transition preview or the reorder copy. A change in any of the three sources is still loaded
     * into the player.
     */
    internal val timelineVideoData = MediatorLiveData<VideoData>().also {
        it.addSource(_timelineVideoData) { data ->
            it.value = data
            playVideoWithTransitions(data)
        }
        it.addSource(_transitionsVideoData) { data -> playVideoWithTransitions(data) }
        it.addSource(_thumbsVideoData) { data -> playVideoWithTransitions(data) }
    }
    /**
     * Clip highlighted on the timeline. It is null when nothing is selected: tapping the selected
     * clip again clears it, and so does the clip scrolling more than half a screen away from the
     * playhead.
     */
    private val _timelineSelectedRangeData = MutableLiveData<VideoRecordRange?>(null)
    internal val playerPositionData = MutableLiveData<Long>()
    private val _stateData = MutableLiveData<State>(State.Preview(0L, false))
    private val _durationResultData = MutableLiveData<DurationResult>()
    private val _playState = MutableLiveData(PlayState.PAUSED)
    private val _actionsError = MutableLiveData<Event<ActionError>>()
    private val _resultData = MutableLiveData<Event<TrimmerResult>>()
    /**
     * Rotation of the clip opened in the trimmer, set each time Trimmer mode is entered.
     */
    private var _rotation = MutableLiveData<Rotation?>()
    /**
     * Filled by getInitialAspectSettings during construction. That call also forces a refresh of
     * the session data, so the session provider must already be usable here.
     */
    private val _aspectSettingsData = MutableLiveData(getInitialAspectSettings())
    /**
     * Rebuilt whenever the reorder copy changes, checking the thumb at currentWindow. swapVideo
     * sets currentWindow to the destination index before publishing, so the moved thumb stays
     * checked.
     */
    internal val checkableVideoThumbs =
        MediatorLiveData<List<CheckableData<VideoRecordRange>>>().also {
            it.addSource(_thumbsVideoData) { mediaData ->
                it.value = mediaData.ranges.mapIndexed { index, data ->
                    CheckableData(
                        data,
                        index == currentWindow
                    )
                }
            }
        }
    /**
     * False while the selected clip is still on screen but the playhead is outside it.
     * checkSelectedRangeRelativePosition sets it on each position update in Preview.
     */
    private val isSplitAvailable = MutableLiveData(true)
    /**
     * A new selection rebuilds the full list with every action enabled. A later change in split
     * availability only toggles Delete, by clip count, and Split, by the flag, and enables every
     * other action. distinctUntilChanged skips the rebuild when an equal selection is set again.
     */
    internal val trimmerActions =
        MediatorLiveData<List<CheckableData<TrimmerAction>>>().also {
            it.addSource(_timelineSelectedRangeData.distinctUntilChanged()) { _ ->
                it.value = getActionList(true)
            }
            it.addSource(isSplitAvailable) { isSplitActionAvailable ->
                it.value = it.value?.toggleActionButtons(isSplitActionAvailable)
            }
        }
    /**
     * Starts with the empty transition first and checked, followed by the configured transition
     * effects.
     */
    private val _checkableTransitions =
        MutableLiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>>(
            getInitialCheckableTransitions()
        )

    /**
     * Buffers one value and drops the oldest, so tryEmit from the consumer never fails and a new
     * collector receives only the latest batch of bitmaps.
     */
    private val timelineThumbsData =
        MutableSharedFlow<Map<ParcelUuid, List<Bitmap>>>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val singleTrimmerThumbsData =
        MutableSharedFlow<List<Bitmap>>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * Duration limits used for the trimmer selection, the available-duration hint and the final
     * validation.
     */
    internal val trimRule = TrimRule(
        editorConfig.maxTotalVideoDurationMs,
        editorConfig.minTotalVideoDurationMs,
        editorConfig.trimmerMinSourceVideoDurationMs,
    )
    /**
     * True while more clips may be added. With maxMediaSources 10, nine clips give true and ten
     * clips give false.
     */
    internal val availableToAddNewSourcesData: LiveData<Boolean> = timelineVideoData.map { data ->
        data.ranges.size < editorConfig.maxMediaSources
    }

    /**
     * Snapshot that containsChanges compares against. It is left empty for a restored session, so
     * a restored session with any clips reports changes.
     */
    private var initialVideoList: List<VideoRecordRange> = emptyList()
    /**
     * Makes setup do its work once per view model, even if the view calls it again after being
     * recreated.
     */
    private var isReady: Boolean = false
    /**
     * Zoom factor of the timeline thumbnail strip. getThumbsCollectRanges divides the request
     * window by it, so zooming in requests thumbs for a shorter stretch of time.
     */
    private var timelineThumbsScale = 1.0
    /**
     * Receives results from the timeline thumbnail thread. Bitmaps go to the shared flow, and
     * metadata goes to the view as a one-shot event.
     */
    private val timelineThumbsCollectorConsumer = object : VideoThumbsMessageConsumer {
        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
            timelineThumbsData.tryEmit(data)
        }

        override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
            _timelineThumbParams.value = Event(result)
            // set player position to retrieve thumbs on first load
            playerPositionData.value = playerPositionData.value
        }
    }
    /**
     * Receives results from the trimmer's thumbnail thread. Only the first entry's bitmaps are
     * used, because while a clip is being trimmed that thread is given just that one clip.
     */
    private val trimmerThumbsCollectorConsumer = object : VideoThumbsMessageConsumer {
        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
            singleTrimmerThumbsData.tryEmit(data.entries.firstOrNull()?.value ?: emptyList())
        }

        // Metadata arrives once the thread has read the clip, and it is what opens the trimmer
        // view. The first selection is the clip's play range capped at the maximum total duration:
        // playFromMs 2000, playToMs 90000 and a 60000 ms maximum give 2000..62000. With no clip
        // being trimmed it falls back to 0 up to the maximum.
        override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
            val range = tempVideoRecordRange?.let {
                Range(it.playFromMs, min(it.playToMs, it.playFromMs + trimRule.maxVideoDurationMs))
            } ?: Range(0L, trimRule.maxVideoDurationMs)
            // Applies the selection to the player before the view receives the parameters, so
            // playback and handles start in agreement.
            prepareVideoRangeForTrimmerView(range)
            val params = TrimmerParams(
                result.totalDurationMicroSec,
                TimeUnit.MILLISECONDS.toMicros(trimRule.minItemDurationMs),
                result.totalThumbsCount,
                calculateAvailableDurationForTrimmer(),
                range,
                result.durationScreenScaleMicroSec,
                activeVideoRecordRange?.sourceUri ?: Uri.EMPTY,
                result.videoRangesThumbsMeta.first().lastThumbRemainderPart
            )
            _trimmerParamsData.value = Event(params)
        }
    }
    /**
     * Maps a timeline position to a clip index and a clip-local time. playVideoWithTransitions
     * keeps it in step with the ranges last given to the player.
     */
    private val durationHelper = DurationHelper()
    /**
     * Length of time one screen of the timeline shows. Half of it on each side of the playhead
     * decides whether the selected clip still counts as visible.
     */
    private var timelineDurationMs = editorConfig.trimmerTimelineOneScreenDurationMs
    /**
     * Handles position updates on the main looper, since they write LiveData with setValue. The
     * position arrives in arg1 as an Int. The clip index and audio are resolved before
     * playerPositionData changes, because resolveAudioPlayback compares the new position with the
     * previous one still stored there. Thumbnails are then requested around the new position for
     * whichever strip is showing.
     */
    private val videoPositionHandler = Handler(Looper.getMainLooper()) { message ->
        val positionMs = message.arg1.toLong()
        // In the trimmer the player plays a single range, so shift the position by its start
        val absolutePositionMs = if (isTrimOpen()) {
            (tempVideoRecordRange?.playFromMs?.toInt() ?: 0) + positionMs
        } else {
            positionMs
        }
        // Uses the raw player position, which in Preview is already a position on the whole
        // timeline.
        if (isPreviewOpen()) {
            checkSelectedRangeRelativePosition(positionMs)
        }
        setupWindowFromCurrentPosition(positionMs)
        resolveAudioPlayback(absolutePositionMs)
        playerPositionData.value = absolutePositionMs
        if (isTrimOpen()) {
            loadTrimmerThumbnails(absolutePositionMs)
        } else {
            loadTimelineThumbnails(absolutePositionMs)
        }
        // Returning true marks the message as handled.
        true
    }
    private val videoPlayerCallback = object : VideoPlayer.Callback {
        override fun onVideoPlaybackError(error: PlaybackError) {
            SdkLogger.warning(TAG, "Playback error: $error")
        }

        override fun onVideoPositionChanged(positionMs: Int) {
            //Cancel processing of previously sent messages
            videoPositionHandler.removeCallbacksAndMessages(null)
            // Posting queues the update on the main looper, so only the newest position is
            // processed after a burst of callbacks.
            videoPositionHandler.sendMessage(
                Message.obtain(videoPositionHandler, 0, positionMs, 0)
            )
        }
    }
    /**
     * Audio track given to prepare. Success results also return it to the caller.
     */
    private var audioTrackData: TrackData? = null
    /**
     * Length of one loop of the audio track. It stays -1 until configureAudioPlayer reads it.
     */
    private var audioTrackDataDurationMs: Long = -1L
    /**
     * Latest session write. A newer write cancels it before starting.
     */
    private var serializeVideosJob: Job? = null
    /**
     * Background transcoding thread started by trimVideo. It is null while no export runs.
     */
    private var trimmerThread: TrimmerThread? = null

    /**
     * Handler of the trimmer's thumbnail thread. It is created on first use and shut down when the
     * trimmer closes, so every trimming session gets a fresh thread.
     */
    private var trimmerThumbsCollectorHandler: ThumbCollectorHandler? = null
    /**
     * Thumb sizes from the trimmer view. They are kept until the trimmer opens if they arrive
     * earlier.
     */
    private var trimmerThumbsConfig: ThumbRequestParams.ThumbsConfig? = null

    /**
     * Handler of the timeline's thumbnail thread. It lives until releaseResources.
     */
    private var timelineThumbsCollectorHandler: ThumbCollectorHandler? = null
    /**
     * Last config sent to the timeline thread. setTimelineThumbParams compares against it to skip
     * repeated requests.
     */
    private var timelineThumbsConfig: ThumbRequestParams.ThumbsConfig? = null

    /**
     * Tracks the video record range the user is currently trimming.
     */
    private var tempVideoRecordRange: VideoRecordRange? = null

    /**
     * Copy of the video record range opened in the trimmer; receives the changes when they are applied.
     */
    var activeVideoRecordRange: VideoRecordRange? = null
        private set

    /**
     * Playhead offset inside the clip when the trimmer opened. Canceling the trimmer returns the
     * playhead to the same spot within that clip.
     */
    private var activeVideoRangeOffsetPos = 0L

    /**
     * Should be restored when current volume adjustment process is finished
     */
    private var restorePlayingAfterVolumeChange: Boolean? = null

    /**
     * Initial volume settings before any possible changes
     */
    private var initialVolumeParams: AdvancedAudioVolumeParams? = null

    /**
     * When the checked aspect changes, resizes the player output to the optimal trimmer size
     * fitted to that aspect ratio. Nothing happens when no aspect is checked or no player exists
     * yet.
     */
    private val aspectSettingsInternalObserver = Observer<List<CheckableData<AspectSettings>>> { settings ->
        settings.firstOrNull { it.checked }?.data?.let { aspect ->
            val defaultRenderSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
            val size = mediaSizeResolver.resolveSize(defaultRenderSize, aspect.aspectRatio)
            videoPlayer?.setVideoSize(size)
        }
    }

    /**
     * Read once on first use. In drafts mode clearCurrentSession keeps the stored session data.
     */
    private val isDraftsMode: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        sessionProvider.currentSession.isDraftsMode.value
    }

    /**
     * observeForever has no lifecycle owner, so onCleared must remove this observer. The first
     * action list is built before any clips exist.
     */
    init {
        aspectSettingsData.observeForever(aspectSettingsInternalObserver)
        trimmerActions.value = getActionList(true)
    }

    /**
     * Volume params for the current clips. The result of the first call is kept as the baseline
     * that containsVolumeChanges compares with, so it must be called before the user changes any
     * volume.
     */
    fun getPipVolumeParams(): AdvancedAudioVolumeParams {
        val data = _timelineVideoData.value?.ranges.orEmpty()
        val params = advancedAudioVolumeParamsProvider.provide(data)
        if (initialVolumeParams == null) {
            initialVolumeParams = params
        }
        return params
    }

    /**
     * Inserts new clips after the current one and restarts thumbnail collection. onResourcesReady
     * runs exactly once, either when the player reports a position different from the one before
     * the insert or after POSITION_UPDATE_TIMEOUT (500 ms), whichever comes first. isInvoked stops
     * the second trigger from running it again.
     */
    fun applyResources(newRanges: List<VideoRecordRange>, onResourcesReady: () -> Unit) {
        addVideoRecordRanges(newRanges)
        updateTimelineThumbCollectorVideoParams()

        // Wait until the player reports a new position, but no longer than the timeout
        val dataSource = playerPositionData
        val oldValue = dataSource.value
        var isInvoked = false
        val observer = object : Observer<Long?> {
            override fun onChanged(newValue: Long?) {
                if (!isInvoked && oldValue != newValue) {
                    isInvoked = true
                    dataSource.removeObserver(this)
                    onResourcesReady()
                }
            }
        }
        dataSource.observeForever(observer)
        // The timeout path also removes the observer, so it does not stay attached when no
        // position change ever arrives.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isInvoked) {
                isInvoked = true
                dataSource.removeObserver(observer)
                onResourcesReady()
            }
        }, POSITION_UPDATE_TIMEOUT)
    }

    fun onCreate(hostFragment: WeakReference<Fragment>) {
        mediaContentProvider.init(hostFragment)
    }

    /**
     * Resumes the transition preview when the screen comes back while a transition is being
     * edited.
     */
    fun onStart() {
        if (isTransitionsOpen()) {
            playVideo()
        }
    }

    /**
     * Pauses playback and vibrates for the configured length.
     */
    fun onTimelineActionStarted() {
        pauseVideo()
        makeOneShotVibration(editorConfig.trimmerActionVibrationDurationMs)
    }

    /**
     * Gets a player sized for the selected aspect. If the player is prepared, restores the stored
     * volumes, attaches the surface and the callback, and loads transition effects for the
     * committed clips. Setting Preview at the end also recomputes aspect visibility. An unprepared
     * player is still stored in videoPlayer but gets no callback, so no position updates arrive
     * from it.
     */
    fun prepare(surfaceHolder: SurfaceHolder, trackData: TrackData?) {
        val player = videoPlayerProvider.getInstance(getRenderSize())
        videoPlayer = player
        effectsRepository.prepare()
        if (player.isPrepared()) {
            applyVolumesInternal(
                effectsRepository.originalVideoVolume,
                effectsRepository.additionalAudioVolume
            )
            player.setSurfaceHolder(surfaceHolder)
            player.setCallback(videoPlayerCallback)
            player.setEffects(
                Effects(
                    createTransitionEffects(getCurrentVideoRecordRanges(), getCurrentTransitions())
                        .toStack()
                )
            )
            // The audio track plays through the separate audioPlayer, which configureAudioPlayer
            // sets up next.
            player.setMusicEffects(emptyList())
            configureAudioPlayer(trackData)
            setState(State.Preview(0L, false))
        } else {
            SdkLogger.warning(TAG, "Player error: Player is not prepared")
        }
    }

    /**
     * Only the first call has any effect. The selected aspect is the session's aspect when the
     * session was restored, otherwise the argument, otherwise the provider's default.
     */
    fun setup(
        videoRanges: List<VideoRecordRange>,
        sessionWasRestored: Boolean,
        aspect: AspectSettings?
    ) {
        if (!isReady) {
            // Copy initialVideoList only for the first initialization
            initialVideoList = if (sessionWasRestored) emptyList() else videoRanges.map { it.copy() }
            // Transitions are rebuilt from the effect names stored in the session, matched by the
            // position of each pair.
            _timelineVideoData.value = VideoData(videoRanges, restoreTransitions(videoRanges))
            _timelineSelectedRangeData.value = videoRanges.firstOrNull()
            if (!sessionWasRestored) {
                // Only a new session is written here. A restored one is left as loaded.
                serializeVideoRanges()
            }
            // The action list depends on isPipApplied for the current clips. The list built at
            // construction had no clips, so it is rebuilt here.
            if (getCurrentVideoRecordRanges().isPipApplied()) {
                trimmerActions.value = getActionList(true)
            }
            val selectAspectSetting = when {
                sessionWasRestored -> getSelectedAspect()
                aspect == null -> aspectsProvider.provide().default
                else -> aspect
            }
            selectAspectSettings(selectAspectSetting)
            updateSelectedAspect()
            notifyDurationSum()
            isReady = true
        }
    }

    /**
     * Images per screen are multiplied by the zoom, so 8 images at scale 1.5 give 12. takeIf skips
     * the update when the config equals the last one and the thread already exists. A change
     * starts or updates the timeline thread and requests the new thumbs.
     */
    fun setTimelineThumbParams(params: ThumbParams) {
        val config = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            (params.numImagesPerScreen * params.scale).toInt(),
            editorConfig.trimmerTimelineOneScreenDurationMs,
            false
        ).takeIf { it != timelineThumbsConfig || timelineThumbsCollectorHandler == null }

        if (config != null) {
            timelineThumbsScale = params.scale.toDouble()
            timelineThumbsConfig = config
            updateTimelineThumbCollectorVideoParams()
        }
    }

    /**
     * Sent to the thread right away only in Trimmer mode. Otherwise it is used when the trimmer
     * next opens.
     */
    fun setTrimmerThumbParams(params: TrimmerView.ThumbParams) {
        trimmerThumbsConfig = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.imagesCountPerScreen,
            editorConfig.maxTotalVideoDurationMs
        )
        if (isTrimOpen()) {
            updateTrimmerThumbCollectorVideoParams()
        }
    }

    /**
     * Writes the additional volume into the ranges returned by applyAdditionalAudioVolume and
     * commits them to the timeline, so the change reaches both the clip list and the player.
     * Without timeline data nothing happens.
     */
    fun setAdditionalAudioVolume(volume: Float) {
        val currentVideoData = _timelineVideoData.value ?: return
        val newRanges = applyAdditionalAudioVolume(currentVideoData.ranges, volume)
        _timelineVideoData.value = currentVideoData.copy(ranges = newRanges)
        videoPlayer?.setVideoRanges(newRanges)
        effectsRepository.additionalAudioVolume = volume
    }

    /**
     * The original volume is set on the player only. Unlike the additional volume, it does not
     * change the clip list.
     */
    fun setOriginalAudioVolume(volume: Float) {
        videoPlayer?.setVolume(volume)
        effectsRepository.originalVideoVolume = volume
    }

    /**
     * Reapplies both stored volumes once a player exists, reloading the ranges at the current
     * position. The rebuilt ranges go to the player only, and the committed list is not updated
     * here.
     */
    private fun applyVolumesInternal(originalVolume: Float, additionalVolume: Float) {
        // Apply original audio volume
        videoPlayer?.setVolume(originalVolume)
        // Apply additional audio volume
        val newRanges = applyAdditionalAudioVolume(getCurrentVideoRecordRanges(), additionalVolume)
        videoPlayer?.setVideoRanges(newRanges, playerPositionData.value?.toInt() ?: 0)
    }

    /**
     * Tapping the selected clip again clears the selection. The split state is then recomputed for
     * the current position, which may also clear a selection that lies off screen.
     */
    fun onVideoRangeClicked(range: VideoRecordRange?) {
        _timelineSelectedRangeData.value =
            range.takeUnless { it?.mediaId == _timelineSelectedRangeData.value?.mediaId }
        checkSelectedRangeRelativePosition(playerPositionData.value ?: 0L)
        pauseVideo()
    }

    fun setTimelineDuration(durationMs: Long) {
        timelineDurationMs = durationMs
    }

    /**
     * Replace the video record range that has the same media id.
     */
    fun updateRange(range: VideoRecordRange) {
        val rangeList = getCurrentVideoRecordRanges().toMutableList()
        val index = rangeList.indexOfFirst { it.mediaId == range.mediaId }
        // An unknown media id changes no clip, but the session is still written again and the
        // durations published again.
        if (index > -1) {
            updateVideoRecordRange(index, range)
        }
        serializeVideoRanges()
        notifyDurationSum()
    }

    /**
     * Moves the trimmer selection to range and the playhead to pos, both in source-clip
     * milliseconds. The player holds only the trimmed part, so pos is shifted by the new start:
     * range 3000..9000 with pos 4500 seeks to 1500. While a handle is still being dragged the
     * ranges are not reloaded, and only the seek is done.
     */
    fun updateTrimVideoRange(
        range: Range<Long>,
        pos: Long,
        stopPlayback: Boolean,
        isChangingInProgress: Boolean = false
    ) {
        tempVideoRecordRange = tempVideoRecordRange?.copy(
            playFromMs = range.lower,
            playToMs = range.upper
        )
        // Position inside the trimmed range
        val seekPos = pos.toInt() - (tempVideoRecordRange?.playFromMs?.toInt() ?: 0)
        if (!isChangingInProgress) {
            tempVideoRecordRange?.let {
                videoPlayer?.setVideoRanges(listOf(it), seekPos)
            }
        }
        videoPlayer?.seekTo(seekPos, false)
        if (stopPlayback) {
            pauseVideo()
        }
        // Thumbs are requested around the source position, matching the trimmer's strip, which
        // spans the whole source clip.
        loadTrimmerThumbnails(pos)
        notifyDurationSum()
    }

    /**
     * Seek the video player to the given timeline position.
     */
    fun setTimelinePosition(positionMs: Long, pauseVideo: Boolean) {
        videoPlayer?.seekTo(positionMs.toInt(), true)
        if (pauseVideo) {
            pauseVideo()
        }
    }

    private fun getCurrentTransitions(): List<TransitionData> {
        return _timelineVideoData.value?.transitions ?: emptyList()
    }

    /**
     * The active clip may take whatever the other clips leave of the maximum total duration.
     */
    private fun calculateAvailableDurationForTrimmer(): Long =
        trimRule.maxVideoDurationMs - getCurrentVideoRecordRanges()
            .filter { it.mediaId != activeVideoRecordRange?.mediaId }
            .sumOf { it.providePlaybackDurationMs() }

    private fun getCurrentVideoRecordRanges(): List<VideoRecordRange> {
        return _timelineVideoData.value?.ranges ?: emptyList()
    }

    /**
     * Checks the thumb at index and seeks to the start of its clip. Returns whether the checked
     * thumb changed. currentWindow is set even when it did not change.
     */
    fun thumbSelectVideo(index: Int): Boolean {
        currentWindow = index
        val thumbsData = checkableVideoThumbs.value.orEmpty()
        val oldIndex = thumbsData.indexOfFirst { it.checked }
        val changed = index != oldIndex
        if (changed) checkableVideoThumbs.value = thumbsData.mapIndexed { i, item ->
            item.copy(checked = i == index)
        }
        seekToStartOfCheckedThumb()
        return changed
    }

    /**
     * Handle original media data from external source.
     */
    fun handleMediaData(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>?) -> Unit
    ) {
        mediaContentProvider.handleResult(hostFragment, intent, block)
    }

    /**
     * Builds a new list from the provider with only checkedIndex checked. A single available
     * aspect is always checked. An index of -1 leaves every entry unchecked unless there is just
     * one aspect. The Original aspect receives the current clips whenever it is the checked entry.
     */
    private fun getCheckedAspectsSettings(checkedIndex: Int): List<CheckableData<AspectSettings>> {
        val aspectSettings = aspectsProvider.provide().allAspects
        return aspectSettings.mapIndexed { index, aspect ->
            val isChecked = (index == checkedIndex || aspectSettings.size == 1)
            if (isChecked && aspect is EditorAspectSettings.Original) {
                aspect.setVideoRanges(getCurrentVideoRecordRanges())
            }
            CheckableData(aspect, isChecked)
        }
    }

    /**
     * Set current state of the UI.
     */
    private fun setState(newState: State) {
        // Recorded before any side effects run, so it is the position in the mode being left.
        lastStatePosition = playerPositionData.value ?: 0L
        var updatedState = newState
        when (newState) {
            is State.Trimmer -> {
                prepareVideoRecordRangeToTrim(newState.recordToTrim)
                switchToTrimmerInternal()
            }
            is State.Aspects -> {
                pauseVideo()
            }
            is State.Preview -> {
                // Leaving the trimmer shuts down its thumbnail thread and reloads the full
                // timeline into the player at the requested offset.
                if (isTrimOpen()) {
                    stopSingleTrimmerVideoThumbsThread()
                    switchToPreviewFromTrimmerInternal(newState.offsetMs)
                }
                pauseVideo()
                // The aspect button is shown only when more than one aspect exists.
                updatedState = newState.copy(
                    aspectVisibility = shouldShowAspects()
                )
            }
            is State.Thumbs -> {
                // The reorder copy starts from the committed list, and the player seeks to the
                // start of the chosen clip.
                prepareVideoDataForThumbs()
                seekToStartOfRange(newState.selectedRange)
                pauseVideo()
            }
            is State.Transitions -> {
                activeTransitionData = newState.selectedTransition
                // Checks the effect the transition already has, then builds the two-clip preview
                // from the committed clips.
                _checkableTransitions.value =
                    getCheckableTransitions(newState.selectedTransition.effectProvider)
                prepareVideoDataForTransitions()
                // If transition selected -> start playback
                if (newState.selectedTransition.effectProvider.clazz != EmptyTransitionDrawable::class.java) {
                    playVideo()
                } else {
                    pauseVideo()
                }
            }
        }
        _stateData.value = updatedState
        notifyDurationSum()
    }

    /**
     * Pauses while the user drags a volume control. When the drag ends, playback resumes only if
     * it was running when the drag began. restorePlayingAfterVolumeChange is captured on the first
     * call of a gesture and reset to null at the end, so repeated in-progress calls keep the first
     * value.
     */
    fun handleVolumeChanges(inProgress: Boolean) {
        SdkLogger.debug(TAG, "handleVolumeChanges. User is changing = $inProgress")
        if (restorePlayingAfterVolumeChange == null) {
            restorePlayingAfterVolumeChange = isPlaying()
        }
        if (inProgress) {
            pauseVideo()
        } else {
            if (true == restorePlayingAfterVolumeChange) {
                // Resuming is launched on the main dispatcher instead of running inline.
                viewModelScope.launch(Dispatchers.Main) {
                    playVideo()
                }
            }
            restorePlayingAfterVolumeChange = null
        }
    }

    /**
     * Detaches the forever observer added in init.
     */
    public override fun onCleared() {
        super.onCleared()
        _aspectSettingsData.removeObserver(aspectSettingsInternalObserver)
    }

    /**
     * Starts video only. The audio track is started by the next position update, through
     * resolveAudioPlayback, once the play state is no longer PAUSED.
     */
    fun playVideo() {
        videoPlayer?.play(true)
        _playState.value = PlayState.PLAYING
    }

    /**
     * Pauses both players together, so the audio track stops in the same step as the video.
     */
    fun pauseVideo() {
        videoPlayer?.pause()
        audioPlayer.pause()
        _playState.value = PlayState.PAUSED
    }

    fun togglePlay() {
        if (_playState.value == PlayState.PAUSED) {
            playVideo()
        } else {
            pauseVideo()
        }
    }

    val stateData: LiveData<State>
        get() = _stateData

    val durationResultData: LiveData<DurationResult>
        get() = _durationResultData

    val playState: LiveData<PlayState>
        get() = _playState

    val actionsError: LiveData<Event<ActionError>>
        get() = _actionsError

    val resultData: LiveData<Event<TrimmerResult>>
        get() = _resultData

    val rotation: LiveData<Rotation?>
        get() = _rotation

    fun showAspects() {
        setState(State.Aspects)
    }

    fun showTransitions(selectedTransition: TransitionData) {
        setState(State.Transitions(selectedTransition))
    }

    fun showThumbs(range: VideoRecordRange) {
        setState(State.Thumbs(range))
    }

    /**
     * Done commits the open mode and returns to Preview at offset 0. In Trimmer mode,
     * applySingleTrimmerRangeChanges sets Preview itself. In Preview, Done starts the final
     * validation and export.
     */
    fun performDoneAction() {
        when (_stateData.value) {
            is State.Aspects -> {
                applySelectedAspect()
                setState(State.Preview(0L, false))
            }
            is State.Thumbs -> {
                applyRangesOrder()
                setState(State.Preview(0L, false))
            }
            is State.Transitions -> {
                applySelectedTransition()
                setState(State.Preview(0L, false))
            }
            is State.Trimmer -> applySingleTrimmerRangeChanges()
            else -> prepareAndTrim()
        }
    }

    /**
     * Returns false only in Preview, leaving the back action to the caller. In every other mode it
     * undoes that mode's edits. Canceling the trimmer returns to the offset inside the clip where
     * trimming began.
     */
    fun performCancelAction(): Boolean {
        when (_stateData.value) {
            is State.Aspects -> {
                restorePreviousAspect()
                setState(State.Preview(0L, false))
            }
            is State.Thumbs -> {
                restorePreviousRangesOrder()
                setState(State.Preview(0L, false))
            }
            is State.Transitions -> {
                restorePreviousTransitions()
                setState(State.Preview(0L, false))
            }
            is State.Trimmer -> {
                discardSingleTrimmerChanges()
                setState(State.Preview(activeVideoRangeOffsetPos, false))
            }
            else -> return false
        }
        return true
    }

    /**
     * stopTrimmerThread(false) interrupts a running export without posting a Failure. The player
     * is released to its provider and the field is cleared, so later calls do nothing until
     * prepare runs again.
     */
    fun releaseResources() {
        stopSingleTrimmerVideoThumbsThread()
        stopTimelineVideoThumbsThread()
        stopTrimmerThread(false)
        audioPlayer.release()
        videoPlayer?.also { videoPlayerProvider.releaseInstance(it) }
        videoPlayer = null
    }

    fun isTrimOpen(): Boolean {
        return _stateData.value is State.Trimmer
    }

    fun isPreviewOpen(): Boolean {
        return _stateData.value is State.Preview
    }

    fun isSingleVideoMode(): Boolean {
        return singleVideoMode
    }

    /**
     * ByVideo uses the provider's default aspect ratio, not the ratio of any clip.
     */
    fun provideThumbAspect(): Float {
        return when (val thumbAspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> {
                thumbAspect.aspectRatio.aspect
            }
            is ThumbAspect.ByVideo -> {
                aspectsProvider.provide().default.aspectRatio.aspect
            }
        }.toFloat()
    }

    val timelineSelectedRangeData: LiveData<VideoRecordRange?>
        get() = _timelineSelectedRangeData

    val timelineThumbBitmapData: SharedFlow<Map<ParcelUuid, List<Bitmap>>>
        get() = timelineThumbsData.asSharedFlow()

    val trimmerParamsData: LiveData<Event<TrimmerParams>>
        get() = _trimmerParamsData

    val timelineThumbParams: LiveData<Event<ThumbCollectorThread.ResultVideoThumbsMeta>>
        get() = _timelineThumbParams

    val singleTrimmerThumbBitmapData: SharedFlow<List<Bitmap>>
        get() = singleTrimmerThumbsData.asSharedFlow()



    val checkableTransitions: LiveData<List<CheckableData<TransitionEffectProvider<EffectDrawable>>>>
        get() = _checkableTransitions

    private fun isPlaying() = _playState.value == PlayState.PLAYING


    /**
     * Swaps two thumbs in the reorder copy. currentWindow is set before publishing, because
     * checkableVideoThumbs reads it to keep the moved thumb checked. The copy has no transitions,
     * and applyRangesOrder recalculates them when the order is committed.
     */
    fun swapVideo(oldIndex: Int, newIndex: Int) {
        val outList =
            _thumbsVideoData.value?.ranges?.toMutableList() ?: mutableListOf()

        currentWindow = newIndex
        Collections.swap(outList, newIndex, oldIndex)
        _thumbsVideoData.value = VideoData(outList, emptyList())
        seekToStartOfCheckedThumb()
    }



    val aspectSettingsData: LiveData<List<CheckableData<AspectSettings>>>
        get() = _aspectSettingsData

    /**
     * Matches by class, so any instance of the same aspect type selects that entry. The list is
     * published again when the checked entry changes, or always for Original, whose entry must
     * receive the current clips again. A class missing from the list gives index -1, which
     * produces a list with nothing checked unless only one aspect exists.
     */
    fun selectAspectSettings(aspect: AspectSettings) {
        val settings = _aspectSettingsData.value.orEmpty()
        val oldAspectIndex = settings.indexOfFirst { it.checked }
        val checkedIndex = settings.indexOfFirst { it.data.javaClass == aspect.javaClass }
        if (oldAspectIndex != checkedIndex || aspect is EditorAspectSettings.Original) {
            _aspectSettingsData.value = getCheckedAspectsSettings(checkedIndex)
        }
    }


    /**
     * Select the effect of the transition being edited.
     */
    fun selectTransition(selected: TransitionEffectProvider<EffectDrawable>) {
        _checkableTransitions.value = getCheckableTransitions(selected)
        // The preview changes only if Transitions mode built it and a transition is active.
        // Otherwise only the checked marks change. The committed timeline is untouched until
        // applySelectedTransition.
        _transitionsVideoData.value?.let { videoData ->
            activeTransitionData?.let { transitionData ->
                transitionData.copy(effectProvider = selected).also {
                    activeTransitionData = it
                    _transitionsVideoData.value = VideoData(videoData.ranges, listOf(it), 0L)
                    playVideo()
                }
            }
        }
    }

    /**
     * Perform action in timeline for selected range.
     */
    fun onActionSelected(action: TrimmerAction) {
        // Actions apply to the selected clip only, and are ignored when nothing is selected.
        // Playback pauses before any action runs.
        val selectedRangePosition = _timelineSelectedRangeData.value ?: return
        val indexOfSelectedRange = getCurrentVideoRecordRanges().let { rangeList ->
            rangeList.indexOfFirst {
                it.mediaId == selectedRangePosition.mediaId
            }
        }
        if (getCurrentVideoRecordRanges().size <= indexOfSelectedRange) {
            return
        }
        pauseVideo()
        when (action) {
            TrimmerAction.DELETE -> deleteVideo(indexOfSelectedRange)
            // Rotation is stored on the range itself, so updateRange commits and saves it at once.
            TrimmerAction.ROTATE -> updateRange(
                selectedRangePosition.copy(
                    rotation = selectedRangePosition.rotation.rotate()
                )
            )
            // The trimmer starts playing the single clip right away.
            TrimmerAction.TRIM -> {
                setState(State.Trimmer(selectedRangePosition))
                playVideo()
            }
            TrimmerAction.SPLIT -> splitVideo(indexOfSelectedRange)
            // Volume adjustment is not handled here. This branch only logs.
            TrimmerAction.ADJUST_VOLUME -> SdkLogger.warning(TAG, "adjust volume action")
        }
    }

    /**
     * Deletes files in the slideshow folder that no current clip points to, comparing each file
     * path with each clip's URI path.
     */
    fun clearLastCreatedSlideshows() {
        val currentRanges = getCurrentVideoRecordRanges().map { it.sourceUri.path }
        editorSessionHelper.getSlideshowStorage().listFiles()?.deleteIf { file ->
            file.path !in currentRanges
        }
    }

    /**
     * Should be called when we decide to change a state of current session
     */
    fun clearCurrentSession() {
        // In drafts mode the stored session is kept. In both modes the repository volumes are
        // reset to -1.
        if (!isDraftsMode) {
            effectsRepository.resetVolumes()
            editorSessionHelper.clearSlideshow()
            editorSessionHelper.clearTrimmerSession()
            editorSessionHelper.setAspectSettings(null)
            thumbCollectorsCache.clearCache()
        }
        effectsRepository.originalVideoVolume = -1f
        effectsRepository.additionalAudioVolume = -1f
    }

    fun clearSurfaceHolder(holder: SurfaceHolder) {
        videoPlayer?.clearSurfaceHolder(holder)
    }

    /**
     * Compares the clips with the setup snapshot by equality, so edits that end in an equal list
     * count as no change. Volume changes count separately.
     */
    fun containsChanges(): Boolean {
        return getCurrentVideoRecordRanges() != initialVideoList || containsVolumeChanges()
    }

    /**
     * byUser posts a StoppedTrimmerTaskException failure, so observers learn that the export was
     * canceled.
     */
    fun stopTrimmerThread(byUser: Boolean) {
        if (byUser) {
            _resultData.value = Event(TrimmerResult.Failure(StoppedTrimmerTaskException()))
        }
        trimmerThread?.interrupt()
        trimmerThread = null
    }

    /**
     * While trimming, this is the clip being edited. Otherwise it is the clip at currentWindow, or
     * null when that index is out of range.
     */
    private fun getCurrentVideoRecordRange(): VideoRecordRange? {
        return tempVideoRecordRange ?: getCurrentVideoRecordRanges().getOrNull(currentWindow)
    }

    /**
     * Called by the mediator for all three sources. durationHelper is updated even without a
     * prepared player, so clip lookups follow the data. Transition effects are built from the
     * given data, so the two-clip preview gets only its own transition.
     */
    internal fun playVideoWithTransitions(data: VideoData) {
        durationHelper.setVideoRanges(data.ranges)
        videoPlayer?.run {
            if (isPrepared()) {
                setVideoRanges(data.ranges, data.seekPositionMs.toInt())
                durationHelper.setVideoRanges(data.ranges)
                if (editorConfig.supportsTransitions) {
                    val transitionEffects = createTransitionEffects(data.ranges, data.transitions)
                    setEffects(Effects(transitionEffects.toStack()))
                }
            }
        }
    }

    private fun seekToStartOfRange(range: VideoRecordRange, offsetMs: Long = 0L) {
        setTimelinePosition(getStartRangeSeekPositionMs(range, offsetMs), false)
    }

    /**
     * Start of a clip on the timeline: the sum of the playback durations of earlier clips, plus 1
     * ms past the border, plus offsetMs. Clips of 4000 and 3000 ms before it give 7001. The first
     * clip gives 0.
     */
    private fun getStartRangeSeekPositionMs(range: VideoRecordRange, offsetMs: Long = 0L): Long {
        val timePos = getCurrentVideoRecordRanges().provideTimeBeforeRange(range.mediaId)
        // Add 1 ms to move playback toward the target record range (for timeline seek)
        val desiredSeekPos = if (timePos != 0L) timePos + 1 else 0L
        return desiredSeekPos + offsetMs
    }

    /**
     * Sums the durations of the clips before rangeId. An id that is not in the list sums the whole
     * list.
     */
    private fun List<VideoRecordRange>.provideTimeBeforeRange(rangeId: ParcelUuid): Long {
        return takeWhile { it.mediaId != rangeId }.sumOf { it.providePlaybackDurationMs() }
    }

    /**
     * currentWindow is clamped first so the insert index fits the list. With 3 clips and
     * currentWindow 5 it becomes 2, and new clips go in at index 3. An empty list gives -1 and an
     * insert at 0. Playback continues 1 ms into the first new clip, and an empty argument gives
     * seek -1.
     */
    private fun addVideoRecordRanges(newVideoRecordRanges: List<VideoRecordRange>) {
        val rangeList = getCurrentVideoRecordRanges().toMutableList()
        syncCurrentWindow(rangeList)
        // New ranges are inserted right after the current one
        rangeList.addAll(currentWindow + 1, newVideoRecordRanges)
        val newRanges = rangeList.toList()
        val seekPositionMs = newVideoRecordRanges.firstOrNull()?.let {
            newRanges.provideTimeBeforeRange(it.mediaId) + 1L
        } ?: -1L
        _timelineVideoData.value = VideoData(newRanges, calculateTransitions(newRanges), seekPositionMs)
        _timelineSelectedRangeData.value = newVideoRecordRanges.firstOrNull()
        notifyDurationSum()
        serializeVideoRanges()
        updateSelectedAspect()
    }

    private fun syncCurrentWindow(currentRanges: List<VideoRecordRange>) {
        if (currentRanges.size <= currentWindow) {
            currentWindow = currentRanges.size - 1
        }
    }

    /**
     * Replaces by index. When the selected clip is the one replaced, the selection points at the
     * new object, so later copies start from the updated values.
     */
    private fun updateVideoRecordRange(index: Int, updated: VideoRecordRange) {
        val newRanges = getCurrentVideoRecordRanges().toMutableList()
        newRanges[index] = updated
        _timelineVideoData.value = VideoData(newRanges, calculateTransitions(newRanges))
        if (_timelineSelectedRangeData.value?.mediaId == updated.mediaId) {
            _timelineSelectedRangeData.value = updated
        }
    }

    /**
     * One transition per neighboring pair, keyed by the left clip. An effect survives an edit
     * while the same clip stays on the left; otherwise the pair starts empty. A transition is
     * available only if both clips play longer than 500 ms, so a 400 ms clip disables both
     * transitions next to it.
     */
    private fun calculateTransitions(videoRanges: List<VideoRecordRange>): List<TransitionData> {
        if (!editorConfig.supportsTransitions) {
            return emptyList()
        }
        val oldTransitions = _timelineVideoData.value?.transitions ?: emptyList()
        // Fewer than two clips give no pairs and no transitions.
        return videoRanges.windowed(2).map { ranges ->
            val leftRange = ranges[0]
            val rightRange = ranges[1]
            // Keep the effect previously assigned to the left range
            val oldTransition = oldTransitions.find { it.leftRangeId == leftRange.mediaId }
            val availableTransition =
                leftRange.providePlaybackDurationMs() > 500L &&
                    rightRange.providePlaybackDurationMs() > 500L
            TransitionData(
                leftRange.mediaId,
                rightRange.mediaId,
                availableTransition,
                oldTransition?.effectProvider ?: EmptyTransitionEffectProvider()
            )
        }
    }

    /**
     * Stored transitions are matched by the index of the pair, not by clip id. A missing or
     * unknown name gives an empty transition.
     */
    private fun restoreTransitions(videoRanges: List<VideoRecordRange>): List<TransitionData> {
        if (!editorConfig.supportsTransitions) {
            return emptyList()
        }
        val savedTransitions = sessionProvider.currentSession.transitions.value
        return videoRanges.windowed(2).mapIndexed { index, ranges ->
            val leftRange = ranges[0]
            val rightRange = ranges[1]
            val transitionName = savedTransitions.getOrNull(index) ?: ""
            val availableTransition =
                leftRange.providePlaybackDurationMs() > 500L &&
                    rightRange.providePlaybackDurationMs() > 500L
            // Saved transitions are matched by the simple class name of their drawable
            val provider = editorEffects.transitions.find {
                it.provide().javaClass.simpleName == transitionName
            } ?: EmptyTransitionEffectProvider()
            TransitionData(
                leftRange.mediaId,
                rightRange.mediaId,
                availableTransition,
                provider
            )
        }
    }

    /**
     * Turns each available, non-empty transition into a timed effect that runs from 250 ms before
     * to 250 ms after the border between its clips. If the left clip ends at 6000 ms on the
     * timeline, the effect covers 5750..6250. A helper built for exactly these ranges maps both
     * ends to clip-local positions.
     */
    private fun createTransitionEffects(
        ranges: List<VideoRecordRange>,
        data: List<TransitionData>
    ): List<VisualTimedEffect> {
        val localDurationHelper = DurationHelper()
        localDurationHelper.setVideoRanges(ranges)
        return data.mapNotNull { transition ->
            if (transition.effectProvider !is EmptyTransitionEffectProvider && transition.isAvailable) {
                // One past the left clip is the right clip. The duration up to it is the border
                // position.
                val rightRangeIndex = ranges.indexOfFirst { it.mediaId == transition.leftRangeId } + 1
                val durationTillWindow = localDurationHelper.calculateDurationTillWindow(rightRangeIndex)
                // The effect is centered on the border between the two ranges
                val startBundle = localDurationHelper.getTimeBundleFromTotalPosition((durationTillWindow - 250).toInt())
                val endBundle = localDurationHelper.getTimeBundleFromTotalPosition((durationTillWindow + 250).toInt())
                val drawable = transition.effectProvider.provide() as VisualEffectDrawable
                VisualTimedEffect(
                    drawable,
                    startBundle,
                    localDurationHelper.calculateAbsolutePositionMs(startBundle),
                    endBundle,
                    localDurationHelper.calculateAbsolutePositionMs(endBundle)
                )
            } else {
                null
            }
        }
    }

    /**
     * Requests first frames of the trimmed clip, or of all clips when none is being trimmed, over
     * each full source duration. The thread is created lazily. First frames are asked for only
     * when the handler accepts the params.
     */
    private fun updateTrimmerThumbCollectorVideoParams() {
        createTrimmerVideoThumbCollector()
        val config = trimmerThumbsConfig ?: return
        val ranges = tempVideoRecordRange?.let { listOfNotNull(it) } ?: getCurrentVideoRecordRanges()
        val videoRequestParams = ranges.map {
            ThumbRequestParams.ThumbVideoRequestParams(
                it.mediaId,
                it.sourceUri,
                LongRange(0, it.durationMs),
                it.rotation
            )
        }
        val request = ThumbRequestParams(config, videoRequestParams)
        if (trimmerThumbsCollectorHandler?.sendRequestParams(request) == true) {
            trimmerThumbsCollectorHandler?.sendCollectFirstFrames()
        }
        if (isTrimOpen()) {
            loadTrimmerThumbnails(playerPositionData.value ?: 0L)
        }
    }

    /**
     * Starts the thread once. Later calls reuse the handler until it is shut down.
     */
    private fun createTrimmerVideoThumbCollector() {
        if (trimmerThumbsCollectorHandler != null) {
            return
        }
        trimmerThumbsCollectorHandler = ThumbCollectorThread(context, VideoThumbsMessageHandler(
            trimmerThumbsCollectorConsumer
        )).startAndGetHandler()
    }

    /**
     * Clearing the handler lets the next trimmer session start a new thread.
     */
    private fun stopSingleTrimmerVideoThumbsThread() {
        trimmerThumbsCollectorHandler?.sendShutdown()
        trimmerThumbsCollectorHandler = null
    }

    private fun createTimelineThumbCollector() {
        if (timelineThumbsCollectorHandler != null) {
            return
        }
        timelineThumbsCollectorHandler = ThumbCollectorThread(context, VideoThumbsMessageHandler(
            timelineThumbsCollectorConsumer
        )).startAndGetHandler()
    }

    private fun stopTimelineVideoThumbsThread() {
        timelineThumbsCollectorHandler?.sendShutdown()
        timelineThumbsCollectorHandler = null
    }

    /**
     * Needs the config from setTimelineThumbParams. Before it arrives, nothing is requested and no
     * thread is started.
     */
    private fun updateTimelineThumbCollectorVideoParams() {
        val config = timelineThumbsConfig ?: return
        createTimelineThumbCollector()
        val videoRequestParams = getCurrentVideoRecordRanges().map {
            ThumbRequestParams.ThumbVideoRequestParams(
                it.mediaId,
                it.sourceUri,
                LongRange(0, it.durationMs),
                it.rotation
            )
        }
        val request = ThumbRequestParams(config, videoRequestParams)
        if (timelineThumbsCollectorHandler?.sendRequestParams(request) == true) {
            timelineThumbsCollectorHandler?.sendCollectFirstFrames()
        }
        if (isPreviewOpen()) {
            loadTimelineThumbnails(playerPositionData.value ?: 0L)
        }
    }

    /**
     * Asks only for thumbs near pos, with one LongRange per clip.
     */
    private fun loadTimelineThumbnails(pos: Long) {
        val config = timelineThumbsConfig ?: return
        val ranges = getCurrentVideoRecordRanges()
        getThumbsCollectRanges(
            pos = pos,
            config = config,
            videoRanges = ranges,
            isForSingleTrimmer = false
        ).also {
            timelineThumbsCollectorHandler?.sendCollectVideoRangeMs(it)
        }
    }

    private fun loadTrimmerThumbnails(pos: Long) {
        val config = trimmerThumbsConfig ?: return
        val ranges = listOfNotNull(tempVideoRecordRange)
        getThumbsCollectRanges(
            pos = pos,
            config = config,
            videoRanges = ranges,
            isForSingleTrimmer = true
        ).also {
            trimmerThumbsCollectorHandler?.sendCollectVideoRangeMs(it)
        }
    }

    /**
     * For each clip, returns the part of its source to load thumbs for, within rangeMs on each
     * side of pos. rangeMs is the config duration divided by the timeline zoom, raised to at least
     * 60000 ms, then multiplied by 1.5. 60000 ms at scale 2 gives 30000, raised to 60000, then
     * 90000, so pos 100000 covers 10000..190000. Clips outside that window get LongRange.EMPTY.
     */
    private fun getThumbsCollectRanges(
        pos: Long,
        config: ThumbRequestParams.ThumbsConfig,
        videoRanges: List<VideoRecordRange>,
        isForSingleTrimmer: Boolean
    ): List<LongRange> {
        val thumbsScale = if (isForSingleTrimmer) 1.0 else 1.0 / timelineThumbsScale
        // Thumbs are collected for a window around the current position
        val rangeMs = (max(ceil(config.maxTotalDurationMs * thumbsScale).toLong(), THUMBS_PAGE_DURATION_MS) *
            THUMBS_PAGE_DURATION_MULTIPLIER).roundToLong()
        val start = pos - rangeMs
        val end = pos + rangeMs
        var offset = 0L
        // offset is the timeline start of each clip in turn.
        return videoRanges.map { rangeData ->
            val durationMs =
                if (isForSingleTrimmer) rangeData.durationMs else offset + rangeData.providePlaybackDurationMs()
            // In timeline mode, durationMs is the clip's end on the timeline. In the trimmer it is
            // the full source length, starting at offset 0.
            val result = if (durationMs < start || offset > end) {
                LongRange.EMPTY
            } else {
                // Clip-local window, shifted by playFromMs to source time in timeline mode. For a
                // clip at offset 5000 playing 2000..8000 and a window of 4000..9000, this gives
                // 0..4000 and then 2000..6000.
                val startPoint = max(start, offset) - offset
                val endPoint = min(end, durationMs) - offset
                val absoluteStart = if (isForSingleTrimmer) {
                    0L
                } else {
                    rangeData.playFromMs
                }
                val absoluteEnd = absoluteStart + endPoint
                LongRange(absoluteStart + startPoint, absoluteEnd)
            }
            offset += rangeData.providePlaybackDurationMs()
            result
        }
    }

    /**
     * Final export step from Preview. With a valid duration and enough storage it publishes
     * Progress and starts trimVideo. trimVideo posts Success with postValue, so Success arrives
     * after the Progress set here.
     */
    private fun prepareAndTrim() {
        val validationResult = validateTrimmerDuration(getCurrentVideoRecordRanges().calculateDuration())
        val result: Event<TrimmerResult> = when {
            validationResult == TrimmerDurationValidationResult.VALID -> {
                if (hasEnoughSpace()) {
                    Event(TrimmerResult.Progress.also { trimVideo() })
                } else {
                    Event(TrimmerResult.Failure(NoSpaceLeftException()))
                }
            }
            validationResult == TrimmerDurationValidationResult.NOT_ENOUGH -> {
                Event(TrimmerResult.Failure(NotEnoughDurationException()))
            }
            else -> {
                Event(TrimmerResult.Failure(OutOfRangeDurationException()))
            }
        }
        _resultData.value = result
    }

    /**
     * min 3000 and max 60000 accept 2967..60033. Shorter totals are NOT_ENOUGH, and longer ones
     * are OUT_OF_RANGE.
     */
    private fun validateTrimmerDuration(durationMs: Long): TrimmerDurationValidationResult {
        val minDurationMs = trimRule.minVideoDurationMs - TRIM_RANGE_TOLERANCE_MS
        val maxDurationMs = trimRule.maxVideoDurationMs + TRIM_RANGE_TOLERANCE_MS
        return when {
            durationMs in minDurationMs..maxDurationMs -> TrimmerDurationValidationResult.VALID
            durationMs < minDurationMs -> TrimmerDurationValidationResult.NOT_ENOUGH
            else -> TrimmerDurationValidationResult.OUT_OF_RANGE
        }
    }

    /**
     * The storage check is given the sum of the playback durations.
     */
    private fun hasEnoughSpace(): Boolean {
        val videoListSize = getCurrentVideoRecordRanges().sumOf { it.providePlaybackDurationMs() }
        return editorSessionHelper.hasEnoughSpace(videoListSize)
    }

    /**
     * Any running export is interrupted first, without posting a failure. Transcoding runs only on
     * devices below PERF_C3_MEDIUM with at least one clip larger than FHD. Otherwise the session
     * is saved and Success is posted at once with the current clips.
     */
    private fun trimVideo() {
        pauseVideo()
        stopTrimmerThread(false)
        if (shouldTrimVideo()) {
            trimmerThread = TrimmerThread().also { it.start() }
        } else {
            // No transcoding needed, the current ranges are used as they are
            viewModelScope.launch(Dispatchers.IO) {
                serializeTransitionsAsEffects()
            }
            editorSessionHelper.saveEditorSession(getCurrentVideoRecordRanges())
            _resultData.postValue(Event(TrimmerResult.Success(getCurrentVideoRecordRanges(),
                audioTrackData)))
        }
    }

    /**
     * Compares the pixel count with the FHD size multiplied by itself. Metadata that cannot be
     * read counts as not high resolution.
     */
    private fun isHqVideo(range: VideoRecordRange): Boolean {
        val meta = FileMetadataRetriever.getForUri(context, range.sourceUri)
            ?: return false
        val videoSizeSq = meta.use { it.width * it.height }
        val fhdSizeSq = VideoResolution.Exact.FHD.let { it.size * it.size }
        return videoSizeSq > fhdSizeSq
    }

    private fun shouldTrimVideo(): Boolean {
        val isLowLevel = hardwareClassProvider.provideHardwareClass() < HardwareClass.PERF_C3_MEDIUM
        val isContainsHqVideo = getCurrentVideoRecordRanges().any { isHqVideo(it) }
        return isLowLevel && isContainsHqVideo
    }

    /**
     * Builds a short preview around the border: at most the last 1250 ms of the left clip and the
     * first 1250 ms of the right clip. A left clip playing 0..4000 becomes 2750..4000, while one
     * playing 0..900 stays 0..900. If either clip is missing, the preview is not changed.
     */
    private fun prepareVideoDataForTransitions() {
        val currentTransitionData = activeTransitionData ?: return
        val leftRangeId = currentTransitionData.leftRangeId
        val rightRangeId = currentTransitionData.rightRangeId

        // Preview only the last part of the left range and the first part of the right range
        val leftRange = _timelineVideoData.value?.ranges?.find { range ->
            range.mediaId == leftRangeId
        } ?: return
        val leftRangeDuration = leftRange.providePlaybackDurationMs()
        val newLeftRange = leftRange.copy(
            playFromMs = max(
                leftRange.playToMs - 1250,
                leftRange.playToMs - leftRangeDuration
            )
        )

        val rightRange = _timelineVideoData.value?.ranges?.find { range ->
            range.mediaId == rightRangeId
        } ?: return
        val rightRangeDuration = rightRange.providePlaybackDurationMs()
        val newRightRange = rightRange.copy(
            playToMs = min(
                rightRange.playFromMs + 1250,
                rightRange.playFromMs + rightRangeDuration
            )
        )

        _transitionsVideoData.value = VideoData(listOf(
            newLeftRange,
            newRightRange
        ),
            listOf(currentTransitionData))
    }

    /**
     * The reorder copy carries no transitions.
     */
    private fun prepareVideoDataForThumbs() {
        _timelineVideoData.value?.apply {
            _thumbsVideoData.value = VideoData(ranges, emptyList())
        }
    }

    /**
     * Applies the first trimmer selection with the playhead at its lower end. Playback is paused
     * if it was not running.
     */
    private fun prepareVideoRangeForTrimmerView(trimViewRange: Range<Long>) {
        val index = getCurrentVideoRecordRanges().indexOfFirst { range ->
            range.mediaId == activeVideoRecordRange?.mediaId
        }
        if (index > -1) {
            updateTrimVideoRange(trimViewRange, trimViewRange.lower, !isPlaying(), false)
        }
    }

    /**
     * Two copies are taken. activeVideoRecordRange is what Done writes back, and
     * tempVideoRecordRange takes every drag, so canceling only has to reset to the active copy.
     * The playhead offset inside the clip is kept for the return to Preview.
     */
    private fun prepareVideoRecordRangeToTrim(videoRecordRange: VideoRecordRange) {
        activeVideoRecordRange = getCurrentVideoRecordRanges().find { range ->
            range.mediaId == videoRecordRange.mediaId
        }?.copy()
        tempVideoRecordRange = activeVideoRecordRange?.copy()
        _rotation.value = tempVideoRecordRange?.rotation
        _timelineSelectedRangeData.value = videoRecordRange
        val recordRangePosition =
            getCurrentVideoRecordRanges().provideTimeBeforeRange(videoRecordRange.mediaId)
        activeVideoRangeOffsetPos = playerPositionData.value?.let { it - recordRangePosition } ?: 0L
    }

    /**
     * Output file for a transcoded clip, placed in the draft storage root.
     */
    private fun prepareFileForTrimmedVideo(filename: String): File {
        val mediaFolder = Uri.fromFile(
            draftManager.getStorageProvider().rootStorageDir
        )
        val fileUri = mediaFolder
            .buildUpon()
            .appendPath(filename)
            .build()
        return fileUri.toFile()
    }

    /**
     * Commits the previewed effect to the pair with the same left clip, then seeks 500 ms before
     * the border so playback shows it. With clips of 3000 and 4000 ms and a transition after the
     * second, indexOfSelected is 2, the border is at 7000 and the seek at 6500.
     */
    private fun applySelectedTransition() {
        val selectedTransition = activeTransitionData ?: return
        val ranges = getCurrentVideoRecordRanges()
        val oldTransitions = getCurrentTransitions()
        val commitList = arrayListOf<TransitionData>()
        oldTransitions.forEach {
            commitList.add(
                if (it.leftRangeId == selectedTransition.leftRangeId) {
                    it.copy(effectProvider = selectedTransition.effectProvider)
                } else {
                    it
                }
            )
        }

        // Left-side range of transition = 1
        val indexOfLeftFromSelected = 1
        val indexOfSelected = ranges.indexOfFirst {
            it.mediaId == selectedTransition.leftRangeId
        } + indexOfLeftFromSelected

        var durationPos = 0L
        ranges.take(indexOfSelected).forEach { range ->
            durationPos += range.providePlaybackDurationMs()
        }
        // Seek a bit before the transition so that it is visible
        durationPos -= 500L

        _timelineVideoData.value = VideoData(ranges, commitList, durationPos)
        serializeVideoRanges()
    }

    /**
     * Copies the bounds and rotation of the temp range into the active copy, replaces the timeline
     * clip with it, saves, and returns to Preview at offset 0. checkNotNull throws
     * IllegalStateException if it is called without a trimming session.
     */
    private fun applySingleTrimmerRangeChanges() {
        val newTrimRange = checkNotNull(tempVideoRecordRange) {
            "New trim range must exist!"
        }
        val videoRecordRange = checkNotNull(activeVideoRecordRange) {
            "VideoRecordRage to save must exist!"
        }
        videoRecordRange.playFromMs = newTrimRange.playFromMs
        videoRecordRange.playToMs = newTrimRange.playToMs
        videoRecordRange.rotation = newTrimRange.rotation
        getCurrentVideoRecordRanges().indexOfFirst { range ->
            range.mediaId == videoRecordRange.mediaId
        }.takeIf { it > -1 }?.also { index ->
            updateVideoRecordRange(index, videoRecordRange)
        }
        serializeVideoRanges()
        setState(State.Preview(0, false))
    }

    /**
     * Resets the player to the range as it was when trimming began. performCancelAction then sets
     * Preview.
     */
    private fun discardSingleTrimmerChanges() {
        val original = checkNotNull(activeVideoRecordRange) {
            "Video record range must exist!"
        }
        updateTrimVideoRange(
            Range(original.playFromMs, original.playToMs),
            original.playFromMs,
            !isPlaying()
        )
    }

    /**
     * Commits the reordered copy. The checked thumb becomes the selection, transitions are
     * recalculated for the new neighbors, and thumbnails are requested again in the new order.
     */
    private fun applyRangesOrder() {
        _timelineSelectedRangeData.value =
            checkableVideoThumbs.value.orEmpty().firstOrNull { it.checked }?.data

        if (_timelineSelectedRangeData.value != null) {
            seekToStartOfCheckedThumb()
        }

        _thumbsVideoData.value?.ranges?.let { ranges ->
            val transitions = calculateTransitions(ranges)
            _timelineVideoData.value = VideoData(ranges, transitions)
            serializeVideoRanges()
            updateSelectedAspect()
            updateTimelineThumbCollectorVideoParams()
        }
    }

    private fun applySelectedAspect() {
        sessionProvider.setAspectSettings(_aspectSettingsData.value.orEmpty().first { it.checked }.data)
    }

    /**
     * Reloads the committed order into the player and seeks to the start of the checked thumb's
     * clip within that order. With nothing checked the seek is -1.
     */
    private fun restorePreviousRangesOrder() {
        _timelineSelectedRangeData.value = checkableVideoThumbs.value.orEmpty().firstOrNull { it.checked }?.data
        val ranges = _timelineVideoData.value?.ranges ?: emptyList()
        val transitions = _timelineVideoData.value?.transitions ?: emptyList()
        // restore `seekTo`
        val seekToTimePos = _timelineSelectedRangeData.value?.let {
            getStartRangeSeekPositionMs(it, 0L)
        } ?: -1L
        _timelineVideoData.value = VideoData(ranges, transitions, seekToTimePos)
    }

    /**
     * Reloads the committed data at lastStatePosition. Because setState records it before
     * switching, it is the position from when Transitions mode was entered.
     */
    private fun restorePreviousTransitions() {
        _timelineVideoData.value?.let {
            val oldVideoData = it.copy(seekPositionMs = lastStatePosition)
            _timelineVideoData.value = oldVideoData
        }
    }

    /**
     * Reselects the aspect stored in the session, dropping the choice that was not confirmed.
     */
    private fun restorePreviousAspect() {
        selectAspectSettings(getSelectedAspect())
    }

    /**
     * Keeps the separate audio track in step with the video. While playing, and when the current
     * clip allows the track, audio restarts from the computed position after a backward seek in
     * the trimmer or with a single clip, or whenever it is not playing. A track with a right
     * border loops between that position and its end. When paused or not applicable, audio that is
     * playing is paused.
     */
    private fun resolveAudioPlayback(pos: Long) {
        val oldPosition = playerPositionData.value ?: 0L
        // Compared with the previous position still in playerPositionData, which is why the
        // handler updates that value afterward.
        val isBackSeek = pos < oldPosition
        if (_playState.value != PlayState.PAUSED && shouldPlayAudioTrack()) {
            val audioPlayPos = calculateAudioTrackStartPositionMs(pos)
            val endRangePosition = audioTrackData?.toMs ?: 0L
            if (isTrimOpen() && isBackSeek
                || (getCurrentVideoRecordRanges().size == 1 && isBackSeek)
                || !audioPlayer.isPlaying()
            ) {
                if (audioTrackData?.hasRightBorder() == true) {
                    audioPlayer.playRangeInLoop(audioPlayPos, endRangePosition)
                } else {
                    audioPlayer.play(true, audioPlayPos)
                }
            }
        } else if (audioPlayer.isPlaying()) {
            audioPlayer.pause()
        }
    }

    /**
     * Clears the selection when the selected clip is more than half a screen from the playhead.
     * Otherwise Split is available only with the playhead inside the clip. With a 10000 ms screen
     * and a clip at 20000..25000, playhead 16000 keeps it selected but disables Split, and 12000
     * clears the selection.
     */
    private fun checkSelectedRangeRelativePosition(currentPositionMs: Long) {
        val selectedRange = _timelineSelectedRangeData.value ?: return
        val beforeRangeMs = getCurrentVideoRecordRanges().provideTimeBeforeRange(selectedRange.mediaId)
        val afterRangeMs = beforeRangeMs + selectedRange.providePlaybackDurationMs()
        val halfScreenDurationMs = timelineDurationMs / 2
        val areRangesVisibleOnScreen =
            beforeRangeMs <= currentPositionMs + halfScreenDurationMs && afterRangeMs >= currentPositionMs - halfScreenDurationMs

        if (areRangesVisibleOnScreen) {
            isSplitAvailable.value = (beforeRangeMs <= currentPositionMs && currentPositionMs <= afterRangeMs)
        } else {
            _timelineSelectedRangeData.value = null
        }
    }

    /**
     * Depends on the current clip's type. No current clip means no audio.
     */
    private fun shouldPlayAudioTrack(): Boolean {
        getCurrentVideoRecordRange()?.apply {
            return type?.isTrackApplicable() == true
        }
        return false
    }

    private fun shouldShowAspects(): Boolean {
        return (_aspectSettingsData.value?.size ?: 0) > 1
    }

    private fun isAspectsOpen(): Boolean {
        return _stateData.value is State.Aspects
    }

    private fun isTransitionsOpen(): Boolean {
        return _stateData.value is State.Transitions
    }

    /**
     * Maps a video position to an audio position. In Preview, the durations of earlier non-camera
     * clips are subtracted. In the trimmer, earlier camera clips are added and the trim start
     * subtracted. The result wraps at the track length and is offset by fromMs. In Preview, a 5000
     * ms gallery clip before and position 12000 give 7000, which is one repeat of a 4000 ms track,
     * so audio starts at fromMs + 3000.
     */
    private fun calculateAudioTrackStartPositionMs(
        currentPlayerPositionMs: Long,
        currentVideoRecordRange: VideoRecordRange? = getCurrentVideoRecordRange()
    ): Long {
        val compensationTimeMs = if (currentVideoRecordRange != null) {
            val videosBeforeCurrent = getCurrentVideoRecordRanges().takeWhile { range ->
                range.mediaId != currentVideoRecordRange.mediaId
            }
            val compensationList = videosBeforeCurrent.filter { range ->
                if (isTrimOpen()) {
                    range.type == VideoSourceType.CAMERA
                } else {
                    range.type != VideoSourceType.CAMERA
                }
            }
            val applicableCompensationDuration = compensationList.toDurationList().sum()
            if (isTrimOpen()) {
                val startTrimPosMs = tempVideoRecordRange?.playFromMs?.toInt() ?: 0
                applicableCompensationDuration - startTrimPosMs
            } else {
                -applicableCompensationDuration
            }
        } else {
            0L
        }

        val targetAudioPos = compensationTimeMs + currentPlayerPositionMs
        // Number of full audio track repeats before the target position
        val audioMaxRepeats = targetAudioPos / audioTrackDataDurationMs
        val startRangePos = audioTrackData?.fromMs ?: 0L
        // A negative target from the subtraction takes the else branch and is added to fromMs
        // unchanged.
        return if (audioMaxRepeats >= 1) {
            startRangePos + abs(targetAudioPos % audioTrackDataDurationMs)
        } else {
            startRangePos + targetAudioPos
        }
    }

    /**
     * Refuses to delete the last clip and reports DELETE. After removal, playback continues from
     * the same timeline position. The selection moves to the clip now at that index, or to the new
     * last clip.
     */
    private fun deleteVideo(index: Int) {
        val newRanges = getCurrentVideoRecordRanges().toMutableList().also { list ->
            if (list.size <= 1) {
                _actionsError.value = Event(ActionError.DELETE)
                return
            }
        }
        val position = playerPositionData.value ?: 0L
        newRanges.removeAt(index)
        _timelineVideoData.value =
            VideoData(newRanges, calculateTransitions(newRanges), max(position, 0L))
        _timelineSelectedRangeData.value = newRanges[min(index, newRanges.lastIndex)]
        updateTimelineThumbCollectorVideoParams()
        notifyDurationSum()
        serializeVideoRanges()
        updateSelectedAspect()
    }

    /**
     * Splits at the playhead. The left part gets a new media id and ends at the split point. The
     * right part keeps the original id and starts 1 ms later. A clip playing 1000..9000, so 8000
     * ms long, starts at 4000 on the timeline; with the playhead at 7000 and a 1000 ms minimum,
     * currentRangeMs is 3000, the left part is 1000..4000 and the right part 4001..9000.
     */
    private fun splitVideo(index: Int) {
        val newRanges = getCurrentVideoRecordRanges().toMutableList()
        val videoToSplit = newRanges[index]

        val position = playerPositionData.value ?: 0L
        val beforeRangeMs = newRanges.take(index).toDurationList().sum()
        val currentRangeMs = position - beforeRangeMs
        val configMinVideoDuration = editorConfig.trimmerMinSourceVideoDurationMs
        // Both parts must be at least the minimal source duration
        val remainingPartMs = videoToSplit.providePlaybackDurationMs() - currentRangeMs
        val isSplitState = currentRangeMs >= configMinVideoDuration
                && remainingPartMs >= configMinVideoDuration

        if (!isSplitState) {
            _actionsError.value = Event(ActionError.SPLIT)
            return
        }
        val leftPart = videoToSplit.copy(
            mediaId = ParcelUuid(UUID.randomUUID()),
            playToMs = videoToSplit.playFromMs + currentRangeMs,
        )
        val rightPart = videoToSplit.copy(
            playFromMs = videoToSplit.playFromMs + currentRangeMs + 1
        )
        newRanges.removeAt(index)
        newRanges.addAll(index, listOf(leftPart, rightPart))
        // Seeks 1 ms past the split, and the right part becomes the selection.
        _timelineVideoData.value =
            VideoData(newRanges, calculateTransitions(newRanges), position + 1L)
        _timelineSelectedRangeData.value = newRanges[index + 1]
        pauseVideo()
        notifyDurationSum()
        serializeVideoRanges()
        updateSelectedAspect()
        updateTimelineThumbCollectorVideoParams()
    }

    /**
     * Without track data nothing is prepared, and audioTrackDataDurationMs stays -1. If the
     * duration cannot be read, the track is stored but not prepared.
     */
    private fun configureAudioPlayer(trackData: TrackData?) {
        trackData?.also { td ->
            audioTrackData = td
            try {
                audioTrackDataDurationMs = if (td.hasRightBorder()) {
                    td.durationMs()
                } else {
                    // Without a right border the duration is read from the audio file
                    val audioTrackAbsolutePath = td.localUri.toFile().path
                    audioDurationExtractor.extractDurationMilliSec(audioTrackAbsolutePath)
                }
            } catch (e: IllegalArgumentException) {
                SdkLogger.warning(TAG, "DurationExtractor exception: ${e.message}")
                return
            } catch (e: IOException) {
                SdkLogger.warning(TAG, "DurationExtractor exception: ${e.message}")
                return
            }
            audioPlayer.prepareTrack(td.localUri)
            audioPlayer.seekTo(playerPositionData.value ?: 0L)
            audioPlayer.repeat(true)
        }
    }

    /**
     * Compares the baseline from getPipVolumeParams, converted to the system scale, with the
     * repository values. Only sources marked available count. Without a baseline there are no
     * changes.
     */
    private fun containsVolumeChanges(): Boolean {
        return initialVolumeParams?.let {
            val isContainsOriginAudioChanges =
                it.originalAvailable &&
                    it.originalVolume.asSystemAudioVolume() != effectsRepository.originalVideoVolume
            val isContainsAdditionalAudioChanges =
                it.additionalAvailable &&
                    it.additionalVolume.asSystemAudioVolume() != effectsRepository.additionalAudioVolume
            isContainsOriginAudioChanges || isContainsAdditionalAudioChanges
        } ?: false
    }

    private fun makeOneShotVibration(durationMs: Long) {
        vibrationManager.vibrate(durationMs)
    }

    /**
     * Seeks the audio again only when the clip index changes to 0 from another index.
     */
    private fun setupWindowFromCurrentPosition(offsetPos: Long) {
        val oldWindow = currentWindow
        currentWindow = durationHelper.getTimeBundleFromTotalPosition(offsetPos.toInt()).window
        if (oldWindow != currentWindow && currentWindow == 0) {
            audioPlayer.seekTo(calculateAudioTrackStartPositionMs(offsetPos))
        }
    }

    /**
     * Fitted to the aspect stored in the session, not to one still being picked.
     */
    private fun getRenderSize(): Size {
        val defaultRenderSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
        return mediaSizeResolver.resolveSize(defaultRenderSize, getSelectedAspect().aspectRatio)
    }

    /**
     * Refreshes the aspect list, since Original has to receive the current clips. Saves it to the
     * session unless Aspects mode is open.
     */
    private fun updateSelectedAspect() {
        val aspect = _aspectSettingsData.value.orEmpty().find { it.checked } ?: return
        selectAspectSettings(aspect.data)
        if (!isAspectsOpen()) {
            applySelectedAspect()
        }
    }

    /**
     * In Trimmer mode, publishes the trimmed clip alone with its selected length, so 2000..9500
     * gives 7500. In other modes, publishes all clips with -1 as the length.
     */
    private fun notifyDurationSum() {
        val result = when (_stateData.value) {
            is State.Trimmer -> getCurrentVideoRecordRange()?.let {
                listOf(it) to it.playToMs - it.playFromMs
            } ?: (emptyList<VideoRecordRange>() to 0L)
            else -> getCurrentVideoRecordRanges() to -1L
        }
        _durationResultData.value = DurationResult(result.first.toDurationList(), result.second)
    }

    private fun notifyPlayState(state: PlayState) {
        _playState.value = state
    }

    /**
     * ADJUST_VOLUME stays checked even when isEnabled is false.
     */
    internal fun getActionList(isEnabled: Boolean): List<CheckableData<TrimmerAction>> {
        return trimmerActionsProvider.provide(getCurrentVideoRecordRanges().isPipApplied()).map {
            CheckableData(it, isEnabled || it == TrimmerAction.ADJUST_VOLUME)
        }
    }

    private fun List<CheckableData<TrimmerAction>>.toggleActionButtons(
        isSplitActionAvailable: Boolean
    ): List<CheckableData<TrimmerAction>> {
        return map { item ->
            when (item.data) {
                TrimmerAction.DELETE -> {
                    val videoCount = _timelineVideoData.value?.ranges?.size ?: 0
                    item.copy(checked = videoCount > 1)
                }
                TrimmerAction.SPLIT -> {
                    item.copy(checked = isSplitActionAvailable)
                }
                else -> item.copy(checked = true)
            }
        }
    }

    /**
     * The checked entry is the instance stored in the session rather than the provider's. A single
     * available aspect is always checked.
     */
    private fun getInitialAspectSettings(): List<CheckableData<AspectSettings>> {
        // Force update current session data at the very beginning
        sessionProvider.updateCurrentSessionData()
        val aspectSettings = aspectsProvider.provide().allAspects
        return aspectSettings.map { aspect ->
            val isChecked = aspect.javaClass == getSelectedAspect().javaClass
                    || aspectSettings.size == 1
            CheckableData(
                if (isChecked) getSelectedAspect() else aspect,
                isChecked
            )
        }
    }

    private fun getSelectedAspect(): AspectSettings {
        return sessionProvider.currentSession.aspect.value
    }

    private fun getInitialCheckableTransitions(): List<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        return (listOf<TransitionEffectProvider<EffectDrawable>>(EmptyTransitionEffectProvider()) +
                editorEffects.transitions).map {
            CheckableData(it, it is EmptyTransitionEffectProvider)
        }
    }

    /**
     * Marks entries by drawable class, so providers of the same effect count as one.
     */
    private fun getCheckableTransitions(selected: TransitionEffectProvider<EffectDrawable>): List<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        return _checkableTransitions.value.orEmpty().map {
            CheckableData(it.data, it.data.clazz == selected.clazz)
        }
    }

    /**
     * Cancels any pending write before launching a new one on the IO dispatcher.
     */
    private fun serializeVideoRanges() {
        serializeVideosJob?.cancel()
        serializeVideosJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            serializeTransitionsAsEffects()
        }
    }

    /**
     * Transcodes each high-resolution clip in turn into draft storage, saves each result, swaps
     * the saved clips into the current list by media id, saves the session and posts the result.
     * Any exception, including an interrupt, becomes a Failure with no cause. The output files are
     * deleted after saving.
     */
    inner class TrimmerThread : Thread() {
        @Volatile
        private var canceled = false
        private var regularTrimTask: TrimmerTask? = null

        /**
         * Each clip is rendered at its Original aspect, not the aspect selected in the editor.
         */
        private fun getDrawSize(videoRecordRange: VideoRecordRange): Size {
            val original = EditorAspectSettings.Original().apply { setVideoRanges(listOf(videoRecordRange)) }
            val defaultRenderSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
            return mediaSizeResolver.resolveSize(defaultRenderSize, original.aspectRatio)
        }

        /**
         * canceled is checked before each clip, so an interrupt stops the sequence between clips.
         * interrupt cancels the task that is running.
         */
        @Throws(VETaskException::class, InterruptedException::class)
        private fun performTrim(filesToTrim: List<Pair<VideoRecordRange, File>>): List<VideoRecordRange> {
            return filesToTrim.map { (videoRecordRange, file) ->
                if (canceled) throw InterruptedException()
                val task = TrimmerTask(
                    context,
                    videoDecoderFactory,
                    videoDurationExtractor
                )
                regularTrimTask = task
                val trimmerParams = TrimmerTask.Params(
                    listOf(videoRecordRange),
                    file,
                    false,
                    getDrawSize(videoRecordRange),
                    false,
                )
                task.execute(listOf(trimmerParams))
            }.flatten()
        }

        /**
         * Sets the flag before canceling the task, so the loop also stops if the task returns
         * normally.
         */
        override fun interrupt() {
            canceled = true
            regularTrimTask?.cancel()
            super.interrupt()
        }

        override fun run() {
            val filesToTrim = getCurrentVideoRecordRanges().filter { isHqVideo(it) }.map {
                // The file name is a timestamp plus the range hash.
                val fileName =
                    MediaFileNameHelper().generateTimestampName() + "_" + it.hashCode() + ".mp4"
                it to prepareFileForTrimmedVideo(fileName)
            }
            val result: TrimmerResult = runCatching {
                performTrim(filesToTrim).map {
                    editorSessionHelper.saveVideo(it)
                }.let { savedRanges ->
                    getCurrentVideoRecordRanges().map { range ->
                        savedRanges.find { it.mediaId == range.mediaId } ?: range
                    }
                }
            }.fold(
                onSuccess = {
                    viewModelScope.launch(Dispatchers.IO) { serializeTransitionsAsEffects() }
                    editorSessionHelper.saveEditorSession(it)
                    TrimmerResult.Success(it, audioTrackData)
                },
                onFailure = { TrimmerResult.Failure() }
            )
            filesToTrim.forEach { it.second.delete() }
            _resultData.postValue(Event(result))
        }
    }

    /**
     * Loads only the active clip into the player, with no effects, and starts playing. Thumbnail
     * metadata then arrives at trimmerThumbsCollectorConsumer, which sends the trimmer parameters
     * to the view.
     */
    private fun switchToTrimmerInternal() {
        val activeId = activeVideoRecordRange?.mediaId
        getCurrentVideoRecordRanges().withIndex().find { it.value.mediaId == activeId }?.also {
            val newSessionRanges = listOf(it.value)
            videoPlayer?.apply {
                setVideoRanges(newSessionRanges, 0)
                setEffects(Effects())
            }
            playVideo()
            updateTrimmerThumbCollectorVideoParams()
        }
    }

    /**
     * Reloads all clips with transitions and seeks to the selected clip plus offsetMs. The seek is
     * also fed to the position handler directly, so the timeline updates before the player's next
     * callback. Both trimming copies are cleared last.
     */
    private fun switchToPreviewFromTrimmerInternal(offsetMs: Long) {
        val newSessionRanges = getCurrentVideoRecordRanges()
        val seek = timelineSelectedRangeData.value?.let { getStartRangeSeekPositionMs(it, offsetMs) } ?: -1L
        videoPlayer?.setVideoRanges(newSessionRanges, seek.toInt())
        videoPlayer?.setEffects(
            Effects(createTransitionEffects(newSessionRanges, calculateTransitions(newSessionRanges)).toStack())
        )
        timelineSelectedRangeData.value?.let {
            seekToStartOfRange(it, offsetMs)
        }

        videoPlayerCallback.onVideoPositionChanged(seek.toInt())

        activeVideoRecordRange = null
        tempVideoRecordRange = null
    }

    /**
     * Seeks 1 ms into the checked thumb's clip. With nothing checked, the whole list is summed.
     */
    private fun seekToStartOfCheckedThumb() {
        val seekToTimePos = checkableVideoThumbs.value.orEmpty()
            .takeWhile { !it.checked }
            .sumOf { it.data.providePlaybackDurationMs() }
        videoPlayer?.seekTo(seekToTimePos.toInt() + 1, false)
    }

    /**
     * Writes the committed transitions, as timed effects, into the session params file.
     */
    internal suspend fun serializeTransitionsAsEffects() {
        val data = _timelineVideoData.value
        val drawables =
            data?.let { createTransitionEffects(it.ranges, it.transitions) } ?: emptyList()
        val params: List<SerializableTimedEffectParams> =
            SessionJsonSerializerHelper.prepareTimedEffectForSerialization(drawables)
        SessionJsonSerializer.serializeTimedEffects(editorSessionHelper.getSessionParamsFile(), params)
    }

    fun saveVolumeChanges() {
        viewModelScope.launch(Dispatchers.IO) {
            serializeVolumeChanges()
        }
    }

    /**
     * Reads the stored editor effects and writes them back with only the two volume fields
     * changed.
     */
    internal suspend fun serializeVolumeChanges() {
        val originalAudioVolume = effectsRepository.originalVideoVolume
        val additionalAudioVolume = effectsRepository.additionalAudioVolume
        SdkLogger.debug(
            TAG,
            "saveVolumeChanges: original = $originalAudioVolume, additional = $additionalAudioVolume"
        )
        val sessionParams = editorSessionHelper.getSessionParamsFile()
        val savedEffects = SessionJsonSerializer.deserializeEditorEffects(sessionParams)
        SessionJsonSerializer.serializeEditorEffects(sessionParams) {
            savedEffects.copy(
                videoVolume = originalAudioVolume,
                additionalSourceVolume = additionalAudioVolume,
            )
        }
    }

    /**
     * Restores the given volumes after converting them to the system scale. A null argument leaves
     * that volume unchanged. Wrapping the change in handleVolumeChanges(true) and
     * handleVolumeChanges(false) pauses playback and resumes it if it was running.
     */
    fun discardVolumes(previousOriginalVolume: Int?, previousAdditionalVolume: Int?) {
        val needToRestoreVideo = previousOriginalVolume != null || previousAdditionalVolume != null
        if (needToRestoreVideo) {
            handleVolumeChanges(true)
        }

        if (previousOriginalVolume != null) {
            setOriginalAudioVolume(previousOriginalVolume.asSystemAudioVolume())
        }
        if (previousAdditionalVolume != null) {
            setAdditionalAudioVolume(previousAdditionalVolume.asSystemAudioVolume())
        }

        if (needToRestoreVideo) {
            handleVolumeChanges(false)
        }
    }

    /**
     * Limits the picker to the remaining slots, so maxMediaSources 10 with 7 clips allows 3.
     */
    fun requestMediaContent(context: Context): ContentFeatureProvider.Result<List<Uri>>? {
        val availableMediaSources = editorConfig.maxMediaSources - (timelineVideoData.value?.ranges?.size ?: 0)
        val supportedMediaTypes = mutableListOf<MediaType>().apply {
            if (editorConfig.gallerySupportsVideo) add(MediaType.Video)
            if (editorConfig.gallerySupportsImage) add(MediaType.Image)
        }
        return mediaContentProvider.requestContent(
            context,
            ProvideMediaContentContract.createBundle(
                mode = OpenGalleryMode.ADD_TO_TRIMMER,
                types = supportedMediaTypes,
                maxCount = availableMediaSources,
                supportedFormats = SupportedMediaResourceType.VIDEO.supportedFormats
            )
        )
    }

    /**
     * POSITION_UPDATE_TIMEOUT bounds the wait in applyResources. The thumbs page constants set the
     * minimum window and its multiplier in getThumbsCollectRanges.
     */
    companion object {
        const val TAG = "VideoTrimmerViewModel"
        private const val POSITION_UPDATE_TIMEOUT = 500L
        private const val THUMBS_PAGE_DURATION_MS = 60000L
        private const val THUMBS_PAGE_DURATION_MULTIPLIER = 1.5f
        private const val TRANSITION_OFFSET = 1000L
        private const val TRIM_RANGE_TOLERANCE_MS = 33
    }
}
