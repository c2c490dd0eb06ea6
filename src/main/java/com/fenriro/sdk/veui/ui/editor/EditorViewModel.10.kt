package com.fenriro.sdk.veui.ui.editor

import android.view.SurfaceHolder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Editor screen state: player setup, effect preparation per effect type, draft handling on Next,
 * and the recommended and AutoCut sound flow.
 */
class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    internal var actionEffectsHelper: ActionEffectsHelper? = null

    internal var appliedRecommendedSound: EditorMusicEffect? = null

    private var audioPausedByUser = false

    private var clearDataJob: Job? = null

    private var closeDraftJob: Job? = null

    private var isPipApplied = false

    private var startOriginalVideoVolume = 0f

    internal var videoPlayer: VideoPlayer? = null

    internal lateinit var arEffectHandler: EditorAREffectHandler

    private lateinit var videoPlayerProvider: VideoPlayerProvider

    internal lateinit var effectsRepository: EffectsRepository

    private lateinit var draftConfig: DraftConfig

    private lateinit var playerScaleType: PlayerScaleType

    internal lateinit var autoCutMusicHelper: AutoCutMusicHelper

    private lateinit var currentVideoRecordRanges: List<VideoRecordRange>

    internal var effectsSerializationEnabled = false

    internal lateinit var isEffectRestorationInProgress: AtomicBoolean

    private lateinit var appliedEffectsStateData: MutableLiveData<AppliedEffectsState>

    private lateinit var editorPositionUpdateData: MutableLiveData<Int>

    private lateinit var editorTotalDurationData: MutableLiveData<Int>

    private lateinit var playState: MutableLiveData<PlayState>

    private lateinit var effectHistoryData: MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>

    private lateinit var actionEventData: MutableLiveData<Event<NotEnoughSpaceEvent>>

    private lateinit var lastColorEffect: ArEffect

    private lateinit var durationHelper: DurationHelper

    internal lateinit var _isRecommendedSoundControlsEnable: MutableLiveData<Boolean>

    private lateinit var isAudioPlayerPlaying: MutableLiveData<Boolean>

    private lateinit var videoPlayerCallback: VideoPlayer.Callback

    private lateinit var maskEffectsListener: VideoPlayer.MaskEffectsListener

    private lateinit var onEffectsChangedCallback: (Effects) -> Unit

    private lateinit var onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit

    private lateinit var _nextActionData: MutableLiveData<Event<EditorNextAction>>

    object NotEnoughSpaceEvent

    fun onAutoCutTrackSelected(autoCutTrackState: AutoCutTrackState) {
        SdkLogger.debug("AutoCut", "onAutoCutTrackSelected = $autoCutTrackState")
        when (autoCutTrackState.downloadingState) {
            is AutoCutDownloadState.Default -> {
                // The pause before the download is not a user action, so audioPausedByUser is
                // cleared after pauseAudio().
                pauseAudio()
                audioPausedByUser = false
                autoCutMusicHelper.downloadTrack(
                    this.viewModelScope,
                    autoCutTrackState.autoCutTrack.id,
                    autoCutTrackState.autoCutTrack.trackUrl
                )
            }
            is AutoCutDownloadState.Done -> {
                // If audio is already playing, the applied sound is reset to start 0 at full
                // volume and the track data is recalculated before the toggle.
                if (isAudioPlayerPlaying.value == true) {
                    appliedRecommendedSound = appliedRecommendedSound?.copy(startTime = 0, volume = 1f)
                    calculateAdjustTrackData()
                }
                toggleAudioPlayerPlay()
            }
            else -> Unit
        }
    }

    fun onBack() {
        // These handlers only drop the job references once the jobs finish; the jobs are not
        // cancelled here.
        clearDataJob?.invokeOnCompletion {
            clearDataJob = null
        }
        closeDraftJob?.invokeOnCompletion {
            closeDraftJob = null
        }

        stopVideoThumbsThread()
    }

    override fun onCleared() {
        // The AR handler is released before the base class clears, and the thumbs thread is
        // stopped afterwards.
        arEffectHandler.release()
        super.onCleared()
        stopVideoThumbsThread()
    }

    /**
     * Clears music effects, reports the applied effects and destroys captions.
     * */
    fun onDetach() {
        // Music effects are cleared on every detach, even while restoration skips the report
        // below.
        effectsRepository.setMusicEffects(emptyList())
        // Skipped while effects are being restored.
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColorEffect = effectsRepository.containsColorEffect(),
                    containsTimeEffect = effectsRepository.containsTimeEffect(),
                    containsVisualEffect = effectsRepository.containsVisualEffect(),
                    containsMaskEffect = effectsRepository.containsMaskEffect(),
                    videoAddedToTimeLine = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsTextEffect = effectsRepository.containsTextEffect(),
                    containsStickerEffect = effectsRepository.containsStickerEffect(),
                    containsInteractionEffect = containsInteractionEffect(),
                    containsBlurEffect = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutEffect = containsAutoCutEffects(),
                    containsAutoCaptionsEffect = canShowCaptions
                )
            )
        }

        destroyCaptions()
    }

    fun onNext(
        videoRanges: VideoRangeList,
        saveDrafts: Boolean,
        onActionNext: (Boolean, Draft) -> Unit
    ) {
        // Checked before any serialization. When space is short, only NotEnoughSpaceEvent is
        // emitted and no next action is sent.
        if (!hasEnoughSpaceForExport(videoRanges)) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }
        // Continues without a draft. prevDraftIsDeleted is passed through to NextCallback.
        val noDraftAction = { prevDraftIsDeleted: Boolean ->
            serializeAllEffects(
                NextCallback(
                    this,
                    videoRanges,
                    onActionNext,
                    prevDraftIsDeleted
                )
            )
        }
        // Saves or updates the draft, then continues through SaveAndNextCallback.
        val updateDraft = { prevDraftIsDeleted: Boolean ->
            serializeAllEffects(
                SaveAndNextCallback(
                    this,
                    videoRanges,
                    onActionNext,
                    prevDraftIsDeleted
                )
            )
        }
        if (saveDrafts) {
            when (val draftConfig = draftConfig) {
                DraftConfig.ENABLED_ASK_TO_SAVE,
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT -> {
                    // Asks to update when the current draft should be updated, otherwise asks to
                    // save a new one.
                    val dialogAction = if (shouldUpdateCurrentDraft()) {
                        DraftAlertType.UPDATE
                    } else {
                        DraftAlertType.SAVE
                    }
                    // Confirming the dialog runs updateDraft. Dismissing it falls back to
                    // noDraftAction, so Next still proceeds without a draft.
                    _nextActionData.value = Event(
                        EditorNextAction.ShowDialog(
                            dialogAction,
                            ShowDialogCallback(updateDraft, draftConfig),
                            ShowDialogDismissCallback(noDraftAction)
                        )
                    )
                }
                DraftConfig.ENABLED_SAVE_BY_DEFAULT -> {
                    _nextActionData.value = Event(
                        EditorNextAction.DoActionNext(
                            SaveByDefaultCallback(updateDraft)
                        )
                    )
                }
                DraftConfig.DISABLED -> {
                    _nextActionData.value = Event(
                        EditorNextAction.DoActionNext(
                            DisabledDraftCallback(noDraftAction)
                        )
                    )
                }
            }
        } else {
            // Without saveDrafts, draftConfig is ignored and the no-draft path is always taken.
            _nextActionData.value = Event(
                EditorNextAction.DoActionNext(
                    NoSaveCallback(noDraftAction)
                )
            )
        }
    }

    /**
     * Set surface view and video ranges for video playback.
     * Setup callback to handle video player events.
     * */
    fun onOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        // Ranges and the PiP flag are stored before the player is touched, so they are set even
        // when the player is not prepared.
        currentVideoRecordRanges = videoRanges
        isPipApplied = videoRanges.isPipApplied()
        SdkLogger.debug("EditorViewModel", "Open editor : $videoRanges")

        effectsRepository.prepare()

        prepareInitialCaptions(videoRanges)

        // videoPlayer is assigned even when the player is not prepared. In that case nothing is
        // configured and only a warning is logged.
        videoPlayerProvider.getInstance(preferredVideoSize).also { player ->
            videoPlayer = player
            if (player.isPrepared()) {
                // The synced ranges, not the passed ones, feed the player, durationHelper and the
                // total duration. onReOpen passes its ranges unchanged.
                val actualVideoRanges = syncVideoRangesAndVolume(videoRanges)
                player.enableObjectEffects(false)
                player.setScaleType(playerScaleType)
                player.setCallback(videoPlayerCallback)
                player.setSurfaceHolder(surfaceHolder)
                // Playback always restarts from position 0.
                player.setVideoRanges(actualVideoRanges, 0)
                player.effects = effectsRepository.getEffects()
                player.musicEffects = effectsRepository.getMusicEffects().toList()
                player.setMaskEffectsListener(maskEffectsListener)
                // Callbacks are registered after the player already has the current effects, so
                // only later changes arrive through them.
                effectsRepository.addEffectsCallback(onEffectsChangedCallback)
                effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
                durationHelper.setVideoRanges(actualVideoRanges)
                // The total duration is stored as Int for the LiveData.
                editorTotalDurationData.value = actualVideoRanges.calculateDuration().toInt()
            } else {
                SdkLogger.warning("EditorViewModel", "Player error: Player is not prepared")
            }
        }
    }

    /**
     * Restores the state of the current VideoPlayer instance.
     * */
    fun onReOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        videoPlayerProvider.getInstance(preferredVideoSize).also { player ->
            videoPlayer = player
            if (player.isPrepared()) {
                player.enableObjectEffects(false)
                player.setScaleType(playerScaleType)
                player.setCallback(videoPlayerCallback)
                player.setSurfaceHolder(surfaceHolder)
                player.setVideoRanges(videoRanges, 0)
                player.effects = effectsRepository.getEffects()
                player.musicEffects = effectsRepository.getMusicEffects().toList()
                player.setMaskEffectsListener(maskEffectsListener)
                effectsRepository.addEffectsCallback(onEffectsChangedCallback)
                effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
            } else {
                SdkLogger.warning("EditorViewModel", "Player error: Player is not prepared")
            }
        }
    }

    /**
     * Enables effects serialization and starts the editor in a coroutine.
     * */
    fun onStart(restartPlayback: Boolean, needRestoreEffects: Boolean) {
        SdkLogger.debug("EditorViewModel", "onStart, needRestoreEffects = $needRestoreEffects")
        // Set before launching, so serialization is already enabled when OnStartCoroutine runs.
        effectsSerializationEnabled = true
        viewModelScope.launch(EmptyCoroutineContext, block = OnStartCoroutine(this, needRestoreEffects, restartPlayback))
    }

    fun onStop() {
        pauseVideoAndAudio()
    }

    fun pauseVideo() {
        videoPlayer?.pause()
        // The play state changes even when there is no player.
        playState.value = PlayState.PAUSED
    }

    fun playVideo() {
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
    }

    fun prepareEditorEffects(effectTypeId: Int) {
        when (effectTypeId) {
            // Remembers the last LUT effect, then drops the helper and resets the effect history
            // to an empty stack.
            1000 -> {
                lastColorEffect = arEffectHandler.lastLutEffect
                // Reset the effects helper
                actionEffectsHelper = null
                // Clear effect event history
                effectHistoryData.value = Stack()
            }

            1001 -> {
                // Each of these cases loads previous effects for its paired type, checks the
                // applied effects of that type, then rewinds.
                loadPreviousEffects(effectTypeId, 4)
                checkForAppliedEffectsOfType(4)
                rewindPlayer()
            }

            2001 -> {
                loadPreviousEffects(effectTypeId, 1)
                checkForAppliedEffectsOfType(1)
                rewindPlayer()
            }

            2002 -> {
                loadPreviousEffects(effectTypeId, 3)
                checkForAppliedEffectsOfType(3)
                rewindPlayer()
            }
            2005 -> {
                // Order matters here: the original volume is captured and the video restarted
                // before the recommended sound is picked and the player's music is cleared.
                _isRecommendedSoundControlsEnable.postValue(true)
                collectDownloadingState()
                startOriginalVideoVolume = effectsRepository.originalVideoVolume
                restartVideo()
                // The sound is null when there are no music effects or when the first one is not
                // an EditorMusicEffect.
                appliedRecommendedSound = effectsRepository.getMusicEffects().firstOrNull() as? EditorMusicEffect
                calculateAdjustTrackData()
                if (videoPlayer != null) {
                    // Music is removed from the player only; the repository keeps its music
                    // effects.
                    setMusicEffect(emptyList())
                }
                // prepareTracks() is not awaited, so playback below may start before the tracks
                // are ready.
                viewModelScope.launch {
                    autoCutMusicHelper.prepareTracks()
                }
                playRecommendedSoundFromCurrentPosition()
            }
            2006 -> {
                requestRecommendedSoundsVolume()
            }
        }
    }

    fun prepareStartEffect(): Boolean {
        // Returns false with no total duration. A missing position counts as 0. With a total of
        // 5000: position 4999 starts the effect, position 5000 does not.
        val totalDuration = editorTotalDurationData.value ?: return false
        return if (totalDuration > (editorPositionUpdateData.value ?: 0)) {
            playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
            true
        } else {
            false
        }
    }

    /**
     * Provides video ranges which depending on state can be [source] or AutoCut edited video ranges
     */
    fun provideVideoRanges(source: VideoRangeList): VideoRangeList {
        var result = source
        // AutoCut ranges, when present, replace the source ranges completely.
        val videoRangeList = provideAutoCutVideoRanges()
        if (videoRangeList == null) {
            SdkLogger.debug("EditorViewModel", "Use source video ranges for editing")
        } else {
            SdkLogger.debug("EditorViewModel", "Use autocut video ranges for editing")
            result = videoRangeList
        }
        return result
    }
}
