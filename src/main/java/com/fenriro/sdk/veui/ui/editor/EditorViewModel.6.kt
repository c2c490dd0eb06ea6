package com.fenriro.sdk.veui.ui.editor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelUuid
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import java.util.ArrayList
import java.util.Stack
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    private lateinit var advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider

    private val _recommendedSoundsVolume = MutableLiveData<AdvancedAudioVolumeParams>()

    private lateinit var currentVideoRecordRanges: List<VideoRecordRange>

    private val editorPositionUpdateData = MutableLiveData<Int>()

    private val playState = MutableLiveData<PlayState>()

    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()

    private val isAudioPlayerPlaying = MutableLiveData<Boolean>()

    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()

    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    private val transformationMatrix = Matrix()

    private var audioPausedByUser = false

    internal lateinit var sessionHelper: EditorSessionHelper
    internal lateinit var effectsRepository: EffectsRepository

    internal lateinit var arEffectHandler: EditorAREffectHandler
    internal var appliedRecommendedSound: EditorMusicEffect? = null
    internal var videoPlayer: VideoPlayer? = null

    /**
     * Returns null when the session has no auto-cut effects, when nothing could be deserialized,
     * or when the theme list is empty. Otherwise it returns the ranges of one theme only.
     */
    private fun provideAutoCutVideoRanges(): VideoRangeList? {
        if (!containsAutoCutEffects()) {
            return null
        }

        // The elapsed time is used only for the debug log below.
        val start = SystemClock.elapsedRealtime()
        val serializedAutoCutTheme = SessionJsonSerializer.deserializeAutoCutThemes(sessionHelper.sessionParamsFile)
        SdkLogger.debug(TAG, "provideAutoCutVideoRanges = ${SystemClock.elapsedRealtime() - start}")
        serializedAutoCutTheme?.let { params ->
            if (params.themes.isEmpty()) {
                return null
            }
            return VideoRangeList(
                ranges = params.themes.map { theme ->
                    theme.videos.map { video ->
                        VideoRecordRange(
                            videoUri = video.sourceUri,
                            containsAudio = video.containsAudio,
                            fromMs = video.fromPositionMs,
                            toMs = video.toPositionMs,
                            speed = Speed.X1.value,
                            durationMs = video.durationMs,
                            format = video.type,
                            rotation = video.rotation,
                            isPipApplied = video.pipApplied,
                            pipAudioUri = video.additionalAudioSourceUri,
                        )
                    }
                }.let { ranges -> ranges.getOrNull(params.selectedThemeIndex) ?: ranges.first() }
            )
        }

        return null
    }

    /**
     * Interaction effects are kept. Every other object effect is removed with the false flag.
     */
    internal fun removeAllObjectEffects() {
        objectsEffectsData.value.orEmpty()
            .filter { it !is ObjectEffect.InteractionEffect }.forEach { effect ->
                removeObjectEffect(effect, false)
            }
    }

    internal fun putBlurEffect(
        effectUUID: ParcelUuid,
        blurMaskBitmap: Bitmap,
        objectCoordinatesParams: ObjectEffectCoordinatesParams,
        positionMs: Long,
        durationMs: Long,
        index: Int,
        creationTimestamp: Long,
        title: String,
        titleIndex: Int,
        type: String,
        squareSize: Int,
    ): VisualTimedEffect? {
        // An unrecognised shape type returns null before any state changes, so no effect is added
        // to objectsEffectsData.
        val shapeType = when {
            ObjectEffect.BlurEffect.ShapeType.isCircle(type) -> {
                ObjectEffect.BlurEffect.ShapeType.Circle
            }
            ObjectEffect.BlurEffect.ShapeType.isSquare(type) -> {
                ObjectEffect.BlurEffect.ShapeType.Square
            }
            else -> return null
        }

        val blurEffect = ObjectEffect.BlurEffect(
            effectUUID,
            positionMs,
            durationMs,
            index,
            objectCoordinatesParams,
            creationTimestamp,
            false,
            title,
            titleIndex,
            shapeType,
            blurMaskBitmap,
            squareSize,
        )
        // Set.plus builds a new set, and LiveData only notifies observers when the value is
        // replaced. An effect equal to one already present is not added twice. A null value starts
        // a fresh set.
        objectsEffectsData.value = (objectsEffectsData.value?.plus(blurEffect)
            ?: setOf(blurEffect))

        val rectParams = RectParams()
        // All put methods share a single transformationMatrix instance. MutableLiveData.value must
        // be set on the main thread, so these methods are expected to run there one at a time.
        rectParams.setCoordinates(
            x = objectCoordinatesParams.x,
            y = objectCoordinatesParams.y,
            width = objectCoordinatesParams.width,
            height = objectCoordinatesParams.height,
            scale = objectCoordinatesParams.scale,
            rotation = objectCoordinatesParams.rotation,
            mat = transformationMatrix,
        )
        val drawable = VideoEffectsHelper.createBlurEffect(
            uuid = effectUUID.uuid,
            maskBitmap = blurMaskBitmap,
            rect = rectParams,
            squareSize = squareSize
        )
        // Long positions and durations are narrowed to Int for the visual effect. A duration of
        // 5000L becomes 5000.
        return createVisualTypedEffect(drawable, positionMs.toInt(), durationMs.toInt())
    }

    private fun putCaptionsEffect(
        effectUUID: ParcelUuid,
        textBitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        positionMs: Long,
        durationMs: Long,
        index: Int,
        creationTimestamp: Long,
    ) = run {
        val rectParams = RectParams()
        val drawable = VideoEffectsHelper.createCaptionsEffect(
            uuid = effectUUID.uuid,
            textBitmap = textBitmap,
            rect = rectParams,
        )
        //put common text effect parameters
        val textEffect = ObjectEffect.TextEffect(
            uuid = effectUUID,
            positionMs = positionMs,
            durationMs = durationMs,
            index = index,
            coordinatesParams = coordinatesParams,
            creationTimestamp = creationTimestamp,
            appearanceParams = appearanceParams,
            textBitmap = textBitmap,
            isCaptions = true
        )
        rectParams.setCoordinates(
            x = coordinatesParams.x,
            y = coordinatesParams.y,
            width = coordinatesParams.width,
            height = coordinatesParams.height,
            scale = coordinatesParams.scale,
            rotation = coordinatesParams.rotation,
            mat = transformationMatrix
        )
        objectsEffectsData.value = (objectsEffectsData.value?.plus(textEffect)
            ?: setOf(textEffect))
        return@run createVisualTypedEffect(drawable, positionMs.toInt(), durationMs.toInt())
    }

    private fun putTextEffect(
        effectUUID: ParcelUuid,
        textBitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        positionMs: Long,
        durationMs: Long,
        index: Int,
        creationTimestamp: Long,
    ) = run {
        val rectParams = RectParams()
        val drawable = VideoEffectsHelper.createTextEffect(
            uuid = effectUUID.uuid,
            textBitmap = textBitmap,
            rect = rectParams,
        )
        val textEffect = ObjectEffect.TextEffect(
            uuid = effectUUID,
            positionMs = positionMs,
            durationMs = durationMs,
            index = index,
            coordinatesParams = coordinatesParams,
            creationTimestamp = creationTimestamp,
            appearanceParams = appearanceParams,
            textBitmap = textBitmap,
            isCaptions = false
        )
        rectParams.setCoordinates(
            x = coordinatesParams.x,
            y = coordinatesParams.y,
            width = coordinatesParams.width,
            height = coordinatesParams.height,
            scale = coordinatesParams.scale,
            rotation = coordinatesParams.rotation,
            mat = transformationMatrix
        )
        //put common text effect parameters
        objectsEffectsData.value = (objectsEffectsData.value?.plus(textEffect)
            ?: setOf(textEffect))

        return@run createVisualTypedEffect(drawable, positionMs.toInt(), durationMs.toInt())
    }

    internal fun putStickerEffect(
        effectUUID: ParcelUuid,
        stickerUri: Uri,
        objectCoordinatesParams: ObjectEffectCoordinatesParams,
        title: String,
        positionMs: Long,
        durationMs: Long,
        index: Int,
        creationTimestamp: Long,
        hiResLoaded: Boolean,
        hiResAssetPath: String,
    ) = run {
        // The copy is edited and then assigned back as a new set, so the previous value seen by
        // observers is never modified.
        val effects = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val rectParams = RectParams()
        val drawable = VideoEffectsHelper.createGifEffect(
            uuid = effectUUID.uuid,
            gifAssetUri = stickerUri,
            rect = rectParams,
        )
        val stickerEffect = ObjectEffect.StickerEffect(
            uuid = effectUUID,
            positionMs = positionMs,
            durationMs = durationMs,
            index = index,
            coordinatesParams = objectCoordinatesParams,
            creationTimestamp = creationTimestamp,
            assetUri = stickerUri,
            isHiResLoaded = hiResLoaded,
            title = title,
            hiResAssetPath = hiResAssetPath,
        )
        rectParams.setCoordinates(
            x = objectCoordinatesParams.x,
            y = objectCoordinatesParams.y,
            width = objectCoordinatesParams.width,
            height = objectCoordinatesParams.height,
            scale = objectCoordinatesParams.scale,
            rotation = objectCoordinatesParams.rotation,
            mat = transformationMatrix
        )
        effects.add(stickerEffect)
        objectsEffectsData.value = effects
        // A high-resolution asset is requested only when it is not loaded yet. Restoring an
        // already loaded sticker triggers no reload.
        if (!hiResLoaded) {
            loadHiResGif(effectUUID, stickerUri, hiResAssetPath)
        }
        return@run createVisualTypedEffect(drawable, positionMs.toInt(), durationMs.toInt())
    }

    internal fun resetEffects() {
        effectsRepository.resetEffects()
        // All three history stacks are cleared together with the published history, so no undo
        // step can point at a removed effect.
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()

        // Files are deleted using the current set before it is cleared. postValue applies later,
        // so reading .value right after this call still returns the old set.
        objectsEffectsData.value?.forEach { deleteEffectFile(it) }
        objectsEffectsData.postValue(emptySet())
        effectHistoryData.postValue(Stack())
        resetLastColorEffect()
    }

    private fun resetLastColorEffect() {
        arEffectHandler.resetLastLutEffect()
    }

    internal suspend fun restoreEffects(): Job =
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
        }

    internal suspend fun restoreTextEffect(
        applied: SerializableObjectEffectParams.Text
    ): VisualTimedEffect {
        // Reading the bitmap is I/O, so it runs on the IO dispatcher. The effect itself is built
        // back on the caller's context.
        val textBitmap = withContext(CoroutineDispatcherProvider.IO) {
            sessionHelper.getTextBitmap(applied.bitmapUri)
        }
        // Caption appearance decides between the captions and plain text drawables. Both store a
        // TextEffect, which differs only in isCaptions.
        return when {
            applied.appearanceParams.isCaptionEffect() -> putCaptionsEffect(
                effectUUID = applied.uuid,
                textBitmap = textBitmap,
                appearanceParams = applied.appearanceParams,
                coordinatesParams = applied.coordinatesParams,
                positionMs = applied.startOnTimelineMs,
                durationMs = applied.effectDurationMs,
                index = applied.timelineIndex,
                creationTimestamp = applied.creationTimestampMs,
            )
            else -> putTextEffect(
                effectUUID = applied.uuid,
                textBitmap = textBitmap,
                appearanceParams = applied.appearanceParams,
                coordinatesParams = applied.coordinatesParams,
                positionMs = applied.startOnTimelineMs,
                durationMs = applied.effectDurationMs,
                index = applied.timelineIndex,
                creationTimestamp = applied.creationTimestampMs,
            )
        }
    }

    internal fun restorePlayback(restart: Boolean) {
        SdkLogger.debug(TAG, "restorePlayback restart = $restart, audioPausedByUser = $audioPausedByUser")
        // On a restart, playback begins at 0. Otherwise it resumes from the last reported editor
        // position, or from 0 if none has been reported yet.
        val startMs = if (restart) 0 else editorPositionUpdateData.value ?: 0
        videoPlayer?.let {
            it.seekTo(startMs, silently = false)
            it.play(startVideo = true)
        }
        // The state is set to PLAYING even when no videoPlayer is attached.
        playState.value = PlayState.PLAYING
        // A recommended sound the user paused stays paused. Only the video resumes in that case.
        if (!audioPausedByUser) {
            playRecommendedSoundAndSeekTo(startMs.toLong())
        }
    }

    private fun requestRecommendedSoundsVolume() = _recommendedSoundsVolume.run {
        // currentVideoRecordRanges is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        val advancedAudioVolumeParams = advancedAudioVolumeParamsProvider.provide(currentVideoRecordRanges)
        // The recommendation volume is 0 unless the audio player is playing. Availability needs
        // both an applied sound and active playback, so a paused sound is reported as unavailable.
        value = AdvancedAudioVolumeParams(
            originalVolume = advancedAudioVolumeParams.originalVolume,
            originalAvailable = advancedAudioVolumeParams.originalAvailable,
            recommendationVolume = asUserAudioVolume(
                volume = if (isAudioPlayerPlaying.value == true) appliedRecommendedSound?.volume ?: 0.0f else 0.0f
            ),
            recommendationAvailable = appliedRecommendedSound != null && isAudioPlayerPlaying.value == true
        )
    }

    companion object {
        private const val TAG: String = "EditorViewModel"
    }

}
