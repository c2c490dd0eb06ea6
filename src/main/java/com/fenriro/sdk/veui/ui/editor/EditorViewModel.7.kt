package com.fenriro.sdk.veui.ui.editor

import android.net.Uri
import android.os.Bundle
import androidx.core.net.toFile
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.isEmpty
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.full.memberProperties
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.kc5

class EditorViewModel(
    private val arEffectHandler: EditorAREffectHandler,
    private val sessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    private val draftManager: DraftManager,
    private val sessionProvider: EditorSessionProvider,
    private val audioPlayer: AudioPlayer
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    val isAudioPlayerPlaying = MutableLiveData<Boolean>()
    private var startPlaybackMs: Long = 0
    private var endPlaybackMs: Long = 0
    private var audioPausedByUser = false

    private fun setMusicEffect(listOfMusicEffects: List<MusicEffect>) {
        videoPlayer?.setMusicEffects(listOfMusicEffects)
    }

    private fun startPlayback(track: EditorMusicEffect, fromMs: Long = 0, rangeMs: Long) {

        val uriToPlay = track.sourceUri
        audioPlayer.prepareTrack(uriToPlay)
        startPlaybackMs = fromMs
        // The loop end is start plus range. For example, fromMs 2000 and rangeMs 5000 loop
        // 2000..7000 ms.
        endPlaybackMs = (fromMs + rangeMs)
        audioPlayer.playRangeInLoop(startPlaybackMs, endPlaybackMs)
        // postValue lets this run off the main thread.
        isAudioPlayerPlaying.postValue(true)
    }

    private val _waitingState = kc5<WaitingState>()

    private val _waveBlocks = MutableLiveData<List<Float>>()

    private var draftWaitSavingJob: Job? = null
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

    val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()

    private var actionEffectsHelper: ActionEffectsHelper? = null

    val editorPositionUpdateData = MutableLiveData<Int>()

    val editorApplyingEffect = MutableLiveData<UUID>()

    val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()

    private var videoPlayer: VideoPlayer? = null

    private var effectsSerializationEnabled = true

    private fun toggleAudioPlayerPlay() {
        if (isAudioPlayerPlaying.value == true) {
            // The flag records that the user paused, which is separate from a pause made by the
            // code. Pausing the audio also restarts the video.
            audioPausedByUser = true
            pauseAudio()
            restartVideo()
        } else {
            audioPausedByUser = false
            playRecommendedSoundFromCurrentPosition()
        }
    }

    private val durationHelper = DurationHelper()

    /**
     * Order matters here. The copy becomes the origin with no parent, and the draft being edited
     * is then linked to that origin as its parent. The origin is made current first so that it is
     * stored before the edited draft replaces it as current. The returned value is the origin, not
     * the edited draft.
     */
    private fun saveCurrentDraft(extras: Bundle?): Draft {
        launchDraftSavingNotifyJob()
        val originDraft = draftManager.copy(extras = extras)
        draftManager.update(originDraft.copy(parent = null))
        val editedDraft = draftManager.current.value
        draftManager.update(editedDraft.copy(parent = originDraft))

        draftManager.setCurrentDraft(originDraft, extras = extras)
        sessionProvider.updateParentEffects(sessionHelper.sessionParamsFile)
        // If the preview uri is not a file uri, toFile throws and the preview is treated as empty.
        var isPreviewEmpty = true
        try {
            isPreviewEmpty = editedDraft.preview.uri.toFile().isEmpty()
        } catch (e: IllegalArgumentException) {
            // the preview uri is not a file uri
        }
        draftManager.setCurrentDraft(editedDraft, isPreviewEmpty, extras = extras)
        // The saving-notification job is cancelled only after both drafts are set, so the waiting
        // state is not replaced while saving is still going on.
        draftWaitSavingJob?.cancel()
        _waitingState.value = WaitingState.DraftSaved
        return originDraft
    }

    /**
     * This only acts when the edited draft has a parent. The link is dropped and the old origin is
     * deleted before a fresh origin is saved, so only one origin is kept. A draft with no parent
     * is returned unchanged.
     */
    private fun updateCurrentDraft(extras: Bundle?): Draft {
        val editedDraft = draftManager.current.value
        editedDraft.parent?.let { originDraft ->
            draftManager.update(editedDraft.copy(parent = null))
            draftManager.delete(originDraft)
            return saveCurrentDraft(extras)
        }
        return editedDraft
    }

    private fun shouldUpdateCurrentDraft(): Boolean {
        return draftManager.isCurrentDraftInEdit()
    }

    private fun serializeAllEffects(doAfterSerialization: () -> Unit = {}) {
        // When serialization is disabled, the callback is skipped as well.
        if (!effectsSerializationEnabled) return
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            doAfterSerialization()
        }
    }

    private fun serializeEffect(effect: ObjectEffect) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
        }
    }

    private fun setExportParams(videoRanges: VideoRangeList) {
        val musicEffects = effectsRepository.musicEffects.map { effect ->
            (effect as EditorMusicEffect).copy()
        }
        val originalVideoVolume = effectsRepository.originalVideoVolume
        val effects = effectsRepository.effects.deepCopy()
        exportParamsHolder.exportTaskParams = ExportTaskParams(
            videoRanges,
            effects,
            musicEffects,
            originalVideoVolume,
            null,
            preferredVideoSize,
            aspectRatio,
            mediaResolutionProvider.provideOptimalEditorVideoSize()
        )
    }

    /**
     * If no equalizer's filter graph matches, the track is rebuilt with no equalizer.
     */
    private fun List<SerializableMusicEffectParams>.toEditorMusicEffect(): List<EditorMusicEffect> =
        map { params ->
            // the equalizer is looked up by the filter graph stored with the track
            val equalizerEffect = editorEffects.equalizer
                .find { (it.provide() as EqualizerEffect).filterGraph == params.equalizerEffectFilter }
                ?.provide() as EqualizerEffect?
            EditorMusicEffect(
                params.uuid,
                params.sourceUri,
                params.effectDurationMs,
                params.startOnSourceMs,
                params.startOnTimelineMs,
                params.volume,
                params.timelineIndex,
                params.playUri,
                params.normalSpeedEffectDurationMs,
                equalizerEffect,
                params.fadeEffect,
                params.sourceTitle,
                params.sourceDurationMs,
                null,
                params.type,
                params.sourceArtist,
                params.initialUri,
                params.coverUrl,
                params.sourceTrackUrl,
                params.subtitle
            )
        }

    private fun updateCaptionsEffectCoordinates(
        originCoordinatesParams: ObjectEffectCoordinatesParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean
    ) {
        // The changes are made on a working copy, and the result is assigned once, so observers
        // get a single update. A null value counts as an empty set.
        val effectList = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        objectsEffectsData.value?.filter(ObjectEffect::isCaptionEffect)?.forEach {
            changeCoordinatesOfCaptionEffectAndSerialize(
                originCoordinatesParams,
                it as ObjectEffect.TextEffect,
                effectList,
                coordinatesParams,
                serializeChanges
            )
        }
        objectsEffectsData.value = effectList
    }

    fun applyInteractionEffect(interactionType: InteractionOnVideoType) {
        interactionOnVideoJustAdded.value = Event(interactionType)
    }

    fun calculateWaveBlocks(waveBlocksNumber: Int) {
        // Old blocks are cleared at once, so observers do not show stale waves while new ones are
        // made.
        _waveBlocks.value = emptyList()
        viewModelScope.launch(EmptyCoroutineContext) {
        }
    }

    private fun stopApplyingEffectInternal(effectUuid: UUID) {
        effectsRepository.findEffect(effectUuid)?.let { effect ->

            val currentEditEffectPosition = editorPositionUpdateData.value ?: 0
            // A missing position counts as 0, and a negative one is clamped to 0, so the effect
            // never ends before the timeline start.
            val safePosition = maxOf(currentEditEffectPosition, 0)
            val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(safePosition)
            effect.setEnd(endTimeBundle, safePosition)

            effectsRepository.updateEffect(effect)
        }

        // Speed effects are re-enabled and the applying state is cleared even when no effect with
        // this uuid is found.
        videoPlayer?.enableSpeedEffects(true)

        editorApplyingEffect.value = null
    }

    fun cancelAppliedEffects() {
        // Nothing is undone when there is no helper or when cancel yields null.
        val cancellation = actionEffectsHelper?.cancel() ?: return

        cancellation.forEach { undoableAction ->
            when (undoableAction.type) {
                // an applied effect is taken back
                10 -> {
                    effectsRepository.removeEffect(undoableAction.effect.uuid)
                    undoableAction.effect.ifMask { mask ->
                        arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                            "mask_canceled",
                            mask.name
                        )
                    }
                }

                // a removed effect is restored
                11 -> {
                    val uuid = undoableAction.effect.uuid
                    findEffectToRestore(uuid) { deletedEffect ->
                        effectsRepository.addEffect(deletedEffect)
                    }
                }
            }
        }
    }

    private fun rewindPlayer() {
        // The player seeks to the start before pausing, so the paused frame is the first one.
        videoPlayer?.seekTo(0, true)
        pauseVideo()
    }

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }

    // Uri properties are compared by their last path segment only
    private inline fun <reified T : SerializableEffectParams> sameAs(
        thisList: List<T>,
        effects: List<T>
    ): Boolean =
        thisList.size == effects.size &&
                thisList.zip(effects)
                    .all { (left, right) ->
                        with(T::class) {
                            // Every member property is compared through reflection, so any
                            // property added to T also takes part in equality. The size check
                            // comes first because zip stops at the shorter list.
                            memberProperties.all { prop ->
                                val leftValue = prop.get(left)
                                val rightValue = prop.get(right)
                                return@all if (leftValue is Uri && rightValue is Uri) {
                                    leftValue.lastPathSegment == rightValue.lastPathSegment
                                } else {
                                    leftValue == rightValue
                                }
                            }
                        }
                    }

    /**
     * Effects are grouped by class name, then ordered by timeline start. Non-music effects get a
     * null third key, and compareBy puts nulls before non-null values. For example, two music
     * tracks that both start at 1000 ms on the timeline are ordered by startOnSourceMs.
     */
    private fun sorted(thisList: List<SerializableTimedEffectParams>) =
        thisList.sortedWith(
            compareBy(
                { it::class.qualifiedName },
                { it.startOnTimelineMs },
                { (it as? SerializableMusicEffectParams)?.startOnSourceMs }
            )
        )

    private fun updateInRepository(blurEffect: ObjectEffect.BlurEffect) {
        effectsRepository.findEffect(blurEffect.uuid.uuid)
            ?.let {
                // Only effects whose drawable is a MaskReloader are reloaded and written back.
                // Other effects are left untouched.
                if (it.drawable is MaskReloader) {
                    (it.drawable as MaskReloader).requestMaskReload()
                    effectsRepository.updateEffect(it)
                }
            }
    }

    private fun updateMaskBitmap(blurEffect: ObjectEffect.BlurEffect) {
        drawBlurMask(blurEffect.maskBitmap, blurEffect.coordinatesParams, blurEffect.type)
    }
}
