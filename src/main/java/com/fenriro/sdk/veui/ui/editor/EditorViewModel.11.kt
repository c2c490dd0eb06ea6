package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.ParcelUuid
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.MutableStateData

class EditorViewModel : EditorBaseViewModel, VideoThumbsMessageConsumer {

    /** Singleton event to show message that there is not enough space to save a sticker */
    object NotEnoughSpaceEvent

    private val context: Context

    private val sessionHelper: EditorSessionHelper

    private val effectsRepository: EffectsRepository

    private val editorConfig: EditorConfig

    private val videoPlayerProvider: VideoPlayerProvider

    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>

    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams>
    private var appliedRecommendedSound: EditorMusicEffect? = null
    private val isEffectRestorationInProgress: AtomicBoolean

    val appliedEffectsStateData: MutableLiveData<AppliedEffectsState>
    private val editorApplyingEffect: MutableLiveData<UUID?>
    private val editorTotalDurationData: MutableLiveData<Int>
    private val playState: MutableLiveData<PlayState>
    private val _adjustTrackDurations: MutableLiveData<AdjustTrackDurations>
    private val transformationMatrix: Matrix
    private val actionEventData: MutableLiveData<Event<NotEnoughSpaceEvent>>
    private val textFontsData: MutableLiveData<List<TextOnVideoTypeface>>
    private val objectsEffectsData: MutableLiveData<Set<ObjectEffect>>
    private val _waitingState: MutableStateData<WaitingState>
    private var videoPlayer: VideoPlayer? = null
    private val textRenderManager: TextRenderManager
    private val textStyles: TextStyles

    private val durationFormatter: DurationFormatter

    private var putLutJob: Job? = null

    private val onEffectsChangedCallback: (effects: Effects) -> Unit
    private val onMusicEffectsChangedCallback: (effects: List<MusicEffect>) -> Unit

    /**
     * @param x center x coordinate to place image in video frame
     * @param y center y coordinate to place image in video frame
     */
    fun putFullRangedInteractionEffect(
        x: Float,
        y: Float,
        bitmap: Bitmap,
        params: InteractionParams
    ) {
        val coordinatesParams =
            getCenterEffectCoordinatesParams(x, y, bitmap.width, bitmap.height, preferredVideoSize)
        val rectParams = RectParams()
        // Full range means from 0 to the current total duration. If the duration is unknown, the
        // effect gets a length of 0.
        val effect = ObjectEffect.InteractionEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startTimeMs = 0L,
            durationMs = editorTotalDurationData.value?.toLong() ?: 0,
            layer = 0,
            coordinatesParams = coordinatesParams,
            interactionParams = params,
            bitmap = bitmap
        )

        rectParams.setCoordinates(
            x, y,
            coordinatesParams.width, coordinatesParams.height,
            coordinatesParams.scale, coordinatesParams.rotation,
            transformationMatrix
        )

        // A new set is assigned instead of mutating the old one, so observers are notified.
        objectsEffectsData.apply {
            val set = value?.plus(effect) ?: setOf(effect)
            value = set
        }

        // Applied state is not published while effects are being restored
        if (!isEffectRestorationInProgress.get()) {
            // postValue delivers on the main thread. If several values are posted before delivery,
            // only the last one is seen.
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    isColor = effectsRepository.containsColorEffect(),
                    isSpeed = effectsRepository.containsTimeEffect(),
                    isVisual = effectsRepository.containsVisualEffect(),
                    isMask = effectsRepository.containsMaskEffect(),
                    isAudio = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    isText = effectsRepository.containsTextEffect(),
                    isSticker = effectsRepository.containsStickerEffect(),
                    isInteraction = containsInteractionEffect(),
                    isBlur = effectsRepository.containsBlurEffect(),
                    isCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    isAutocuts = containsAutoCutEffects(),
                    areCaptionsAvailable = canShowCaptions
                )
            )
        }
    }


    /**
     * its full-range, so sticker will be shown from 0 till the end of video
     */
    fun putFullRangedStickerEffect(params: StickerEffectCreationParams) {
        // This is a copy, so it is discarded on the early return below.
        val set = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val coordinatesParams = getCenterEffectCoordinatesParams(
            width = params.width,
            height = params.height,
            preferredVideoSize = preferredVideoSize
        )

        val rectParams = RectParams()

        val uuid = ParcelUuid(UUID.randomUUID())
        // The file, the GIF effect and the sticker effect all share this uuid, so each can be
        // found from the others.
        val uri = sessionHelper.saveGif(uuid.toString(), params.stickerBuffer)

        // When the GIF cannot be saved, only the event is shown: nothing is added to the
        // repository or to objectsEffectsData.
        if (uri == null) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        val gif = VideoEffectsHelper.createGifEffect(uuid.uuid, uri, rectParams)

        val effect = ObjectEffect.StickerEffect(
            uuid = uuid,
            startTimeMs = 0L,
            durationMs = editorTotalDurationData.value?.toLong() ?: 0,
            layer = 0,
            coordinatesParams = coordinatesParams,
            editTimeMs = System.currentTimeMillis(),
            stickerUri = uri,
            false,
            title = params.title,
            hiResUrl = params.hiResUrl
        )

        rectParams.setCoordinates(
            coordinatesParams.x,
            coordinatesParams.y,
            coordinatesParams.width,
            coordinatesParams.height,
            coordinatesParams.scale,
            coordinatesParams.rotation,
            transformationMatrix
        )

        set.add(effect)

        // Adding gif effect doesn't require time params
        effectsRepository.addEffect(VisualTimedEffect(gif))

        // Published after the GIF is in the repository, so observers never see a sticker whose GIF
        // is missing.
        objectsEffectsData.value = set

        // Uses the same uuid, so the high-resolution GIF replaces the one just saved.
        loadHiResGif(uuid, uri, params.hiResUrl)
    }


    fun putFullRangedTextEffect(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        scale: Float,
        coordinatesParams: ObjectEffectCoordinatesParams
    ) {
        val uuid = ParcelUuid(UUID.randomUUID())
        val effect = putTextEffect(
            uuid,
            bitmap,
            appearanceParams,
            coordinatesParams,
            0L,
            editorTotalDurationData.value?.toLong() ?: 0L,
            0,
            System.currentTimeMillis()
        )

        // The text effect is built first and then registered, so the repository always gets a
        // fully initialised effect.
        effectsRepository.addEffect(effect)
    }

    fun putLutEffect(effect: ArEffect) {
        // Cancel any LUT job still running so an older addLut cannot finish after a newer
        // selection and override it.
        if (putLutJob?.isActive == true) {
            putLutJob?.cancel()
        }

        // An effect with an empty uri clears the current LUT instead of adding one.
        if (effect.uri.isEmpty()) {
            removeLutEffect()
        } else {
            // Runs in viewModelScope, so the job is also cancelled when the view model is cleared.
            putLutJob = viewModelScope.launch(EmptyCoroutineContext) {
                effectsRepository.addLut(effect)
            }
        }
    }

    fun removeLutEffect() {
        // Applied state is rebuilt only when removeLut reports that a LUT was actually removed.
        if (effectsRepository.removeLut()) {
            resetLastColorEffect()
            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        isColor = effectsRepository.containsColorEffect(),
                        isSpeed = effectsRepository.containsTimeEffect(),
                        isVisual = effectsRepository.containsVisualEffect(),
                        isMask = effectsRepository.containsMaskEffect(),
                        isAudio = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        isText = effectsRepository.containsTextEffect(),
                        isSticker = effectsRepository.containsStickerEffect(),
                        isInteraction = containsInteractionEffect(),
                        isBlur = effectsRepository.containsBlurEffect(),
                        isCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        isAutocuts = containsAutoCutEffects(),
                        areCaptionsAvailable = canShowCaptions
                    )
                )
            }
        }
    }

    fun renderTextBitmapWithStyle(
        height: Int,
        width: Int,
        text: String,
        textFontName: String,
        textEffect: ObjectEffect.TextEffect
    ): Bitmap {
        SdkLogger.debug(TAG, "renderTextBitmapWithStyle = h = $height, w = $width, text = $text")

        // The style id must exist in textStyles.mapOfStyles; otherwise the non-null assertion
        // below throws.
        val textRenderSettings = textStyles.mapOfStyles[textEffect.appearanceParams.textStyleId]?.textRenderSettings
        // An unknown font name gives a null typeface, so no font buffer is passed to the renderer.
        val textOnVideoTypeface = textFontsData.value?.find { it.name == textFontName }

        return textRenderManager.renderBitmap(
            text,
            TextOnVideoAlignment.findByIndex(textEffect.appearanceParams.alignmentType),
            textOnVideoTypeface?.toFontBuffer(context),
            textRenderSettings!!,
            height,
            width
        )
    }

    /**
     * Serializes all applied effects
     */
    fun saveEffects() {
        serializeAllEffects()
    }

    fun restartVideo() {
        // Seek to the start before playing so the video restarts instead of resuming.
        videoPlayer?.seekTo(0, false)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING
    }

    fun restoreRecommendedSoundsVolume() {
        // Nothing happens when no volume params are stored. Music volume is set only when
        // additional volume is available.
        _recommendedSoundsVolume.value?.let {
            setOriginalVideoVolume(it.originalVolume.asSystemAudioVolume())
            if (it.additionalAvailable) {
                setMusicTracksVolume(it.additionalVolume.asSystemAudioVolume())
            }
        }
    }

    fun recommendedSoundAdjustingPositionChange(timeMs: Long) {
        // With no applied sound this stays null, and the source duration below is shown as 0.
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            sourceStartOffsetMs = timeMs
        )

        _adjustTrackDurations.value = AdjustTrackDurations(
            adjustingDurationString = durationFormatter.format(timeMs),
            soundSourceDurationString = durationFormatter.format(appliedRecommendedSound?.sourceDurationMs ?: 0)
        )

        // Playback is paused while the offset is adjusted, so the new position is not immediately
        // played over.
        pauseVideoAndAudio()
    }

    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData>? {
        SdkLogger.debug(TAG, "Request audio track")

        val bundle = ProvideTrackContract.createBundle(
            trackType = TrackType.ALL,
            null,
            total = editorConfig.minTotalVideoDurationMs,
            videoDuration = editorTotalDurationData.value?.toLong() ?: 0,
            startMs = 0L
        )

        return musicTrackProvider.requestContent(context, bundle)
    }

    fun releaseResources(surfaceHolder: SurfaceHolder) {
        // Callbacks are detached first so the repository stops calling into this view model once
        // its player is gone.
        effectsRepository.removeEffectsCallback(onEffectsChangedCallback)
        effectsRepository.removeMusicEffectsCallback(onMusicEffectsChangedCallback)
        stopVideoThumbsThread()
        // The surface is detached before the player goes back to the provider. videoPlayer is then
        // set to null, which makes later player calls no-ops.
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.let { videoPlayerProvider.releaseInstance(it) }
        videoPlayer = null
    }

    fun removeObjectEffect(
        effect: ObjectEffect,
        deleteEffectFile: Boolean
    ) {
        val set = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        // The stored instance is removed rather than the argument, because the caller may hold a
        // copy with changed fields. An unknown uuid returns without any change.
        val associatedObjectEffect = findObjectEffectByUuid(effect.uuid) ?: return
        set.remove(associatedObjectEffect)

        objectsEffectsData.value = set

        // Interaction effects are kept only in objectsEffectsData and never added to the
        // repository, so they only need the applied state republished. Every other type is also
        // removed from the repository.
        when (effect) {
            is ObjectEffect.InteractionEffect -> {
                if (!isEffectRestorationInProgress.get()) {
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            isColor = effectsRepository.containsColorEffect(),
                            isSpeed = effectsRepository.containsTimeEffect(),
                            isVisual = effectsRepository.containsVisualEffect(),
                            isMask = effectsRepository.containsMaskEffect(),
                            isAudio = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                            isText = effectsRepository.containsTextEffect(),
                            isSticker = effectsRepository.containsStickerEffect(),
                            isInteraction = containsInteractionEffect(),
                            isBlur = effectsRepository.containsBlurEffect(),
                            isCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                            isAutocuts = containsAutoCutEffects(),
                            areCaptionsAvailable = canShowCaptions
                        )
                    )
                }
            }
            else -> {
                effectsRepository.removeEffect(effect.uuid.uuid)
                if (deleteEffectFile) {
                    deleteEffectFile(effect)
                }
            }
        }
    }

    fun resetWaitingState() {
        _waitingState.value = WaitingState.Idle
    }

    /**
     * Removes the effect if it is the one currently being applied
     */
    fun removeAppliedEffect(effectId: UUID) {
        // Only the effect currently being applied is removed. Any other id is ignored.
        if (editorApplyingEffect.value == effectId) {
            effectsRepository.removeEffect(effectId)
            // postValue, so this may be called from a background thread.
            editorApplyingEffect.postValue(null)
        }
    }

    companion object {

        private const val TAG = "EditorViewModel"
    }
}
