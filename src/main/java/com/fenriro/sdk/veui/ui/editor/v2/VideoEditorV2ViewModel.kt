/*
 * Backs a video editor screen by tying together a timeline of video ranges, timed and on-screen
 * effects, the player, thumbnails, text styling, captions, voice recording and export. UI events
 * call the public methods, which update the helper objects and the LiveData fields the screen
 * observes. viewState decides which editing panel is shown. timelineSelectedRangeData holds the
 * selected video range and is shared by the trimming, volume and position logic. onCreate must run
 * first, because it prepares the timeline, effect manager, effects repository and player that the
 * other methods read.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.app.Application
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.postEmptyEvent
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.AutoSizeEditText
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDurationBeforeRange
import com.fenriro.sdk.ve.domain.findPlayingVideo
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.VideoData
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.DurationStatus
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.editing.AdjustTrackHelper
import com.fenriro.sdk.veui.ui.editing.CaptionAction
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.MusicAction
import com.fenriro.sdk.veui.ui.editing.StickerEffectAction
import com.fenriro.sdk.veui.ui.editing.TextEffectAction
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.TrimmerAction
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.editing.VideoTimeline
import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Most work is delegated to the injected helpers. This class decides the order of those calls,
 * keeps the range selection and the effect selection from being active together, and refreshes
 * duration status and thumbnails after each change to the timeline.
 */
internal class VideoEditorV2ViewModel(
    application: Application,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val editorConfig: EditorConfig,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val aspectsProvider: AspectsProvider,
    val timelineDurationFormatter: DurationFormatter,
    internal val videoPlayerHelper: VideoPlayerStateHelper,
    internal val mediaContentProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    private val exportHelper: ExportHelper,
    internal val thumbsHelper: ThumbsHelper,
    internal val videoTimeline: VideoTimeline,
    internal val timelineManager: TimelineManager,
    private val textHelper: TextHelper,
    internal val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    val trackDataValidator: TrackDataValidator,
    private val adjustTrackHelper: AdjustTrackHelper,
    internal val captionsProcess: CaptionsProcess,
    internal val sessionHelper: EditorSessionHelper,
    private val voiceRecorderHelper: VoiceRecorderHelper,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    private val effectsRepository: EffectsRepository
) : AndroidViewModel(application) {
    private companion object {
        /**
         * Returned as-is by getMaxVisibleTimelineCount and not used anywhere else in this class.
         */
        const val TIMELINE_COUNT = 4
    }

    val playerPlayingData = videoPlayerHelper.playingData

    /**
     * Starts at Default. setViewState skips values equal to the current one, but several methods
     * assign viewState.value directly and so always emit.
     */
    val viewState: MutableLiveData<ViewState> = MutableLiveData(ViewState.Default)

    /**
     * Every EffectType value is offered, so the effect list shown to the user always holds the
     * whole enum.
     */
    private val availableEffectTypes = EffectType.values().toList()
    val effectTypeList: MutableLiveData<List<EffectType>> = MutableLiveData(availableEffectTypes)

    /**
     * Written only by notifyDurationSum. Its valueMs is also passed as the total duration when
     * requesting a track and when starting a voice recording.
     */
    val durationStatusData = MutableLiveData<DurationStatus>()

    /**
     * This and _thumbsVideoData feed timelineVideoData only to re-apply ranges to the player and
     * durationHelper. They never change timelineVideoData's own value.
     */
    private val _transitionsVideoData = MutableLiveData<VideoData>()
    private val _thumbsVideoData = MutableLiveData<VideoData>()

    val nextActionData = exportHelper.nextActionData

    val captionsNotAvailableEvent = MutableLiveData<Event<Unit>>()

    val timelineThumbBitmapData = thumbsHelper.timelineThumbsData

    /**
     * Starts from the config's one-screen trimmer duration and is replaced by setTimelineDuration.
     * Half of it is the tolerance handlePlayerPosition uses before dropping the range selection.
     */
    private var timelineDurationMs: Long = editorConfig.trimmerTimelineOneScreenDurationMs

    /**
     * Set by createRequestTrackBundle and cleared by resetTrackReplaceState. handleTrack reads it
     * to decide between replacing the selected music effect and adding a new one. It is also
     * passed to timelineManager.deleteSelectedEffect.
     */
    internal var inReplaceState = false

    // Marks export requests coming from the v2 editor
    private val v2Extras = Bundle().apply {
        // Passed as extras to every export started from onPrepareExport.
        putBoolean("EXTRA_USE_EDITOR_V2", true)
    }

    val nextActionErrors = exportHelper.errorMessage
    val errorMessageData = MutableLiveData<Event<String>>()

    val screenViewportData = videoPlayerHelper.screenViewportData

    val effectsData = timelineManager.effectsData

    val selectedEffect = timelineManager.selectedEffectData

    val textColorList = textHelper.textColorList
    val textTypefacesList = textHelper.textTypefacesList
    val currentEditorTextViewState = textHelper.currentEditorTextViewState

    val timelineThumbParams = thumbsHelper.timelineThumbParams

    /**
     * Holds the selected video range, or null when none is selected. trimmerActionList derives its
     * actions from it, and the split, delete and volume operations act on the range it points to.
     */
    val timelineSelectedRangeData = MutableLiveData<VideoRecordRange?>(null)

    /**
     * asLiveData collects the flow only while this LiveData has active observers, so value can be
     * null or stale. That is why callers fall back to 0L.
     */
    val playerPositionData = videoPlayerHelper
        .playerPositionFlow
        .asLiveData()

    val waveBlocks = adjustTrackHelper.waveBlocks

    val isVoiceRecording = voiceRecorderHelper.isRecording

    /**
     * Only videoTimeline.videoData changes this LiveData's value. All three sources push ranges to
     * durationHelper and the player. The lambdas refer to durationHelper, which is declared
     * further down. This works because MediatorLiveData invokes source callbacks only once it has
     * an active observer, which happens after construction.
     */
    val timelineVideoData: MediatorLiveData<VideoData> = MediatorLiveData<VideoData>().apply {
        fun playVideoWithTransitions(data: VideoData) {
            // durationHelper must hold the same ranges as the player, because addVideoRanges maps
            // a total player position to a range index through it.
            durationHelper.setVideoRanges(data.ranges)
            // The player receives the new ranges and seeks to the position carried with the data.
            videoPlayerHelper.setVideoRanges(data.ranges, data.seekPositionMs.toInt())
        }

        addSource(videoTimeline.videoData) { data ->
            value = data
            playVideoWithTransitions(data)
        }
        addSource(_transitionsVideoData) { playVideoWithTransitions(it) }
        addSource(_thumbsVideoData) { playVideoWithTransitions(it) }
    }

    /**
     * Maps an absolute timeline position to a window (range index) and offset. It is also handed
     * to timelineManager.prepare in onCreate.
     */
    private val durationHelper = DurationHelper()

    /**
     * LazyThreadSafetyMode.NONE adds no synchronization. The value is a constant class name, so
     * computing it twice would give the same result.
     */
    internal val logTag: String by lazy(LazyThreadSafetyMode.NONE) {
        VideoEditorV2ViewModel::class.java.simpleName
    }

    init {
        // Collects player positions for the whole life of viewModelScope, so the range selection
        // is re-checked on every position update even when nothing observes playerPositionData.
        viewModelScope.launch(EmptyCoroutineContext) {
            videoPlayerHelper.playerPositionFlow.collect { positionMs ->
                handlePlayerPosition(positionMs)
            }
        }
        // textHelper is initialized once at construction, before any text action can reach it.
        textHelper.init()
    }

    /**
     * True while the number of ranges is below maxMediaSources. For example, with a limit of 10 it
     * turns false when the 10th range is added.
     */
    val canAddNewSources = timelineVideoData.map { data ->
        data.ranges.size < editorConfig.maxMediaSources
    }

    val stickerActionList: MediatorLiveData<List<StickerEffectAction>> =
        MediatorLiveData<List<StickerEffectAction>>().apply {
            // Recomputed on every effect selection change. Only a selected sticker offers an
            // action, and that action is Delete.
            addSource(timelineManager.selectedEffectData) { effect ->
                value = if (effect is ObjectEffect.StickerEffect) {
                    listOf(StickerEffectAction.Delete(true))
                } else {
                    emptyList()
                }
            }
        }

    val captionActionList: MediatorLiveData<List<CaptionAction>> =
        MediatorLiveData<List<CaptionAction>>().apply {
            addSource(timelineManager.selectedEffectData) { effect ->
                value = if (effect?.isCaptionEffect() == true) {
                    listOf(CaptionAction.Delete(true))
                } else {
                    emptyList()
                }
            }
        }

    val textActionList: MediatorLiveData<List<TextEffectAction>> =
        MediatorLiveData<List<TextEffectAction>>().apply {
            // A selected text effect gets both Edit and Delete. handleEffectAction routes them to
            // onEditText and deleteSelectedEffect.
            addSource(timelineManager.selectedEffectData) { effect ->
                value = if (effect is ObjectEffect.TextEffect) {
                    listOf(TextEffectAction.Edit(true), TextEffectAction.Delete(true))
                } else {
                    emptyList()
                }
            }
        }

    val trimmerActionList: MediatorLiveData<List<TrimmerAction>> =
        MediatorLiveData<List<TrimmerAction>>().apply {
            // distinctUntilChanged compares ranges with equals, so re-assigning an equal range
            // does not rebuild the list. Any non-null range shows Split, EditVolume and Delete.
            addSource(timelineSelectedRangeData.distinctUntilChanged()) { range ->
                value = if (range != null) {
                    listOf(TrimmerAction.Split(true), TrimmerAction.EditVolume(), TrimmerAction.Delete(true))
                } else {
                    emptyList()
                }
            }
        }

    val musicActionList: MediatorLiveData<List<MusicAction>> =
        MediatorLiveData<List<MusicAction>>().apply {
            // Only a selected EditorMusicEffect offers volume editing and deletion.
            addSource(timelineManager.selectedEffectData) { effect ->
                value = if (effect is EditorMusicEffect) {
                    listOf(MusicAction.EditVolume(), MusicAction.Delete())
                } else {
                    emptyList()
                }
            }
        }

    /**
     * Returns a Deferred so that prepareCaptionsProcessing can await the deletion before
     * uploading. Every session file whose name contains "caption" is removed.
     */
    internal fun clearPreviousCaptionsAudioAsync() = viewModelScope.async {
        SdkLogger.debug(logTag, "Clear previous captions audio files")
        sessionHelper.clearFiles { file -> file.name.contains("caption") }
    }

    private fun clearTimelineSelectedRangeData() {
        SdkLogger.debug(logTag, "clearTimelineSelectedRangeData")
        timelineSelectedRangeData.value = null
    }

    /**
     * Refuses to delete the only remaining range and posts a warning instead. This keeps the
     * precondition of deleteVideo that at least one range remains afterwards.
     */
    private fun deleteCurrentVideoRange() {
        val recordRanges = timelineVideoRecordRanges

        if (recordRanges.size == 1) {
            errorMessageData.postValue(
                Event(
                    getApplication<Application>().resources
                        .getString(R.string.warning_last_video_delete)
                )
            )
            return
        }

        // With no selection the method returns before touching anything. timelineManager receives
        // the record list before videoTimeline removes the range, so it sees the range that is
        // about to go.
        timelineSelectedRangeData.value?.also { range ->
            timelineManager.deleteRecord(videoTimeline.videoRecords, range, 100L)
        } ?: return

        invokeForCurrentVideoRange { index -> deleteVideo(index) }
    }

    private fun deleteSelectedEffect() {
        timelineManager.deleteSelectedEffect(inReplaceState)
        resetViewState()
    }

    /**
     * After deletion the range that now sits at the same index becomes selected, or the last one
     * if the deleted range was last. Example: with three ranges, deleting index 2 leaves two
     * ranges, lastIndex is 1, and range 1 is selected.
     */
    internal fun deleteVideo(index: Int) {
        SdkLogger.debug(logTag, "deleteVideo = $index")

        videoTimeline.delete(index)
        timelineSelectedRangeData.value = timelineVideoRecordRanges[
            index.coerceAtMost(timelineVideoRecordRanges.lastIndex)
        ]

        invalidateTimelineThumbnails()
        notifyDurationSum()
    }

    /**
     * Null unless the selected effect is an EditorMusicEffect. The volume methods use it to decide
     * whether there is a track to edit.
     */
    private val selectedAudioTrack: EditorMusicEffect?
        get() = selectedEffect.value as? EditorMusicEffect

    /**
     * Read fresh from videoTimeline on every access, so it reflects any add, delete or split that
     * happened earlier in the same call.
     */
    internal val timelineVideoRecordRanges: List<VideoRecordRange>
        get() = videoTimeline.videoRecords

    /**
     * Drops the range selection once the playhead is more than half a timeline screen outside the
     * selected range. Example: with timelineDurationMs 6000 the correction is 3000. For a range
     * spanning 10000–14000, position 6500 clears the selection because 10000 > 9500, while
     * position 7500 keeps it.
     */
    internal fun handlePlayerPosition(positionMs: Long) {
        timelineSelectedRangeData.value?.also { range ->
            val recordRanges = timelineVideoRecordRanges
            // The range's start is the summed playback duration of all ranges before it, looked up
            // by mediaId.
            val startMs = recordRanges.calculateDurationBeforeRange(range.mediaId)
            val endMs = startMs + range.providePlaybackDurationMs()
            val correction = timelineDurationMs / 2

            if (startMs > positionMs + correction ||
                endMs < positionMs - correction
            ) {
                SdkLogger.debug(logTag, "handlePlayerPosition - Clear selected video")
                clearTimelineSelectedRangeData()
            }
        }
    }

    /**
     * Always adds a new effect with replace = false. Replacement in handleTrack works by deleting
     * first. The duration status is refreshed only after addMusicEffect has finished in the
     * coroutine.
     */
    private fun handleTrackInternal(track: TrackData, startPositionMs: Long) {
        viewModelScope.launch(EmptyCoroutineContext) {
            timelineManager.addMusicEffect(track = track, positionMs = startPositionMs, replace = false)
            notifyDurationSum()
        }
    }

    /**
     * Selects the range under the current player position, falls back to the first range, and
     * yields null only when the timeline is empty.
     */
    private fun highlightEditableVideo() {
        val records = videoTimeline.videoRecords

        val position = playerPositionData.value ?: 0L
        SdkLogger.debug(logTag, "highlightEditableVideo position = $position")

        timelineSelectedRangeData.value = findPlayingVideo(
            records = records,
            videoPlayerPositionMs = position
        ) ?: records.firstOrNull()
    }

    /**
     * Rebuilds the thumbnail collector from the current ranges and the player's latest position.
     * It is called after every structural change to the ranges.
     */
    private fun invalidateTimelineThumbnails() {
        SdkLogger.debug(logTag, "invalidateTimelineThumbnails")
        thumbsHelper.updateTimelineThumbCollectorVideoParams(
            timelineVideoRecordRanges,
            videoPlayerHelper.playerPositionFlow.value
        )
    }

    /**
     * Resolves the selected range to its current index by mediaId. Nothing happens when there is
     * no selection or the range is no longer in the timeline.
     */
    private fun invokeForCurrentVideoRange(action: (Int) -> Unit) {
        val selected = timelineSelectedRangeData.value ?: return
        val recordRanges = timelineVideoRecordRanges
        val index = recordRanges.indexOfFirst { range ->
            range.mediaId == selected.mediaId
        }

        if (index > -1 && recordRanges.size > index) {
            action.invoke(index)
        }
    }

    /**
     * Both bounds are inclusive. Example: with min 3000 and max 60000, a total of 2500 is reported
     * as invalid and 3000 as valid.
     */
    private fun notifyDurationSum() {
        SdkLogger.debug(logTag, "notifyDurationSum")
        val timelineDuration = videoTimeline.calculateTotalDuration()
        val durationStatus = timelineDuration >= editorConfig.minTotalVideoDurationMs &&
                timelineDuration <= editorConfig.maxTotalVideoDurationMs
        durationStatusData.value = DurationStatus(timelineDuration, durationStatus)
    }

    /**
     * Acts only when a text effect is selected. The effect is kept in
     * textHelper.previousTextEffect, which onAddText resets to null for a new text.
     */
    private fun onEditText() {
        SdkLogger.debug(logTag, "onEditText")
        (timelineManager.selectedEffectData.value as? ObjectEffect.TextEffect)?.also { effect ->
            textHelper.previousTextEffect = effect
            // Each call assigns the value directly, so the EditText state is emitted even when an
            // equal EditText is already shown.
            viewState.value = ViewState.EditText(
                textToEdit = TextHelper.TextToEdit(
                    text = effect.appearanceParams.text,
                    textActionsViewState = textHelper.calculateTextActionsViewState(effect)
                )
            )
            textHelper.updateCurrentEditorTextViewState(effect)
        }
    }

    /**
     * Processing is allowed only when all of these hold: the license allows closed captions, no
     * range has picture-in-picture applied, the core validation returns AVAILABLE, and the
     * auto-cut flag on the timeline is not set.
     */
    private fun prepareCaptionsProcessingInternal(videos: List<VideoRecordRange>): Boolean {
        val validation = captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(videos)
        val captionsAvailableFromCore =
            validation == CaptionProcessingValidationType.AVAILABLE
        val supportsCaptions = FenriroLicenseManager.getLicense().supportsClosedCaptions &&
                !videos.any { range -> range.pipApplied } &&
                captionsAvailableFromCore &&
                !videoTimeline.isAutoCutFlagUserForClosedCaptionsProcessing

        SdkLogger.debug("CaptionsProcessor", "Supports captions processing = $supportsCaptions")
        // The work runs asynchronously, so a true result means processing was started, not that it
        // has finished.
        if (supportsCaptions) {
            viewModelScope.launch(EmptyCoroutineContext) {
                prepareCaptionsProcessing(videos)
            }
        } else {
            postEmptyEvent(captionsNotAvailableEvent)
        }

        return supportsCaptions
    }

    /**
     * Skips identical states. immediately uses setValue, which must run on the main thread;
     * otherwise postValue queues the change to be applied later from any thread.
     */
    internal fun setViewState(newState: ViewState, immediately: Boolean = true) {
        val actualViewState = viewState.value

        if (actualViewState != newState) {
            if (immediately) {
                viewState.value = newState
            } else {
                viewState.postValue(newState)
            }
        }
    }

    private fun splitCurrentVideoRange() {
        invokeForCurrentVideoRange { index -> splitVideo(index) }
    }

    /**
     * Splits at the current player position, falling back to 0 when no position is known. On
     * success the second part, at index + 1, becomes selected and playback pauses. The duration
     * and thumbnails are refreshed only when the split actually happened.
     */
    internal fun splitVideo(index: Int) {
        if (videoTimeline.split(playerPositionData.value ?: 0L, index)) {
            timelineSelectedRangeData.value = timelineVideoRecordRanges[index.inc()]
            pauseVideo()

            notifyDurationSum()
            invalidateTimelineThumbnails()
        }
    }

    /**
     * The caption check runs first, so it wins over the type checks that follow. A null effect or
     * any other type maps to Default.
     */
    private fun stateForTimedEffect(timedEffect: TimedEffect?): ViewState = when {
        timedEffect?.isCaptionEffect() == true -> ViewState.EditCaptions
        timedEffect is ObjectEffect.StickerEffect -> ViewState.AddSticker
        timedEffect is ObjectEffect.TextEffect -> ViewState.AddText
        timedEffect is EditorMusicEffect -> ViewState.EditAudio
        else -> ViewState.Default
    }

    /**
     * Only text, sticker and blur effects get a fresh creation timestamp through their data-class
     * copy. Any other effect returns null, and handleBoardActionEffect then ignores it.
     */
    private fun updateEffectWithNewTimestamp(effect: ObjectEffect): ObjectEffect? {
        val timestamp = System.currentTimeMillis()

        return when (effect) {
            is ObjectEffect.TextEffect ->
                effect.copy(creationTimestampMs = timestamp)
            is ObjectEffect.StickerEffect ->
                effect.copy(creationTimestampMs = timestamp)
            is ObjectEffect.BlurEffect ->
                effect.copy(creationTimestampMs = timestamp)
            else -> null
        }
    }

    /**
     * The selection is replaced by the updated range when they share a mediaId, so actions keep
     * working on the current copy of the range.
     */
    private fun updateVideoRecordRange(index: Int, updated: VideoRecordRange) {
        SdkLogger.debug(logTag, "updateVideoRecordRange = $index")

        videoTimeline.update(index, updated)

        if (timelineSelectedRangeData.value?.mediaId == updated.mediaId) {
            timelineSelectedRangeData.value = updated
        }
    }

    /* Interactions with UI */

    fun addVideoRanges(ranges: List<VideoRecordRange>) {
        // A non-empty list clears any effect selection, enters range editing and selects the first
        // new range. The list is inserted even when empty.
        SdkLogger.debug(logTag, "addVideoRanges")

        if (ranges.isNotEmpty()) {
            timelineManager.removeEffectSelection()
            viewState.value = ViewState.EditVideoRanges
            timelineSelectedRangeData.value = ranges.first()
        }

        val position = playerPositionData.value ?: 0L
        // The window is the index of the range under the playhead, based on the ranges last given
        // to durationHelper through timelineVideoData. New ranges are inserted at that index.
        val timeBundle = durationHelper.getTimeBundleFromTotalPosition(position.toInt())

        // timelineManager gets the record list before addAll changes it, so it can place effects
        // relative to the existing records.
        timelineManager.addRecords(
            currentRecords = videoTimeline.videoRecords,
            selectedIndex = timeBundle.window,
            newRecords = ranges
        )

        videoTimeline.addAll(timeBundle.window, ranges)
        notifyDurationSum()
        invalidateTimelineThumbnails()
    }

    /**
     * Allows a new effect only when more than 500 ms of timeline remain after the playhead.
     * Example: a total of 10000 at position 9600 leaves 400, so the result is false.
     */
    fun canAddEffect(): Boolean {
        val timelineDuration = videoTimeline.calculateTotalDuration()
        val module = 500L
        val position = videoPlayerHelper.playerPositionFlow.value
        return timelineDuration - position > module
    }

    /**
     * When the selection is accepted, the range selection is cleared and the panel matching the
     * effect type is shown. Otherwise the whole view state is reset.
     */
    fun changeEffectSelection(effect: TimedEffect?) {
        val selected = timelineManager.changeEffectSelection(effect)
        SdkLogger.debug(logTag, "changeEffectSelection selected = $selected, e = $effect")

        if (timelineManager.changeEffectSelection(effect)) {
            timelineSelectedRangeData.value = null
            setViewState(stateForTimedEffect(effect))
        } else {
            resetViewState()
        }
    }

    fun changeTextAlign(align: TextOnVideoAlignment) {
        textHelper.changeTextAlign(align)
    }

    fun changeTextFillBackground(isTextFillBackground: Boolean) {
        textHelper.changeTextFillBackground(isTextFillBackground)
    }

    /**
     * Clears effects and ranges and restores the original video volume to 1.0. It does not touch
     * the player or the thumbnails.
     */
    fun clearEffects() {
        SdkLogger.debug(logTag, "clearEffects")
        timelineManager.clear()
        effectsRepository.originalVideoVolume = 1.0F
        videoTimeline.clear()
    }

    fun clearSurface(holder: SurfaceHolder) {
        videoPlayerHelper.clearSurface(holder)
    }

    fun containsCaptions(): Boolean = timelineManager.containsCaptions()

    /**
     * Reports a change if any of the effects, the ranges or the video volume differ from their
     * prepared state.
     */
    fun containsChanges(): Boolean {
        val effectsChanged = timelineManager.hasChanges()
        val timelineChanged = videoTimeline.containsChanges()
        val videoVolumeChanged = effectsRepository.videoVolumeHasChanged()
        SdkLogger.debug(
            logTag,
            "containsChanges: effects = $effectsChanged,  video = $timelineChanged, volume = $videoVolumeChanged"
        )
        return effectsChanged || timelineChanged || videoVolumeChanged
    }

    /**
     * The gallery may return only as many items as slots remain. Example: a limit of 10 with 7
     * ranges gives maxCount 3. Before timelineVideoData has a value, the whole limit is offered.
     */
    fun createMediaRequestContentBundle(): Bundle {
        val available = editorConfig.maxMediaSources - (timelineVideoData.value?.ranges?.size ?: 0)
        val supportedMedia = buildList {
            if (editorConfig.gallerySupportsVideo) {
                add(MediaType.Video)
            }
            if (editorConfig.gallerySupportsImage) {
                add(MediaType.Image)
            }
        }

        return ProvideMediaContentContract.createBundle(
            mode = OpenGalleryMode.ADD_TO_VIDEO_EDITING,
            types = supportedMedia,
            maxCount = available,
            supportedFormats = SupportedMediaResourceType.VIDEO.supportedFormats
        )
    }

    /**
     * Records whether the picked track will replace the selected one, which handleTrack reads
     * later. The total duration falls back to 500 when no duration status has been computed yet.
     */
    fun createRequestTrackBundle(replaceTrack: Boolean): Bundle {
        SdkLogger.debug(logTag, "createRequestTrackBundle, replace = $replaceTrack")
        inReplaceState = replaceTrack

        return ProvideTrackContract.createBundle(
            TrackType.TRACK,
            null,
            500L,
            durationStatusData.value?.valueMs ?: 500L,
            !replaceTrack,
            playerPositionData.value ?: 0L
        )
    }

    /**
     * resetViewState afterwards clears both the panel and any range selection.
     */
    fun deleteAllCaptions() {
        SdkLogger.debug(logTag, "deleteAllCaptions")
        timelineManager.deleteAllCaptions()
        resetViewState()
    }

    fun deleteSelectedCaption() {
        SdkLogger.debug(logTag, "deleteSelectedCaption")
        deleteSelectedEffect()
        resetViewState()
    }

    fun getMaxVisibleTimelineCount() = TIMELINE_COUNT

    val timelineCount: Int
        get() = timelineManager.timelineCount

    val viewStateValue: ViewState?
        get() = viewState.value

    val isViewStateDefault: Boolean
        get() = viewState.value == ViewState.Default

    /**
     * Keeps only ObjectEffect instances, and the set drops duplicates by equality.
     */
    fun getObjectEffectsFromTimeEffectsList(effects: List<TimedEffect>): Set<ObjectEffect> =
        effects.filterIsInstance<ObjectEffect>()
            .toSet()

    /**
     * Recomputed on each read from the optimal editor resolution, fitted to a fixed 9:16 aspect
     * ratio.
     */
    val preferredVideoSize: Size
        get() = mediaSizeResolver.resolveSize(
            resolution = mediaResolutionProvider.provideOptimalEditorVideoSize(),
            aspectRatio = EditorAspectSettings._9_16.aspectRatio
        )

    /**
     * A null effect means the board deselected, so the selection is removed. Otherwise the effect
     * is re-stamped, written back to the timeline and selected.
     */
    fun handleBoardActionEffect(effect: ObjectEffect?) {
        SdkLogger.debug(logTag, "handleBoardActionEffect = $effect")

        if (effect == null) {
            removeEffectSelection()
        } else {
            updateEffectWithNewTimestamp(effect)?.also { updated ->
                timelineManager.updateEffect(updated)
                selectEffect(updated)
            }
        }
    }

    fun handleDoneTextButton(
        editTextInputText: AutoSizeEditText,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float
    ) {
        // The text is sized against the preferred 9:16 video size, not the size of the on-screen
        // view.
        textHelper.addOrUpdateTextEffect(
            editTextInputText,
            textBackgroundPadding,
            textBackgroundRadius,
            preferredVideoSize
        )
    }

    /**
     * Playback pauses for every action except volume editing, so the sound can still be heard
     * while the volume is adjusted. Actions without a branch below are ignored.
     */
    fun handleEffectAction(action: ActionItem) {
        SdkLogger.debug(logTag, "handleEffectAction = $action")
        if (
            action !is TrimmerAction.EditVolume &&
            action !is MusicAction.EditVolume
        ) {
            pauseVideo()
        }

        when (action) {
            is StickerEffectAction.Delete -> deleteSelectedEffect()
            is TextEffectAction.Add -> onAddText()
            is TextEffectAction.Edit -> onEditText()
            is TextEffectAction.Delete -> deleteSelectedEffect()
            is TrimmerAction.Split -> splitCurrentVideoRange()
            is TrimmerAction.Delete -> deleteCurrentVideoRange()
            is MusicAction.Delete -> deleteSelectedEffect()
            else -> {}
        }
    }

    /**
     * Every effect type pauses playback, but only EDIT changes the panel. It also selects the
     * range under the playhead.
     */
    fun handleEffectType(type: EffectType) {
        SdkLogger.debug(logTag, "handleEffectType = $type")
        pauseVideo()

        when (type) {
            EffectType.EDIT -> {
                viewState.value = ViewState.EditVideoRanges
                highlightEditableVideo()
            }
            else -> {}
        }
    }

    fun handleStickerEffect(params: StickerEffectCreationParams, replace: Boolean) {
        // The sticker is added asynchronously, so effectsData updates after this method returns.
        viewModelScope.launch(EmptyCoroutineContext) {
            timelineManager.addStickerEffect(params)
        }
    }

    /**
     * With no selected effect in replace mode, both the start and the duration fall back to 0.
     */
    fun handleTrack(track: TrackData) {
        SdkLogger.debug(logTag, "handleTrack = $inReplaceState, track = $track")

        if (inReplaceState) {
            // Start and duration are read before deleteSelectedEffect, which removes the selected
            // effect these values come from.
            val selected = timelineManager.selectedEffectData.value
            val startMs = selected?.startOnTimelineMs ?: 0L
            val duration = selected?.effectDurationMs ?: 0L
            deleteSelectedEffect()

            // The new track is cut to the old effect's length and placed at its start. Example: an
            // effect at 4000 lasting 6000 becomes the track trimmed to 0–6000 placed at 4000.
            handleTrackInternal(
                track.copy(fromMs = 0L, toMs = duration),
                startPositionMs = startMs
            )
        } else {
            handleTrackInternal(
                track,
                startPositionMs = playerPositionData.value ?: 0L
            )
        }
    }

    /**
     * Toggles recording. Stopping pushes the current music effects, which now include the
     * recording, to the player and resets the view state.
     */
    fun handleVoiceRecordingClick() {
        if (voiceRecorderHelper.isRecording.value == true) {
            voiceRecorderHelper.stopVoiceRecording(viewModelScope, playerPositionData)
            updateSoundEffects()
            resetViewState()
        } else {
            voiceRecorderHelper.startVoiceRecording(
                viewModelScope,
                playerPositionData,
                durationStatusData.value?.valueMs ?: 0L
            )
        }
    }

    /**
     * A null volume is ignored. The user value is converted to the system scale, then applied
     * either to the original video audio or to the selected music effect. If video is false and no
     * music effect is selected, nothing changes.
     */
    fun handleVolume(volume: Int?, video: Boolean) {
        SdkLogger.debug(logTag, "Handle volume = $volume, video = $video")
        volume?.also { v ->
            val systemVolume = v.asSystemAudioVolume()
            if (video) {
                videoPlayerHelper.setVideoVolume(systemVolume)
                effectsRepository.originalVideoVolume = systemVolume
            } else {
                selectedAudioTrack?.also { selected ->
                    val updated = selected.copy(volume = systemVolume)
                    timelineManager.updateEffect(updated)
                    videoPlayerHelper.updateMusicEffect(updated)
                }
            }
        }
    }

    fun onAddCaptions(restart: Boolean) {
        SdkLogger.debug(logTag, "onAddCaptions, restart = $restart")
        // Restarting removes every existing caption before the add-captions panel opens.
        if (restart) deleteAllCaptions()
        viewState.value = ViewState.AddCaptions
    }

    fun onAddText() {
        SdkLogger.debug(logTag, "onAddText")
        // Clearing previousTextEffect makes the next done action work on a new text rather than
        // the one last edited.
        textHelper.previousTextEffect = null
        textHelper.setDefaultTextStyle()
        viewState.value = ViewState.EditText(
            textToEdit = TextHelper.TextToEdit(
                text = "",
                textActionsViewState = TextHelper.TextActionsViewState(
                    TextOnVideoAlignment.DEFAULT,
                    true,
                    0,
                    0
                )
            )
        )
    }

    /**
     * Only the video case returns to range editing and reselects the range under the playhead. For
     * music the state is left unchanged.
     */
    fun onCloseEditVolume(video: Boolean) {
        SdkLogger.debug(logTag, "onCloseEditVolume video = $video")
        if (video) {
            viewState.value = ViewState.EditVideoRanges
            highlightEditableVideo()
        }
    }

    /**
     * The timeline must be prepared first, because notifyDurationSum and the player preparation
     * both read its records.
     */
    fun onCreate(videoRanges: List<VideoRecordRange>, surfaceHolder: SurfaceHolder) {
        SdkLogger.debug(logTag, "onCreate")
        videoTimeline.prepare(records = videoRanges)
        timelineManager.prepare(durationHelper)
        notifyDurationSum()
        effectsRepository.prepare()
        videoPlayerHelper.prepare(surfaceHolder, timelineVideoRecordRanges)
    }

    fun onEditCaptions() {
        SdkLogger.debug(logTag, "onEditCaptions")
        viewState.value = ViewState.EditCaptions
    }

    fun onOpenAddText() {
        SdkLogger.debug(logTag, "onOpenAddText")
        viewState.value = ViewState.AddText
    }

    fun onPrepareExport(
        inPreview: Boolean,
        onActionNext: (inPreview: Boolean, draft: Draft?) -> Unit
    ) {
        SdkLogger.debug(logTag, "onPrepareExport. Preview = $inPreview")

        // Ranges come from timelineVideoData, or an empty list if it has no value yet. Drafts are
        // never saved from here.
        exportHelper.prepareForExport(
            viewModelScope,
            inPreview,
            VideoRangeList(timelineVideoData.value?.ranges ?: emptyList()),
            saveDrafts = false,
            onActionNext = onActionNext,
            extras = v2Extras
        )
    }

    fun onTimelineActionStarted() {
        SdkLogger.debug(logTag, "onTimelineActionStarted")
        pauseVideo()
    }

    fun onVideoRangeClicked(range: VideoRecordRange?) {
        // Tapping the already selected range deselects it. Tapping another range removes any
        // effect selection and enters range editing. A null range with nothing selected also takes
        // the first branch, since both mediaIds are null. The assignment happens after the branch
        // runs, so it overrides the clear done inside resetViewState.
        timelineSelectedRangeData.value = if (range?.mediaId == timelineSelectedRangeData.value?.mediaId) {
            resetViewState()
            null
        } else {
            removeEffectSelection()
            viewState.value = ViewState.EditVideoRanges
            range
        }

        // Re-checking the position right away can drop a range that was just selected if it lies
        // far from the playhead.
        handlePlayerPosition(
            playerPositionData.value ?: 0L
        )

        pauseVideo()
    }

    fun pauseVideo() {
        SdkLogger.debug(logTag, "pause video")
        videoPlayerHelper.playVideo(false)
    }

    /**
     * Checks captions against the current ranges. The result only tells whether processing was
     * started.
     */
    fun prepareCaptionsProcessing(): Boolean {
        return prepareCaptionsProcessingInternal(
            videos = videoTimeline.videoRecords
        )
    }

    /**
     * For video the parameters come from the provider. For a selected music effect its volume is
     * converted back to the user scale. With nothing selected, zero values are returned. The range
     * selection is cleared here, and onCloseEditVolume restores it for video.
     */
    fun prepareEditVolume(isVideo: Boolean): AdvancedAudioVolumeParams {
        SdkLogger.debug(logTag, "openVideoVolume")

        val params = if (isVideo) {
            advancedAudioVolumeParamsProvider.provide(videoTimeline.videoRecords)
        } else {
            selectedAudioTrack?.let { track ->
                AdvancedAudioVolumeParams(
                    originalVolume = track.volume.asUserAudioVolume(),
                    originalAvailable = true,
                    additionalVolume = 0,
                    additionalAvailable = false
                )
            } ?: AdvancedAudioVolumeParams(0, false, 0, false)
        }

        clearTimelineSelectedRangeData()
        viewState.value = ViewState.EditVolume
        return params
    }

    fun prepareVoiceRecord() {
        viewState.value = ViewState.RecordVoice
    }

    /**
     * Uses a fixed aspect when the provider gives one; for ByVideo it uses the default aspect from
     * aspectsProvider.
     */
    fun provideThumbAspect(): Float {
        val aspect = when (val aspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> {
                aspect.aspectRatio.aspect
            }
            is ThumbAspect.ByVideo -> {
                aspectsProvider.provide().default.aspectRatio.aspect
            }
        }

        return aspect.toFloat()
    }

    /**
     * Stops thumbnail work, releases the player and clears the ranges. The timeline needs onCreate
     * again before it can be used.
     */
    fun releaseResources() {
        SdkLogger.debug(logTag, "releaseResources")
        thumbsHelper.stopVideoThumbsThread()
        videoPlayerHelper.releasePlayer()
        videoTimeline.clear()
    }

    /**
     * Resetting first also clears any range selection, so no selection of either kind remains.
     */
    fun removeEffectSelection() {
        SdkLogger.debug(logTag, "removeEffectSelection")
        resetViewState()
        timelineManager.removeEffectSelection()
    }

    fun requestSoundWave(blocksNumber: Int) {
        SdkLogger.debug(logTag, "requestSoundWave")
        viewModelScope.launch {
            adjustTrackHelper.getAdjustSoundWave(blocksNumber)
        }
    }

    fun resetTrackReplaceState() {
        SdkLogger.debug(logTag, "resetTrackReplaceState")
        inReplaceState = false
    }

    /**
     * Any recording in progress is reset together with the view state.
     */
    fun resetViewState() {
        SdkLogger.debug(logTag, "resetViewState")
        setViewState(ViewState.Default)
        clearTimelineSelectedRangeData()
        if (isVoiceRecording.value == true) {
            voiceRecorderHelper.resetVoiceRecording()
        }
    }

    /**
     * Writes back the music effect stored by storeAdjustableEffect. Nothing happens when none is
     * stored.
     */
    fun restoreAdjustableEffect() {
        adjustTrackHelper.adjustableMusicEffect?.let(::updateEffect)
    }

    fun selectEffect(effect: ObjectEffect) {
        SdkLogger.debug(logTag, "selectEffect = $effect")
        setViewState(stateForTimedEffect(effect))
        timelineManager.selectEffect(effect)
    }

    fun selectTextColor(color: Int) {
        textHelper.selectTextColor(color)
    }

    fun selectTypeface(typeface: TextOnVideoTypeface) {
        textHelper.selectTypeface(typeface)
    }

    /**
     * Also changes how far the playhead may move from the selected range before
     * handlePlayerPosition clears the selection.
     */
    fun setTimelineDuration(durationMs: Long) {
        SdkLogger.debug(logTag, "setTimelineDuration = $durationMs ms")
        timelineDurationMs = durationMs
    }

    fun setTimelinePosition(positionMs: Long, pauseVideo: Boolean) {
        videoPlayerHelper.setTimelinePosition(positionMs, pauseVideo)
    }

    fun setTimelineThumbParams(params: ThumbParams) {
        thumbsHelper.setTimelineThumbParams(
            recordRanges = timelineVideoRecordRanges,
            params = params,
            playerPosition = videoPlayerHelper.playerPositionFlow.value
        )
    }

    fun storeAdjustableEffect(musicEffect: EditorMusicEffect) {
        adjustTrackHelper.setAdjustableEffect(musicEffect)
    }

    fun togglePlay() {
        SdkLogger.debug(logTag, "toggle play")
        videoPlayerHelper.togglePlay()
    }

    fun updateEffect(effect: TimedEffect) {
        timelineManager.updateEffect(effect)
    }

    fun updateEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        timelineManager.updateEffectCoordinates(effect, coordinatesParams)
    }

    fun updateRange(range: VideoRecordRange) {
        SdkLogger.debug(logTag, "updateRange")
        // timelineManager sees the records before the update, then the range with the same mediaId
        // is replaced. The duration is refreshed even when no range matches.
        timelineManager.updateRecord(videoTimeline.videoRecords, range, 100L)
        val recordRanges = timelineVideoRecordRanges
        val index = recordRanges.indexOfFirst { it.mediaId == range.mediaId }
        if (index > -1) {
            updateVideoRecordRange(index, range)
        }
        notifyDurationSum()
    }

    fun updateSoundEffects() {
        // Nothing is sent to the player when effectsData has no value yet.
        val list = effectsData.value?.filterIsInstance<MusicEffect>() ?: return
        videoPlayerHelper.setMusicEffects(list)
    }

    /**
     * The object states override toString so that logs show their names. EditText is a data class,
     * so setViewState treats two EditText states with equal content as the same state.
     */
    sealed class ViewState {
        object AddCaptions : ViewState() {
            override fun toString(): String = "AddCaptions"
        }

        object AddSticker : ViewState() {
            override fun toString(): String = "AddSticker"
        }

        object AddText : ViewState() {
            override fun toString(): String = "AddText"
        }

        object Default : ViewState() {
            override fun toString(): String = "Default"
        }

        object EditAudio : ViewState() {
            override fun toString(): String = "EditAudio"
        }

        object EditCaptions : ViewState() {
            override fun toString(): String = "EditCaptions"
        }

        data class EditText(val textToEdit: TextHelper.TextToEdit? = null) : ViewState()

        object EditVideoRanges : ViewState() {
            override fun toString(): String = "EditVideoRanges"
        }

        object EditVolume : ViewState() {
            override fun toString(): String = "EditVolume"
        }

        object RecordVoice : ViewState() {
            override fun toString(): String = "RecordVoice"
        }
    }
}

/**
 * Clears previous caption audio files and starts caption processing for the given videos.
 */
internal suspend fun VideoEditorV2ViewModel.prepareCaptionsProcessing(videos: List<VideoRecordRange>) {
    // Should wait until all audio files are removed
    clearPreviousCaptionsAudioAsync().await()

    SdkLogger.debug(logTag, "Prepare initial captions")
    // The caption language is read from sessionHelper at call time. The upload runs in
    // viewModelScope with the same videos that passed the availability check.
    captionsProcess.upload(
        viewModelScope,
        sessionHelper.deserializeCaptionsLanguage(),
        videos
    )
}
