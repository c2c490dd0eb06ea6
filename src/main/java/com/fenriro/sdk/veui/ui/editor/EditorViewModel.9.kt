package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import java.lang.ref.WeakReference
import java.util.Stack
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    internal val context: Context

    private val stickerKeyProvider: StickerKeyProvider

    // Used to resolve the preferred editor video size
    private val mediaSizeResolver: MediaSizeResolver
    private val mediaResolutionProvider: MediaResolutionProvider

    private val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider

    internal val effectsRepository: EffectsRepository
    internal val sessionProvider: EditorSessionProvider

    private val thumbCollectorsCache: ThumbCollectorsCache
    private val thumbAspectProvider: ThumbAspectProvider
    private val autoCutConfigured: Boolean
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>

    private val trackDataValidator: TrackDataValidator

    private val supportsVisualEffects: Boolean
    private val supportsTimeEffects: Boolean
    private val supportsMaskEffects: Boolean

    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams>
    private val _trackCurrentPosition: MutableLiveData<Long>
    internal val isEffectRestorationInProgress: AtomicBoolean

    internal var isAudioBrowserVisible: Boolean = false

    private var audioPausedByUser = false
    private var previousStartPosition = 0L

    internal var appliedRecommendedSound: EditorMusicEffect? = null

    private val appliedEffectsStateData: MutableLiveData<AppliedEffectsState>

    private val editorTotalDurationData: MutableLiveData<Int>
    private val playerExceptionData: MutableLiveData<Event<PlaybackError>>
    private val textFontsData: MutableLiveData<List<TextOnVideoTypeface>>
    private val playState: MutableLiveData<PlayState>
    private val objectsEffectsData: MutableLiveData<Set<ObjectEffect>>
    private lateinit var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private lateinit var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>

    private val durationHelper: DurationHelper

    private val _screenViewportData: MutableLiveData<GlViewport>

    internal val _isRecommendedSoundControlsEnable: MutableLiveData<Boolean>
    private val isAudioPlayerPlaying: MutableLiveData<Boolean>
    private lateinit var objectEffectAreaSize: Size

    val nextActionData: LiveData<Event<EditorNextAction>>
        get() = _nextActionData

    private var thumbsCollectorHandler: ThumbCollectorHandler? = null

    private val thumbsMetaData: MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>
    private val _thumbnailsBitmapData: MutableSharedFlow<List<Bitmap>>
    private val _nextActionData: MutableLiveData<Event<EditorNextAction>>

    private lateinit var thumbnailsStartIndices: Map<ParcelUuid, Int>

    private val thumbsMessageHandler: VideoThumbsMessageHandler

    internal val _waitingState: MutableStateFlow<WaitingState>

    internal val _waveBlocks: MutableLiveData<List<Float>>

    internal val _trackDownloadErrorEvent: MutableLiveData<Event<Unit>>

    private var isPipApplied: Boolean = false

    fun getObjectsEffectsData(): MutableLiveData<Set<ObjectEffect>> = objectsEffectsData

    fun getStickerKeyProvider() = stickerKeyProvider

    fun getObjectEffectAreaSize(): Size = objectEffectAreaSize

    fun getObjectEffectEditorFeatureProvider(): ObjectEffectEditorFeatureProvider {
        return objectEffectEditorFeatureProvider
    }

    /**
     * Resolved again on every read, so it follows changes to aspectRatio.
     */
    val preferredVideoSize: Size
        get() = mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalEditorVideoSize(),
            aspectRatio
        )

    /**
     * All three conditions must hold. The value is re-evaluated on each read, so applying PiP
     * turns auto cut off from then on.
     */
    val supportsAutoCut: Boolean
        get() = FenriroLicenseManager.license.supportsAutoCut && !isPipApplied && autoCutConfigured

    fun getSupportsVisualEffects() = supportsVisualEffects

    fun getSupportsTimeEffects() = supportsTimeEffects

    fun getSupportsMaskEffects() = supportsMaskEffects

    fun getTextFontsData() = textFontsData

    fun getPlayerExceptionData() = playerExceptionData

    fun getPlayState() = playState

    fun getMusicTrackData(type: MusicEffectType?): List<TrackData> {
        // A null type returns every music effect. The end position is start plus duration: start
        // 2000 with duration 5000 gives 7000.
        return appliedMusicEffects
            .filterIsInstance<EditorMusicEffect>()
            .run { type?.let { filter { effect -> effect.type == type } } ?: this }
            .map { effect ->
                TrackData(
                    effect.uuid.uuid,
                    effect.sourceTitle,
                    effect.sourceUri,
                    effect.sourceArtist,
                    effect.startOnSourceMs,
                    effect.startOnSourceMs + effect.effectDurationMs
                )
            }
    }

    val trackCurrentPosition: LiveData<Long>
        get() = _trackCurrentPosition

    /**
     * A Fixed aspect ignores the video; ByVideo follows the current aspect ratio.
     */
    val thumbAspect: Float
        get() = when (val requestThumbAspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> requestThumbAspect.aspectRatio.aspect
            is ThumbAspect.ByVideo -> aspectRatio.aspect
        }.toFloat()

    val screenViewportData: LiveData<GlViewport>
        get() = _screenViewportData

    val recommendedSoundsVolume: LiveData<AdvancedAudioVolumeParams>
        get() = _recommendedSoundsVolume

    val isRecommendedSoundControlsEnable: LiveData<Boolean>
        get() = _isRecommendedSoundControlsEnable

    val thumbnailsBitmapData: SharedFlow<List<Bitmap>>
        get() = _thumbnailsBitmapData.asSharedFlow()

    fun getThumbsMetaData(): MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta> = thumbsMetaData

    val waveBlocks: LiveData<List<Float>>
        get() = _waveBlocks

    val trackDownloadErrorEvent: LiveData<Event<Unit>>
        get() = _trackDownloadErrorEvent

    val waitingState: StateFlow<WaitingState>
        get() = _waitingState.asStateFlow()

    val isDraftSaving: Boolean
        get() = waitingState.value == WaitingState.DraftSaving

    /**
     * Read from the current session on each access.
     */
    val isDraftsMode: Boolean
        get() = sessionProvider.currentSession.isDraftsMode.value

    val isEffectsLoading: Boolean
        get() = waitingState.value == WaitingState.EffectsLoading

    fun handleAppliedEffects(effectTypeId: Int, history: Stack<ArrayList<TimeLineEntryPosition>>) {
        // Effect type ids: 1001 - mask, 2001 - visual, 2002 - time
        when (effectTypeId) {
            // Any other id changes no stack, but the applied-effects state is still refreshed.
            1001 -> maskEffectsHistoryStack = history
            2001 -> visualEffectsHistoryStack = history
            2002 -> timeEffectsHistoryStack = history
        }
        // While effects are being restored, the history stack above is still stored, but no state
        // is posted.
        if (!isEffectRestorationInProgress.get()) {
            val appliedEffectsStateData = getAppliedEffectsStateData()
            val containsColorEffect = effectsRepository.containsColorEffect()
            val containsVisualEffect = effectsRepository.containsVisualEffect()
            val containsTimeEffect = effectsRepository.containsTimeEffect()
            val containsMusicOrVolumeChange =
                appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged()
            val containsTextEffect = effectsRepository.containsTextEffect()
            val containsStickerEffect = effectsRepository.containsStickerEffect()
            val containsInteractionEffect = containsInteractionEffect()
            val containsMaskEffect = effectsRepository.containsMaskEffect()
            val containsBlurEffect = effectsRepository.containsBlurEffect()
            // Captions count as not applied whenever auto cut effects are present.
            val containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
            val containsAutoCutEffects = containsAutoCutEffects()
            val canShowCaptions = canShowCaptions
            // postValue may be called off the main thread. Several posts before the main thread
            // runs deliver only the last one.
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColorEffect,
                    containsTimeEffect,
                    containsVisualEffect,
                    containsMaskEffect,
                    containsMusicOrVolumeChange,
                    containsTextEffect,
                    containsStickerEffect,
                    containsInteractionEffect,
                    containsBlurEffect,
                    containsCaptionsEffect,
                    containsAutoCutEffects,
                    canShowCaptions
                )
            )
        }
    }

    fun handleRequestedAudioTrack(track: TrackData) {
        SdkLogger.debug("EditorViewModel", "handleRequestedAudioTrack = $track")
        // Before any total duration is known, the track is validated against 0 ms.
        val totalDuration = (editorTotalDurationData.value ?: 0).toLong()
        // Only ACCEPTABLE lets the track through; every other result is just logged.
        if (trackDataValidator.validateByUri(track.localUri, totalDuration) == TrackDataValidationResult.ACCEPTABLE) {
            viewModelScope.launch(EmptyCoroutineContext) {
            }
        } else {
            SdkLogger.debug("EditorViewModel", "Cannot apply track = $track")
        }
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // Bitmaps of all ranges go into one list in map iteration order. tryEmit never suspends:
        // when the flow can't accept the list, it returns false and the list is not emitted.
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    fun handleTrack(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData) -> Unit
    ) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Index of the first thumb of every video range within the flattened thumbs list
        val startIndices = listOf(0) + result.videoRangesThumbsMeta
            .dropLast(1)
            .map { it.thumbsCount }
            .runningReduce { acc, count -> acc + count }
        // zip stops at the shorter list, so an empty meta list gives an empty map. If a uuid
        // repeats, toMap keeps its last index.
        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }.zip(startIndices).toMap()
        // The map is assigned before the value is set, so observers of thumbsMetaData already see
        // matching start indices. Setting value directly means this must run on the main thread.
        thumbsMetaData.value = result
    }

    fun loadTextFonts(textEffect: ObjectEffect.TextEffect?) {
        viewModelScope.launch(EmptyCoroutineContext) {
        }
    }

    fun loadThumbs(params: ThumbnailsView.ThumbParams, videoRanges: List<VideoRecordRange>) {
        // The running thumbs thread is stopped first, so results of a previous request don't mix
        // with this one.
        stopVideoThumbsThread()
        val config = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.numPerScreen,
            durationHelper.totalDuration
        )
        val requestParams = ThumbRequestParams(
            config,
            videoRanges.map { range ->
                ThumbRequestParams.ThumbVideoRequestParams(
                    range.mediaId,
                    range.sourceUri,
                    LongRange(range.playFromMs, range.playToMs),
                    range.rotation
                )
            }
        )
        // The collector comes from a cache shared under this key. Request params are sent before
        // the collect command so collection uses this request.
        thumbsCollectorHandler = thumbCollectorsCache.getCollectorHandler("EditorViewModel", thumbsMessageHandler)
        thumbsCollectorHandler?.sendRequestParams(requestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    fun onAudioBrowserClose() {
        SdkLogger.debug("EditorViewModel", "onAudioBrowserClose")
        isAudioBrowserVisible = false
        // The user-pause flag is cleared before playback is restored, so a pause made while
        // browsing doesn't carry over.
        audioPausedByUser = false
        restorePlayback(false)
    }

    fun onAudioBrowserOpen() {
        SdkLogger.debug("EditorViewModel", "onAudioBrowserOpen")
        isAudioBrowserVisible = true
        // Opening the browser pauses both video and audio.
        pauseVideoAndAudio()
    }

    fun onAutoCutAdjustSoundDiscard() {
        // Restores the start position saved before adjusting. With no recommended sound the value
        // stays null, yet the track data is still recalculated and playback restarted.
        appliedRecommendedSound = appliedRecommendedSound?.copy(startOnSourceMs = previousStartPosition)
        calculateAdjustTrackData()
        playRecommendedSoundFromCurrentPosition()
    }

    fun onAutoCutAdjustSoundSave() {
        // A null playing state counts as not playing; while audio already plays, nothing is
        // recalculated.
        if (isAudioPlayerPlaying.value != true) {
            calculateAdjustTrackData()
            playRecommendedSoundFromCurrentPosition()
        }
    }
}
