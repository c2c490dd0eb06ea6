package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.deepCopy
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.CheckableColorsHolder

class EditorViewModel(
    private val context: Context,
    private val editorEffects: EditorEffects,
    private val arEffectHandler: EditorAREffectHandler,
    private val sessionHelper: EditorSessionHelper,
    private val captionsProcess: CaptionsProcess<VideoRecordRange>,
    private val effectsRepository: EffectsRepository,
    private val audioPlayer: AudioPlayer,
    private val durationHelper: DurationHelper
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {
    // Effects are loaded lazily on first access
    internal val visualEffectsAsync: Deferred<List<Effect>> by lazy {
        // The coroutine starts only on the first await, and later awaits reuse its result. It is
        // cancelled with viewModelScope.
        viewModelScope.async(start = CoroutineStart.LAZY, block = ::fetchEffectProviders)
    }
    internal val timeEffectsAsync: Deferred<List<Effect>> by lazy {
        viewModelScope.async(start = CoroutineStart.LAZY, block = ::fetchEffectProviders)
    }

    private val isEffectRestorationInProgress = AtomicBoolean(false)
    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()
    private val effectsAppliedData = MutableLiveData<Boolean>()
    private val effectsData = CheckableColorsHolder<EffectsData>()
    private val playState = MutableLiveData<PlayState>()
    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()
    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private val isAudioPlayerPlaying = MutableLiveData<Boolean>(false)
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private var draftWaitSavingJob: Job? = null
    private var isPipApplied: Boolean = false
    private var supportsCaptionsProcessing: Boolean = false

    private var actionEffectsHelper: ActionEffectsHelper? = null

    private fun pauseVideoAndAudio() {
        pauseVideo()
        pauseAudio()
    }

    private fun playRecommendedSoundAndSeekTo(seekToMs: Long) {
        appliedRecommendedSound?.let { track ->
            startPlayback(track, track.startOnSourceMs, durationHelper.totalDuration)
            audioPlayer.setVolume(track.volume)
            // The seek is relative to the track's start on the source, e.g. start 2000 ms and
            // seekToMs 500 gives 2500 ms.
            audioPlayer.seekTo(track.startOnSourceMs + seekToMs)
        }
    }

    private fun playRecommendedSoundFromCurrentPosition() {
        // With no sound applied this falls back to 0, and playback is skipped, but the video still
        // restarts.
        val trackStartPositionMs = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSound(
            trackStartPositionMs,
            durationHelper.totalDuration
        )
    }

    private fun playRecommendedSound(startTimeMs: Long, rangeMs: Long) {
        restartVideo()
        appliedRecommendedSound?.let { track ->
            startPlayback(track, startTimeMs, rangeMs)
            audioPlayer.setVolume(track.volume)
        }
    }

    internal fun pauseAudio() {
        audioPlayer.pause()
        // The player is reset after pausing, so the next playback starts from a fresh player
        // state.
        audioPlayer.reset()
        isAudioPlayerPlaying.postValue(false)
    }


    private fun notifyPlayState(state: PlayState) {
        playState.value = state
    }

    private fun notifyAppliedEffectStatesChanged() {
        // While restoration runs, changes are dropped rather than queued. A later call is needed
        // after the flag clears for observers to see the final state.
        if (isEffectRestorationInProgress.get()) {
            return
        }
        val isApplyColorFilter = effectsRepository.containsColorEffect()
        val isApplyVisualEffect = effectsRepository.containsVisualEffect()
        val isApplyTimeEffect = effectsRepository.containsTimeEffect()
        val isApplyMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()
        val isApplyText = effectsRepository.containsTextEffect()
        val isApplySticker = effectsRepository.containsStickerEffect()
        val isApplyInteraction = containsInteractionEffect()
        val isApplyMask = effectsRepository.containsMaskEffect()
        val isApplyBlur = effectsRepository.containsBlurEffect()
        // Auto-cut takes precedence, so captions count as applied only when no auto-cut effects
        // exist.
        val isApplyCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
        val isApplyAutoCut = containsAutoCutEffects()
        val canShowCaptions = canShowCaptions

        // postValue allows calls from any thread. Several posts before the main thread runs
        // deliver only the last one.
        appliedEffectsStateData.postValue(
            AppliedEffectsState(
                isApplyColorFilter,
                isApplyTimeEffect,
                isApplyVisualEffect,
                isApplyMask,
                isApplyMusic,
                isApplyText,
                isApplySticker,
                isApplyInteraction,
                isApplyBlur,
                isApplyCaptions,
                isApplyAutoCut,
                canShowCaptions
            )
        )
    }

    private fun notifyAppliedEffectsChanged() {
        // setValue requires the main thread. With no helper the value is false.
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
    }

    internal suspend fun mapAutoCutMusicResult(autoCutMusicResultList: List<AutoCutTrack>): List<AutoCutTrackState> {
        return if (effectsRepository.musicEffects.isEmpty()) {
            autoCutMusicResultList.map {
                AutoCutTrackState(
                    state = AutoCutDownloadState.Default,
                    selected = false,
                    autoCutTrack = it
                )
            }
        } else {
            // Only the first music effect is compared. A track is selected when its id equals that
            // effect's UUID string.
            val musicEffect = effectsRepository.musicEffects.first()
            autoCutMusicResultList.map {
                val isSelected = it.id == musicEffect.uuid.uuid.toString()
                val state = if (isSelected) {
                    AutoCutDownloadState.Done
                } else {
                    AutoCutDownloadState.Default
                }

                AutoCutTrackState(
                    state = state,
                    selected = isSelected,
                    autoCutTrack = it
                ).also {
                    if (isSelected) {
                        // map is inline, so this suspending switch to Main runs once per selected
                        // track.
                        withContext(Dispatchers.Main) {
                            notifyAppliedEffectStatesChanged()
                        }
                    }
                }
            }
        }
    }

    private fun loadEffects(effectTypeId: Int) {
        // An empty, not-loaded state is emitted first so observers can show loading before the
        // await completes.
        effectsData.value = EffectsData(emptyList(), false)
        viewModelScope.launch {
            val availableEffects = when (effectTypeId) {
                // Unknown ids still finish as loaded, with an empty list.
                2001 -> visualEffectsAsync.await()
                2002 -> timeEffectsAsync.await()
                else -> emptyList()
            }
            effectsData.value = EffectsData(availableEffects, true)
        }
    }

    private fun loadPreviousEffects(effectTypeId: Int, drawTypeId: Int) {
        // The helper must exist before history is published, since it holds the current effects
        // for this type.
        actionEffectsHelper = ActionEffectsHelper(getCurrentEffectsByType(effectTypeId), drawTypeId)
        loadEffects(effectTypeId)
        // A deep copy is published so edits made through the observer cannot alter the stored
        // stack.
        effectHistoryData.value = getEffectsHistory(effectTypeId)
    }

    private fun getEffectProvider(effectInfo: SerializableTimedEffectParams): EffectProvider<EffectDrawable>? {
        return when (effectInfo.type) {
            1 -> {
                editorEffects.visual.find {
                    // Each candidate is instantiated through provide() just to read its simple
                    // class name. The first match wins if two drawables share a name.
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }
            }

            8 -> {
                editorEffects.transitions.find {
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }
            }

            3 -> {
                editorEffects.time.find {
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }
            }

            4 -> {
                // Returns null when arMasksData holds no value yet. The wrapper builds a new
                // MaskDrawable on every provide().
                arEffectHandler.arMasksData.value?.find {
                    it.effectUri.toString() == effectInfo.additionalInfo
                }?.let { effect ->
                    object : EffectProvider<EffectDrawable> {
                        override fun provide(): EffectDrawable = MaskDrawable(effect)
                    }
                }
            }

            else -> null
        }
    }

    private fun getEffectProviderAutoCut(effectInfo: SerializableTimedEffectParams): EffectProvider<EffectDrawable>? {
        return when (effectInfo.type) {
            1 -> {
                editorEffects.autoCutVisual.find {
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }
            }

            8 -> {
                editorEffects.autoCutTransitions.find {
                    it.provide().javaClass.simpleName == effectInfo.drawableClassName
                }
            }

            else -> {
                null
            }
        }
    }

    /**
     * Returns a deep copy of the effects history for the given effect type
     */
    private fun getEffectsHistory(effectTypeId: Int): Stack<ArrayList<TimeLineEntryPosition>> {
        return when (effectTypeId) {
            2001 -> visualEffectsHistoryStack.deepCopy()
            2002 -> timeEffectsHistoryStack.deepCopy()
            1001 -> maskEffectsHistoryStack.deepCopy()
            else -> Stack()
        }
    }

    /** Returns the effects history stack for the given effect type */
    private fun getEffectsHistoryStack(type: Int): Stack<ArrayList<TimeLineEntryPosition>>? {
        // These keys are drawable types (1, 3, 4, 8), not the 2001/2002/1001 ids used by
        // getEffectsHistory. The live stacks are returned, not copies. Type 8 gets a fresh stack
        // on every call, so anything pushed onto it is lost.
        return when (type) {
            1 -> visualEffectsHistoryStack
            8 -> Stack()
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            else -> null
        }
    }

    internal fun handleLoadHiResStickerResult(effectUuid: ParcelUuid) {
        // The set is copied so LiveData receives a new instance. If the uuid is missing or not a
        // sticker, nothing is emitted.
        val stickerEffects = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        (findObjectEffectByUuid(effectUuid) as? ObjectEffect.StickerEffect)?.let {
            stickerEffects.replace(it.copy(isPrepared = true))
            objectsEffectsData.value = stickerEffects
        }
    }

    private fun loadHiResGif(effectUuid: ParcelUuid, sourceUri: Uri, url: String) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            // Work starts on IO but the result is applied on Main, because setting
            // objectsEffectsData requires the main thread.
            withContext(Dispatchers.Main) {
                handleLoadHiResStickerResult(effectUuid)
            }
        }
    }

    private fun prepareInitialCaptions(listOfVideoRecords: List<VideoRecordRange>) {
        val support = captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(
            listOfVideoRecords
        ) == CaptionProcessingValidationType.AVAILABLE
        // All four conditions must hold: licence support, no PiP, validation AVAILABLE, and the
        // auto-cut captions flag cleared.
        supportsCaptionsProcessing =
            FenriroLicenseManager.license.supportsClosedCaptions
                    && !isPipApplied
                    && support && !effectsRepository.isAutoCutFlagUserForClosedCaptionsProcessing()

        SdkLogger.debug(TAG_CAPTIONS_PROCESSOR, "Supports caption processing = $supportsCaptionsProcessing")
        if (supportsCaptionsProcessing) {
            viewModelScope.launch {
                updateInitialCaptions(listOfVideoRecords)
            }
        }
    }

    /**
     * Checks for enough space before export
     */
    private fun hasEnoughSpaceForExport(range: VideoRangeList): Boolean {
        // An empty range makes maxOf throw NoSuchElementException, so callers must pass at least
        // one record. The total sums playback durations, and the highest speed across all records
        // is passed alongside it.
        val totalDuration = range.data.fold(0L) { acc, rec -> acc + rec.providePlaybackDurationMs() }
        val maxPlaybackSpeed = range.data.maxOf { it.speed }
        return sessionHelper.hasEnoughSpace(totalDuration, maxPlaybackSpeed)
    }

    private inline fun EffectDrawable.ifMask(block: MaskDrawable.() -> Unit) {
        if (this is MaskDrawable) {
            this.block()
        }
    }

    private fun launchDraftSavingNotifyJob() {
        // Cancelling the previous job leaves only the latest notification running.
        draftWaitSavingJob?.cancel()
        draftWaitSavingJob = viewModelScope.launch {
            notifyDraftSaving()
        }
    }

    private companion object {
        const val TAG_CAPTIONS_PROCESSOR = "CaptionsProcessor"
    }
}
