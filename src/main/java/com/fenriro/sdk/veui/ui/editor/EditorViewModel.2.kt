package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.DraftConfig
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class EditorViewModel(
    val context: Context,
    val arEffectHandler: EditorAREffectHandler,
    val sessionHelper: EditorSessionHelper,
    val stickerLoader: StickerLoader,
    private val maskRenderFactory: IMaskRendererFactory,
    private val editorConfig: EditorConfig,
    val editorEffects: EditorEffects,
    private val stickerKeyProvider: StickerKeyProvider,
    val typefaceProvider: TextOnVideoTypefaceProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider,
    val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    val draftManager: DraftManager,
    private val confirmationDialogProvider: ConfirmationDialogProvider,
    private val colorGenerator: ColorGenerator,
    private val draftConfig: DraftConfig,
    private val playerScaleType: PlayerScaleType,
    val sessionProvider: EditorSessionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val backDialogProvider: PopUpDialogProvider,
    private val captionsProcess: CaptionsProcess,
    private val autoCutMusicHelper: AutoCutMusicHelper,
    private val autoCutConfigured: Boolean,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    private val musicDataExtractor: MusicDataExtractor,
    private val audioPlayer: AudioPlayer,
    private val durationFormatter: DurationFormatter,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val trackDataValidator: TrackDataValidator,
    private val textStyles: TextStyles,
    private val textRenderManager: TextRenderManager,
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    
    // Visual effects are offered only when enabled in config and at least one visual effect
    // exists.
    private val supportsVisualEffects: Boolean = editorConfig.editorSupportsVisualEffects
            && editorEffects.visual.isNotEmpty()

    
    private val supportsTimeEffects: Boolean = editorConfig.editorSupportsTimeEffects
            && editorEffects.time.isNotEmpty()

    
    // Masks also need the renderer factory to report mask rendering support, not just the config
    // flag.
    private val supportsMaskEffects: Boolean = editorConfig.editorSupportsMaskEffects
            && maskRenderFactory.supportsMaskRendering()

    
    private val _adjustTrackData: MutableLiveData<TrackData> = MutableLiveData()

    
    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams> = MutableLiveData()

    private var currentVideoRecordRanges = emptyList<VideoRecordRange>()

    // Visual effects are prepared once, on the IO dispatcher
    private val visualEffectsAsync: Deferred<List<Effect>> by lazy {
        // Because of lazy, the work starts on first access rather than at construction, and later
        // reads await the same Deferred.
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            editorEffects.visual.filterIsInstance<Effect>()
        }
    }

    // Time effects are prepared once, on the IO dispatcher
    private val timeEffectsAsync: Deferred<List<Effect>> by lazy {
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            editorEffects.time.filterIsInstance<Effect>()
        }
    }

    
    private val _trackCurrentPosition = MutableLiveData(0L)
    val effectErrorData: LiveData<Event<Exception>> = arEffectHandler.getEffectErrorData()

    private var effectsSerializationEnabled: Boolean = true
    // Atomic because the restoration flag is read inside the effects callback, which may run apart
    // from the code that sets it.
    private val isEffectRestorationInProgress = AtomicBoolean(false)
    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    
    private val _autoCutMusicState = MutableLiveData<AutoCutTrackScrollState>()

    private val _autoCutTrackName = MutableLiveData<String?>()

    private val restoredColorEffectData = MutableLiveData<Event<String>>()
    val editorPositionUpdateData = MutableLiveData<Int>()
    val editorApplyingEffect = MutableLiveData<UUID?>()
    private val editorTotalDurationData = MutableLiveData<Int>()
    private val effectsAppliedData = MutableLiveData<Boolean>()
    val playerExceptionData = MutableLiveData<Event<PlaybackError>>()
    private val colorEffectData = MediatorLiveData<List<CheckableArEffect>>().apply {
        var checkableLuts: List<CheckableArEffect>? = null
        var restoredColorEffect: String? = null

        fun colorEffectObserver(): Observer<Any> {
            return Observer {
                // Only the first LUT whose name matches is marked checked, even if several entries
                // share that name.
                var selectedEffectFound = false

                // Until the LUT list arrives this posts an empty list, so a restored name alone
                // selects nothing.
                value = checkableLuts.orEmpty()
                    .map { effect ->
                        if (!selectedEffectFound && effect.effectName == restoredColorEffect) {
                            selectedEffectFound = true
                            CheckableArEffect(effect, true)
                        } else {
                            effect
                        }
                    }
            }
        }

        // peekContent reads the name without marking the event handled, so other observers of the
        // same event still see it.
        addSource(restoredColorEffectData, Observer { event ->
            restoredColorEffect = event.peekContent()
            colorEffectObserver().onChanged(event)
        })
        // Each source stores its latest value in the shared locals before recomputing, so either
        // source changing rebuilds the list from both.
        addSource(arEffectHandler.getCheckableLutsData(), Observer { luts ->
            checkableLuts = luts
            colorEffectObserver().onChanged(luts)
        })
    }
    private val effectsData = MediatorLiveData<EffectsData>()
    private val textFontsData = MutableLiveData<List<TextOnVideoTypeface>>()
    private val playState = MutableLiveData<PlayState>()
    private val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()
    // Starts as an empty set rather than null, so observers get a non-null set before any object
    // effect exists.
    private val objectsEffectsData = MutableLiveData<Set<ObjectEffect>?>(emptySet())

    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    private val interactionOnVideoJustAdded = MutableLiveData<Event<Any?>>()

    private val actionEventData = MutableLiveData<Event<Any?>>()

    private val transformationMatrix = Matrix()

    // Starts from the normal LUT, so nothing counts as a color effect until one is chosen.
    private var lastColorEffect: CheckableArEffect? =
        arEffectHandler.normalLutEffect

    private var lastActivatedMaskEffect: String? = null

    private val durationHelper: DurationHelper = DurationHelper()

    private val _screenViewportData = MutableLiveData<GlViewport>()

    private val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()

    
    private val isAudioPlayerPlaying = MutableLiveData(false)

    private val emptyBundle = Bundle()

    private var objectEffectAreaSize = Size(0, 0)

    private val thumbsMessageHandler: VideoThumbsMessageHandler = VideoThumbsMessageHandler(this)
    private val thumbsMetaData = MutableLiveData<ThumbsSourceMetaData>()

    private var thumbnailsStartIndices: Map<UUID, Int> = emptyMap()

    // replay = 1 gives each new collector the latest bitmap, and DROP_OLDEST means an emit never
    // suspends; older bitmaps are discarded.
    private val _thumbnailsBitmapData = MutableSharedFlow<Bitmap>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // Starts as IDLE, which the collector in init maps to the play control.
    private val playerState = MutableStateFlow(PlayerState.IDLE)

    private val _trackDownloadErrorEvent = MutableLiveData<Event<Exception>>()

    private val _adjustTrackDurations = MutableLiveData<List<Long>>()

    private var scrollToStartRecommendedSounds = Event(false)

    var videoPlayer: VideoPlayer? = null
        private set

    
    private var effectWaitActivationJob: Job? = null

    private val videoPlayerCallback = object : VideoPlayer.Callback {
        override fun onVideoPositionChanged(positionMs: Int) {
            // postValue may be called from any thread; several updates before the main thread runs
            // collapse into the last one.
            editorPositionUpdateData.postValue(positionMs)
        }

        override fun onPlayStateChanged(state: PlayerState) {
            // Assigning the StateFlow is thread-safe, and repeating the same state does not
            // re-emit.
            playerState.value = state
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            SdkLogger.warning("EditorViewModel", "Playback error: $error")
            playerExceptionData.postValue(Event(error))
        }

        override fun onViewportChanged(viewport: GlViewport) {
            _screenViewportData.postValue(viewport)
        }
    }

    
    private val maskEffectsListener = object : VideoPlayer.MaskEffectsListener {
        override fun onEffectInitialActivationStart(path: String) {
            // The path is recorded even when no effect is being applied, so the done-callback can
            // still match it later.
            lastActivatedMaskEffect = path

            // Without an effect being applied, activation neither pauses the player nor touches
            // the waiting state.
            editorApplyingEffect.value ?: return

            videoPlayer?.pause()
            // Only one wait job is kept; a new activation cancels the previous one before
            // replacing it.
            effectWaitActivationJob?.cancel()
            effectWaitActivationJob = viewModelScope.launch(EmptyCoroutineContext) {
                _waitingState.value = WaitingState.Idle
            }

        }

        override fun onEffectInitialActivationDone(path: String) {
            effectWaitActivationJob?.cancel()
            _waitingState.value = WaitingState.EffectActivated
            // Playback resumes only for the activation that started last, so a late completion for
            // an earlier mask path does not restart playback while a newer mask is still starting.
            if (editorApplyingEffect.value != null && path == lastActivatedMaskEffect) {
                videoPlayer?.play(false)
            }
        }
    }

    private val onEffectsChangedCallback: (Effects) -> Unit = { effects: Effects ->
        videoPlayer?.run {
            // Effects reaching an unprepared player are neither applied nor reflected in
            // appliedEffectsStateData.
            if (isPrepared()) {
                videoPlayer?.setEffects(effects)

                // The applied effects state is not updated while effects are being restored
                if (!isEffectRestorationInProgress.get()) {
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            effectsRepository.containsColorEffect(),
                            effectsRepository.containsTimeEffect(),
                            effectsRepository.containsVisualEffect(),
                            effectsRepository.containsMaskEffect(),
                            getAppliedMusicEffects().isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                            effectsRepository.containsTextEffect(),
                            effectsRepository.containsStickerEffect(),
                            containsInteractionEffect(),
                            effectsRepository.containsBlurEffect(),
                            effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                            containsAutoCutEffects(),
                            getCanShowCaptions()
                        )
                    )
                }
            }
        }
    }

    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit = { musicEffects: List<MusicEffect> ->
        musicEffects.firstOrNull()?.let {
            if (it is EditorMusicEffect) {
                if (containsAutoCutEffects()) {
                    // For example, title "Song" and artist "Band" give "Song - Band".
                    val trackName = "${it.sourceTitle} - ${it.sourceArtist}"
                    _autoCutTrackName.postValue(trackName)
                } else {
                    _autoCutTrackName.postValue(null)
                }
            }
        }
        if (musicEffects.isEmpty()) {
            _autoCutTrackName.postValue(null)
        }

        videoPlayer?.run {
            if (isPrepared()) {
                // The qualified receiver calls the view model's own setMusicEffect, not a
                // same-named member of VideoPlayer that the run block would otherwise resolve to
                // first.
                this@EditorViewModel.setMusicEffect(musicEffects)
            }
        }
    }

    // Activated once by a single-shot observer so that mask effects are restored
    private val maskEffectsDeserialization: LiveData<Boolean> =
        object : LiveData<Boolean>() {
            override fun onActive() {
                super.onActive()
                // The value is set on every activation, so any later observer receives the current
                // supportsMaskEffects again.
                value = supportsMaskEffects
            }
        }.also {
            val data = it.nonNull()
            // The observer removes itself after the first value, so the forced activation happens
            // once instead of lasting for the view model's lifetime.
            data.observeForever(object : Observer<Boolean> {
                override fun onChanged(value: Boolean) {
                    data.removeObserver(this)
                }
            })
        }


    private var _nextActionData: MutableLiveData<Event<Any>> = MutableLiveData()

    private var _waitingState = MutableStateFlow<WaitingState>(WaitingState.Idle)

    private val autoCutTracksStateFlow = MutableStateFlow<List<TrackData>>(emptyList())

    private val _waveBlocks = MutableLiveData<List<Float>>()

    private val downloadingStateFlow = MutableStateFlow<DownloadState>(DownloadState.Started)

    init {
        viewModelScope.launch(CoroutineDispatcherProvider.main) {
            playerState.collect { state ->
                playState.postValue(
                    when (state) {
                        PlayerState.IDLE -> PlayState.PLAY
                        PlayerState.PLAYING -> PlayState.PAUSE
                        PlayerState.PAUSED -> PlayState.PLAY
                        PlayerState.BUFFERING -> PlayState.PAUSE
                        PlayerState.PREPARING -> PlayState.PAUSE
                        else -> null
                    }
                )
            }
        }
        viewModelScope.launch {
            autoCutMusicHelper.autoCutTracksFlow.collect { tracks ->
                handleAutoCutTrackProcessedState(tracks = tracks)
            }
        }
        viewModelScope.launch {
            autoCutTracksStateFlow().collect { tracks ->
                if (containsAutoCutEffects()) {
                    // Ranges are recomputed only while auto-cut effects are present; otherwise new
                    // track lists leave currentVideoRecordRanges unchanged.
                    currentVideoRecordRanges = toggleAutoCutEffects(
                        autoCutTracks = tracks,
                        effectsRepository = effectsRepository
                    )
                    // Going through the callback also refreshes the applied-effects state, and
                    // does nothing if the player is not prepared.
                    onEffectsChangedCallback.invoke(effectsRepository.buildEffects())
                }
            }
        }
        audioPlayer.setPositionUpdateListener {
            _trackCurrentPosition.value = it
        }
    }

}
