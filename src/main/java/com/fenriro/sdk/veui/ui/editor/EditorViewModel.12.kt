package com.fenriro.sdk.veui.ui.editor

import android.graphics.Matrix
import android.util.Size
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.kc5

class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    private var actionEffectsHelper: ActionEffectsHelper? = null
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private var applyingEffectToStop: UUID? = null
    private var previousStartPosition: Long = 0L
    private var videoPlayer: VideoPlayer? = null

    private lateinit var sessionHelper: EditorSessionHelper
    private lateinit var effectsRepository: EffectsRepository
    private lateinit var audioPlayer: AudioPlayer

    private lateinit var effectsAppliedData: MutableLiveData<Boolean>
    private lateinit var objectsEffectsData: MutableLiveData<Set<ObjectEffect>>

    private lateinit var editorApplyingEffect: MutableLiveData<UUID>

    private lateinit var editorPositionUpdateData: MutableLiveData<Int>

    private lateinit var isAudioPlayerPlaying: MutableLiveData<Boolean>

    private lateinit var playState: MutableLiveData<PlayState>

    private var clearDataJob: Job? = null
    private var closeDraftJob: Job? = null

    private lateinit var arEffectHandler: EditorAREffectHandler

    lateinit var objectEffectAreaSize: Size
    private lateinit var transformationMatrix: Matrix

    private lateinit var playerState: kc5<PlayerState>

    private lateinit var durationHelper: DurationHelper

    lateinit var lastColorEffect: ArEffect

    fun userStartedTrackingTimeline() {
        pauseVideo()
    }

    fun userStoppedTrackingTimeline() {
        pauseVideo()
    }

    fun userSeeksTo(progress: Int) {
        videoPlayer?.seekTo(progress, false)

        // Setting this state makes the next togglePlay start playback.
        playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    /**
     * Marks as selected only the blur effect whose uuid matches; passing null deselects every blur
     * effect. Non-blur object effects are carried over unchanged.
     */
    fun selectEffect(effect: ObjectEffect?) {
        val currentBlurEffects = getCurrentBlurEffects()
        val blurEffects = currentBlurEffects.map { effectMap ->
            effectMap.selected = effectMap.uuid == effect?.uuid
            effectMap
        }
        objectsEffectsData.value =
            getCurrentObjectEffects().subtract(currentBlurEffects) + (blurEffects)
    }

    fun undoLastEffect() {
        val drawable = actionEffectsHelper?.undo()
        drawable?.let {
            // Seeks to the removed effect's start; if the repository no longer holds the effect,
            // only the undo itself takes place.
            effectsRepository.findEffect(it.uuid)?.let { videoEffect ->
                videoPlayer?.seekTo(videoEffect.startTotal, false)

                pauseVideo()
                effectsRepository.removeEffect(it.uuid)
                effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
                videoEffect.drawable.ifMask { maskDrawable ->
                    arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                        "mask_canceled",
                        maskDrawable.name
                    )
                }
            }
        }
    }

    /**
     * Returns without any change when the effect is not in the repository or its drawable is not a
     * VisualEffectDrawable.
     */
    fun updateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean
    ) {
        val drawable = effectsRepository.objectEffects()
            .findEffectByUuid(effect.uuid.uuid)
            ?.drawable as? VisualEffectDrawable ?: return
        val rectParams = drawable.renderParamsProvider as? RectParams
        // Works on a copy of the published set, or an empty set when nothing is published yet.
        val objectEffects = objectsEffectsData.value?.toMutableSet() ?: LinkedHashSet()

        rectParams?.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        // Each variant gets a fresh timestamp; a blur effect also rebuilds its mask bitmap for the
        // new coordinates.
        val updatedEffect = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                timestamp = System.currentTimeMillis()
            )
            is ObjectEffect.StickerEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                timestamp = System.currentTimeMillis()
            )
            is ObjectEffect.InteractionEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                timestamp = System.currentTimeMillis()
            )
            is ObjectEffect.BlurEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                timestamp = System.currentTimeMillis()
            ).also { it.updateMaskBitmap() }
        }

        objectEffects.replace(updatedEffect)

        // A blur effect is updated in place in the repository rather than removed and re-added.
        if (updatedEffect is ObjectEffect.BlurEffect) {
            updatedEffect.updateInRepository()
        } else {
            // Other object effects are re-added with a fresh timed effect
            effectsRepository.removeEffect(effect.uuid.uuid)
            effectsRepository.addEffect(
                createVisualTypedEffect(
                    drawable,
                    updatedEffect.startOnTimelineMs.toInt(),
                    updatedEffect.effectDurationMs.toInt()
                )
            )
        }

        // With false, only the render params and the repository change; nothing is serialized and
        // observers of objectsEffectsData are not notified.
        if (serializeChanges) {
            serializeEffect(updatedEffect)
            objectsEffectsData.value = objectEffects
        }
    }

    /**
     * True only outside drafts mode and only until the clear job has been started.
     */
    fun shouldClearData(): Boolean {
        return clearDataJob == null && !isDraftsMode()
    }

    /**
     * Drafts-mode counterpart of shouldClearData; at most one of the two is true.
     */
    fun shouldCloseDraft(): Boolean {
        return closeDraftJob == null && isDraftsMode()
    }

    fun syncVideoRangesAndVolume(videoRanges: List<VideoRecordRange>): List<VideoRecordRange> {
        val restoredParams: SessionJsonSerializer.SerializedEditorEffects =
            sessionHelper.sessionParamsFile.let(SessionJsonSerializer::deserializeEditorEffects)

        // Every range gets the same additional-source volume restored from the session file.
        return videoRanges.map {
            it.copy(additionalSourceVolume = restoredParams.additionalSourceVolume)
        }.toMutableList()
    }

    fun setOriginalVideoVolume(originalVolume: Float) {
        videoPlayer?.volume = originalVolume
        effectsRepository.setOriginalVideoVolume(originalVolume)
    }

    fun setMusicTracksVolume(volume: Float) {
        // Stored on the pending sound too, so the volume survives when it is saved.
        appliedRecommendedSound = appliedRecommendedSound?.copy(volume = volume)
        audioPlayer.volume = volume
    }

    fun setLutIntensity(intensity: Float) {
        videoPlayer?.setLutIntensity(intensity)
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    fun togglePlay() {
        // Only USER_TRACKING_TIMELINE resumes playback; any other state, including null, pauses.
        when (playState.value) {
            PlayState.USER_TRACKING_TIMELINE -> playVideo()
            else -> pauseVideo()
        }
    }

    fun setAdjustStartPosition() {
        playRecommendedSoundFromCurrentPosition()
    }

    fun startAutoCutAdjustSound() {
        // Remembers the sound's previous start on the source, or 0 when no sound is applied.
        previousStartPosition = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSoundFromCurrentPosition()
    }

    fun saveRecommendedSound() {
        viewModelScope.launch(EmptyCoroutineContext) {
        }
        pauseAudio()
        // If the player was playing, the adjusted sound becomes the whole music effect list;
        // otherwise the auto-cut track is deleted.
        if (isAudioPlayerPlaying.value == true) {
            val currentRecommendedSound = appliedRecommendedSound
            if (currentRecommendedSound != null) {
                effectsRepository.setMusicEffects(listOf(currentRecommendedSound))
            }
        } else {
            deleteCurrentAutoCutTrack()
        }
        // The pending sound is cleared in both branches, so a later save without a new sound only
        // deletes the track.
        appliedRecommendedSound = null
        cancelCollectionOfDownloadingState()
    }

    /**
     * Applies the effect from the current position to the end of the video.
     */
    fun startApplyingEffect(drawable: EffectDrawable) {
        videoPlayer?.enableSpeedEffects(false)

        // The effect starts at the last reported position, or 0 if none was reported, and always
        // ends at the total duration.
        val currentPosition = editorPositionUpdateData.value ?: 0
        val startTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(currentPosition)

        val endTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(durationHelper.totalDuration)
        val endPosition = durationHelper.totalDuration

        // The mask event is sent for any mask drawable, before the type check below.
        drawable.ifMask {
            arEffectHandler.dispatchExternalAnalyticsMaskEvent("mask_applied", it.name)
        }

        // Drawables that are neither visual nor speed give null, so nothing is recorded, added or
        // played for them.
        val effect: TypedTimedEffect? = when (drawable) {
            is VisualEffectDrawable -> VisualTimedEffect(drawable)
            is SpeedEffectDrawable -> SpeedTimedEffect(drawable)
            else -> null
        }

        effect?.let {
            it.setStart(startTimeBundle, currentPosition)
            it.setEnd(endTimeBundle, endPosition)
        }

        effect?.let {
            actionEffectsHelper?.put(drawable, drawable.type)

            effectsRepository.addEffect(it)
            editorApplyingEffect.value = it.provideUuid()

            videoPlayer?.play(false)
            effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
        }
    }

    /**
     * Stops the effect being applied: later while the player runs, right away once it is finished or idle.
     */
    fun stopApplyingEffect() {
        // With no effect being applied this returns before pausing, so playback is left as it is.
        val effectUuid = editorApplyingEffect.value ?: return

        // Any state other than FINISHED or IDLE counts as running, so the uuid is kept in
        // applyingEffectToStop for a later stop.
        if (playerState.value != PlayerState.FINISHED && playerState.value != PlayerState.IDLE) {
            applyingEffectToStop = effectUuid
        } else {
            stopApplyingEffectInternal(effectUuid)
        }

        pauseVideo()
    }

    data class AdjustTrackData(
        val audioDurationMs: Long,
        val videoDurationMs: Long,
        val startPosition: Long,
    )
}
