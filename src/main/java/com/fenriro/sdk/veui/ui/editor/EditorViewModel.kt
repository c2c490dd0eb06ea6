/*
 * Runs the editor screen: it keeps the editing session's timed effects in EffectsRepository, its
 * on-video objects (text, captions, stickers, blur, interactions) in objectsEffectsData, and its
 * music and recommended sounds, and it drives a VideoPlayer and an AudioPlayer from them. The
 * usual order is onOpen, which binds the player and registers the repository callbacks, then
 * onStart, which prepares AR data, can restore the serialized effects from the session file and
 * resumes playback. Each edit goes through the repository, whose callbacks push the effects to the
 * player and post an AppliedEffectsState. serializeAllEffects writes the state back to the session
 * file, and onNext, saveCurrentDraft and closeDraft handle drafts and the export parameters. The
 * top-level classes after the view model hold its coroutine bodies, LiveData handlers and
 * next-action callbacks, and most of them reach into its internal state directly.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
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
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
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
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ExportParamsHolder
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.ColorGenerator
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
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
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.nonNull
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import com.fenriro.sdk.veui.data.StickerLoadingException
import androidx.core.net.toUri
import androidx.lifecycle.asFlow
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ext.createBlurMaskBitmap
import com.fenriro.sdk.veui.ext.deepCopy
import kotlin.jvm.internal.Ref
import android.net.Uri
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EffectProvider
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import kotlinx.coroutines.CoroutineStart
import android.os.SystemClock
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import androidx.core.net.toFile
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.core.ui.ext.isEmpty
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.veui.domain.SerializableEffectParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ext.drawBlurMask
import kotlin.reflect.KClass
import java.lang.reflect.Method
import androidx.lifecycle.asLiveData
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import java.util.Locale
import android.content.Intent
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.ui.widget.ThumbnailsView
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import android.view.SurfaceHolder
import com.fenriro.sdk.core.domain.DraftAlertType
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import androidx.lifecycle.SavedStateHandle
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.core.ui.postEmptyEvent
import kotlinx.coroutines.flow.FlowCollector
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import kotlinx.coroutines.CoroutineScope
import com.fenriro.sdk.core.ext.buildResourceUri
import com.fenriro.sdk.core.ext.sortWithOrder

/**
 * Gets every collaborator through the constructor. It implements VideoThumbsMessageConsumer so
 * that the thumbnails requested in loadThumbs come back through handleVideoThumbsMeta and
 * handleThumbnails.
 */
internal class EditorViewModel(
    val context: Context,
    val arEffectHandler: EditorAREffectHandler,
    val sessionHelper: EditorSessionHelper,
    val stickerLoader: StickerLoader,
    private val maskRenderFactory: IMaskRendererFactory,
    internal val editorConfig: EditorConfig,
    val editorEffects: EditorEffects,
    private val stickerKeyProvider: StickerKeyProvider,
    val typefaceProvider: TextOnVideoTypefaceProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val videoPlayerProvider: VideoPlayerProvider,
    internal val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider,
    val effectsRepository: EffectsRepository,
    private val exportParamsHolder: ExportParamsHolder,
    val draftManager: DraftManager,
    internal val confirmationDialogProvider: ConfirmationDialogProvider,
    private val colorGenerator: ColorGenerator,
    private val draftConfig: DraftConfig,
    private val playerScaleType: PlayerScaleType,
    val sessionProvider: EditorSessionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache,
    private val thumbAspectProvider: ThumbAspectProvider,
    internal val backDialogProvider: PopUpDialogProvider,
    internal val captionsProcess: CaptionsProcess,
    internal val autoCutMusicHelper: AutoCutMusicHelper,
    private val autoCutConfigured: Boolean,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    internal val musicDataExtractor: MusicDataExtractor,
    private val audioPlayer: AudioPlayer,
    private val durationFormatter: DurationFormatter,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    private val trackDataValidator: TrackDataValidator,
    private val textStyles: TextStyles,
    private val textRenderManager: TextRenderManager,
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    // Marker payload for actionEventData. It is posted when onNext's space check fails and when
    // putFullRangedStickerEffect cannot save the GIF.
    object NotEnoughSpaceEvent

    // Created by loadPreviousEffects each time a visual, time or mask effect screen opens, and set
    // to null for effect type 1000. It backs undo, cancel and the "has applied effects" checks,
    // and every call on it is null-safe, so those calls do nothing while it is null.
    internal var actionEffectsHelper: ActionEffectsHelper? = null
    // Working copy of the selected recommended track while the sound screen is open. Only
    // saveRecommendedSound copies it into effectsRepository.musicEffects, and only if audio is
    // still playing. Discarding, saving or a download error sets it back to null.
    internal var appliedRecommendedSound: EditorMusicEffect? = null
    // Set by stopApplyingEffect while the player is still running. The playerState collector in
    // init finishes this effect once the player reports IDLE or FINISHED, so the effect's end
    // matches the position where playback actually stopped.
    internal var applyingEffectToStop: UUID? = null
    // Stops restorePlayback from restarting the recommended sound after the user paused it.
    // toggleAudioPlayerPlay sets it to true, and selecting a track or closing the audio browser
    // sets it back to false.
    private var audioPausedByUser: Boolean = false
    // Non-null from the moment a session clear is launched. shouldClearData returns false while it
    // is set, and onBack only nulls it once the job completes, so a second clear cannot start over
    // a running one.
    private var clearDataJob: Job? = null
    // Same guard as clearDataJob, for closing a draft; shouldCloseDraft reads it.
    private var closeDraftJob: Job? = null
    // Collects autoCutMusicHelper.downloadingState while the recommended-sound screen is open. It
    // is cancelled on save and on discard.
    private var downloadingStateCollectionJob: Job? = null
    // Delayed job that shows WaitingState.DraftSaving. saveCurrentDraft cancels it when it
    // finishes, so a save shorter than the delay never shows the saving state.
    private var draftWaitSavingJob: Job? = null
    // Delayed job that shows WaitingState.EffectActivation while a mask loads.
    // onEffectInitialActivationDone cancels it.
    private var effectWaitActivationJob: Job? = null
    internal var effectsWaitLoadingJob: Job? = null
    // End, in source milliseconds, of the range the audio player loops; startPlayback sets it
    // together with startPlaybackMs.
    private var endPlaybackMs: Long = 0L
    internal var isAudioBrowserVisible: Boolean = false
    // Set in onOpen from the opened ranges. It turns off captions (canShowCaptions,
    // prepareInitialCaptions) and auto-cut (supportsAutoCut).
    private var isPipApplied: Boolean = false
    // Path of the last mask whose activation started. The done callback only resumes playback when
    // the finished path equals this one.
    private var lastActivatedMaskEffect: String? = null
    // Start on source saved by startAutoCutAdjustSound, so that onAutoCutAdjustSoundDiscard can
    // put the track back where it was.
    private var previousStartPosition: Long = 0L
    // The running LUT creation. putLutEffect cancels it before starting another, so only the
    // latest selection is added.
    private var putLutJob: Job? = null
    // Last effects read by restoreEffects. SerializeAllEffectsProvider reuses its object effects
    // when their count still matches the current set.
    internal var serializedEffects: SessionJsonSerializer.SerializedEditorEffects? = null
    // Original video volume captured when the recommended-sound screen opens (type 2005), and
    // restored by discardRecommendedSound.
    private var startOriginalVideoVolume: Float = 0f
    private var startPlaybackMs: Long = 0L
    // Computed in prepareInitialCaptions from the licence, PiP, validation of the ranges and the
    // auto-cut flag. destroyCaptions only stops the captions process when it is true.
    private var supportsCaptionsProcessing: Boolean = false
    // Handler taken from thumbCollectorsCache in loadThumbs. Stopping it is the only cleanup the
    // thumbnails need, and onBack, onCleared, releaseResources and the next loadThumbs all do it.
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    // Obtained in onOpen or onReOpen and released in releaseResources, and null before and after
    // that. Every use is a safe call, so calls made while it is null do nothing.
    internal var videoPlayer: VideoPlayer? = null

    
    // Fixed at construction: the config must allow visual effects and at least one visual effect
    // must be provided.
    internal val supportsVisualEffects: Boolean = editorConfig.editorSupportsVisualEffects
            && editorEffects.visual.isNotEmpty()

    
    // Fixed at construction: the config flag and a non-empty list of time effects.
    internal val supportsTimeEffects: Boolean = editorConfig.editorSupportsTimeEffects
            && editorEffects.time.isNotEmpty()

    
    // Fixed at construction: the config flag and a mask renderer factory that reports support.
    internal val supportsMaskEffects: Boolean = editorConfig.editorSupportsMaskEffects
            && maskRenderFactory.supportsMaskRendering()


    
    // Volumes for the sound-mix controls. requestRecommendedSoundsVolume fills it and
    // restoreRecommendedSoundsVolume reads it back.
    private val _recommendedSoundsVolume: MutableLiveData<AdvancedAudioVolumeParams> = MutableLiveData()

    // Ranges passed to onOpen. They are kept for advancedAudioVolumeParamsProvider, which needs
    // them to report the original-audio volume.
    private var currentVideoRecordRanges = emptyList<VideoRecordRange>()

    // Visual effects are prepared once, on the IO dispatcher
    internal val visualEffectsAsync: Deferred<List<Effect>> by lazy {
        // Being lazy, the async only starts on the first read of the property, normally the first
        // runLoadEffects for type 2001. Later awaits return the same list, and the job ends with
        // viewModelScope.
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            // Resolves to the top-level function of the same name, which takes the view model as
            // its argument; the Deferred property itself cannot be called.
            visualEffectsAsync(this@EditorViewModel)
        }
    }

    // Time effects are prepared once, on the IO dispatcher
    internal val timeEffectsAsync: Deferred<List<Effect>> by lazy {
        // Same lazy, single start as visualEffectsAsync, for the list used by effect type 2002.
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            timeEffectsAsync(this@EditorViewModel)
        }
    }

    
    // Playback position of the audio player, updated by the listener installed in init.
    private val _trackCurrentPosition = MutableLiveData(0L)
    // Passes on the AR handler's errors unchanged, so the screen can observe them without reaching
    // the handler.
    val effectErrorData: LiveData<Event<Exception>> = arEffectHandler.effectErrorData
    // Set to true in onStart and to false by both session clearers. serializeAllEffects returns at
    // once while it is false, so after a clear no later call rewrites the session file.
    internal var effectsSerializationEnabled: Boolean = false
    /**
     * AtomicBoolean lets this flag be read and set from different threads without a lock. Its
     * compareAndSet lets exactly one caller move it from false to true.
     */
    // Atomic because the restoration flag is read inside the effects callback, which may run apart
    // from the code that sets it.
    internal val isEffectRestorationInProgress = AtomicBoolean(false)
    // Flags for which kinds of effect are applied. It is posted from many places, each guarded by
    // isEffectRestorationInProgress, and through postValue, so it can be posted from IO coroutines
    // as well as from the main thread.
    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    
    // Recommended tracks together with the one-shot scroll event. The second collector in init
    // feeds it.
    internal val _autoCutMusicState = MutableLiveData<AutoCutTrackScrollState>()

    // "Title - Artist" of the auto-cut music track, or null when no auto-cut effect applies or no
    // music is set.
    private val _autoCutTrackName = MutableLiveData<String?>()

    // Name of the colour effect read from the session. colorEffectData uses it to pick that LUT
    // once the colour list arrives.
    internal val restoredColorEffectData = MutableLiveData<Event<String>>()
    // Playback position in total milliseconds, posted by the player callback. Applying, stopping
    // and undoing effects read their timeline positions from it.
    val editorPositionUpdateData = MutableLiveData<Int>()
    // UUID of the effect being applied while the user holds it, or null. Mask activation pauses
    // and resumes the player only while it is set.
    val editorApplyingEffect = MutableLiveData<UUID?>()
    // Total duration of the opened ranges, set in onOpen. Full-range object effects use it as
    // their duration, and a FINISHED player moves the position to it.
    internal val editorTotalDurationData = MutableLiveData<Int>()
    // Whether the current effect screen has applied effects of its type, as ActionEffectsHelper
    // reports.
    internal val effectsAppliedData = MutableLiveData<Boolean>()
    // One-shot playback errors, posted from the player callback.
    internal val playerExceptionData = MutableLiveData<Event<PlaybackError>>()
    // Shows the checkable LUT list, unless a restored colour name matches one of its entries. In
    // that case colorEffectDataUpdate selects and applies that LUT instead and does not post the
    // list. A name that arrives before the list waits in lastRestoredColor until the list comes.
    internal val colorEffectData = MediatorLiveData<List<CheckableArEffect>>().apply {
        // Both handlers share the latest colour list and restored colour name, so either source
        // changing recomputes the colour data from both.
        val lastCheckableColors = Ref.ObjectRef<List<CheckableArEffect>?>()
        // The Ref.ObjectRef boxes are shared by the two handler objects, so each handler sees the
        // latest value the other one stored.
        val lastRestoredColor = Ref.ObjectRef<String?>()
        addSource(
            arEffectHandler.checkableLutsData,
            CheckableColorsHandler(lastCheckableColors, lastRestoredColor, this@EditorViewModel, this)
        )
        addSource(
            restoredColorEffectData,
            RestoredColorEventHandler(lastRestoredColor, lastCheckableColors, this@EditorViewModel, this)
        )
    }
    // Effect list shown by the effect screen. loadEffects empties it first, then runLoadEffects
    // fills it, directly for visual and time effects and through an added source for masks.
    internal val effectsData = MediatorLiveData<EffectsData>()
    // Typefaces for text on video, set by LoadTextFontsLaunch and read by
    // renderTextBitmapWithStyle.
    internal val textFontsData = MutableLiveData<List<TextOnVideoTypeface>>()
    // UI play state. The playerState collector maps the player's state into it, and the direct
    // play and pause calls also set it.
    internal val playState = MutableLiveData<PlayState>()
    // Copy of the history stack of the effect screen that is open, published by
    // loadPreviousEffects.
    internal val effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()
    // The current on-video objects. Every change assigns a new set instead of mutating the old
    // one, so observers are notified. Text, sticker and blur entries have a matching timed effect
    // in the repository under the same UUID, and interaction entries do not.
    internal val objectsEffectsData = MutableLiveData<Set<ObjectEffect>>(emptySet())

    // Each entry is the full list of timeline marks after one more effect, so the top entry is the
    // current state. convertToTypedEffect pushes a copy of the top with one mark added, and
    // handleAppliedEffects replaces the whole stack.
    private var visualEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var maskEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()
    private var timeEffectsHistoryStack = Stack<ArrayList<TimeLineEntryPosition>>()

    // One-shot event telling the screen which interaction type was just added.
    internal val interactionOnVideoJustAdded = MutableLiveData<Event<InteractionOnVideoType>>()

    // One-shot event; only NotEnoughSpaceEvent is posted here.
    internal val actionEventData = MutableLiveData<Event<NotEnoughSpaceEvent>>()

    // One Matrix used as scratch space by every setCoordinates call in this class, so that no call
    // creates a new Matrix.
    private val transformationMatrix = Matrix()

    // LUT selected when the colour screen was opened (type 1000). It starts as the handler's
    // normal LUT.
    internal var lastColorEffect: ArEffect =
        arEffectHandler.normalLutEffect

    // Converts positions in total milliseconds into per-range time bundles. Its ranges are set
    // only in onOpen, so the conversions follow the ranges opened there.
    private val durationHelper: DurationHelper = DurationHelper()

    // Viewport reported by the player, passed on to the UI.
    private val _screenViewportData = MutableLiveData<GlViewport>()

    // Whether the recommended-sound controls accept input. DownloadingStateCollector turns it off
    // during a download and on again afterwards.
    internal val _isRecommendedSoundControlsEnable = MutableLiveData<Boolean>()

    
    // Whether the audio player is running a track. Several things depend on it: the isPlaying
    // flags of the track list, the volume report, saveRecommendedSound and toggling.
    private val isAudioPlayerPlaying = MutableLiveData(false)

    // Shared empty extras for draft saves that carry none.
    internal val emptyBundle = Bundle()

    // Size of the area object effects are edited in, kept for the UI through its getter and
    // setter.
    private var objectEffectAreaSize = Size(0, 0)

    // Delivers collector results back to this view model as the consumer.
    private val thumbsMessageHandler: VideoThumbsMessageHandler = VideoThumbsMessageHandler(this)
    // Latest thumbnail layout, set by handleVideoThumbsMeta.
    internal val thumbsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>()

    // Index of the first thumbnail of each range inside the flattened bitmap list, built in
    // handleVideoThumbsMeta.
    private var thumbnailsStartIndices: Map<ParcelUuid, Int> = emptyMap()

    // replay = 1 gives a late collector the latest list, and DROP_OLDEST lets tryEmit in
    // handleThumbnails always succeed without suspending.
    private val _thumbnailsBitmapData = MutableSharedFlow<List<Bitmap>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // Raw player state. A StateFlow is safe to set from the player's callback thread, and
    // stopApplyingEffect reads its current value.
    private val playerState = MutableStateFlow(PlayerState.IDLE)

    // One-shot event raised when a recommended track fails to download.
    internal val _trackDownloadErrorEvent = MutableLiveData<Event<Unit>>()

    
    // Sound and video lengths plus the start offset used by the track-adjust UI.
    private val _adjustTrackData: MutableLiveData<AdjustTrackData> = MutableLiveData()

    // Formatted start and duration strings for the track-adjust UI.
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    // Sent with each track-list update. runHandleRequestedAudioTrack sets a fresh true event so
    // the list scrolls once to the track it just added.
    internal var scrollToStartRecommendedSounds = Event(false)

    // The player may call these off the main thread, so LiveData is updated with postValue while
    // the StateFlow is set directly.
    private val videoPlayerCallback = object : VideoPlayer.Callback {
        override fun onVideoPositionChanged(positionMs: Int) {
            editorPositionUpdateData.postValue(positionMs)
        }

        override fun onPlayStateChanged(state: PlayerState) {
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

    
    // Reacts to mask loading in the player, but only while an effect is being applied by the user;
    // the rest of the time it only records the path.
    private val maskEffectsListener = object : VideoPlayer.MaskEffectsListener {
        override fun onEffectInitialActivationStart(path: String) {
            // The path is recorded before the early return, so a later done callback can be
            // matched even when nothing was applying at the start.
            lastActivatedMaskEffect = path

            editorApplyingEffect.value ?: return

            // Pauses at once. The loading state is shown after EFFECT_ACTIVATION_NOTIFY_DELAY_MS,
            // so a mask that loads faster never shows it.
            videoPlayer?.pause()
            effectWaitActivationJob?.cancel()
            effectWaitActivationJob = viewModelScope.launch(EmptyCoroutineContext) {
                EffectActivationStartLaunch(this@EditorViewModel).invoke(this)
            }

        }

        override fun onEffectInitialActivationDone(path: String) {
            effectWaitActivationJob?.cancel()
            // Cancelling the delayed job first means EffectActivation cannot overwrite
            // EffectActivated afterwards.
            _waitingState.value = WaitingState.EffectActivated
            // Resumes only if the user is still applying an effect and the finished mask is the
            // latest one started, so an older mask finishing late does not restart playback.
            if (editorApplyingEffect.value != null && path == lastActivatedMaskEffect) {
                videoPlayer?.play(false)
            }
        }
    }

    // Registered on the repository in onOpen and onReOpen. It pushes each new effect set to a
    // prepared player and, outside restoration, posts the applied-effects flags.
    private val onEffectsChangedCallback: (Effects) -> Unit = { effects: Effects ->
        videoPlayer?.run {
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
                            appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                            effectsRepository.containsTextEffect(),
                            effectsRepository.containsStickerEffect(),
                            containsInteractionEffect(),
                            effectsRepository.containsBlurEffect(),
                            effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                            containsAutoCutEffects(),
                            canShowCaptions
                        )
                    )
                }
            }
        }
    }

    // Registered next to the effects callback. It keeps the auto-cut track name in step with the
    // first music effect and passes the list to a prepared player.
    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit = { musicEffects: List<MusicEffect> ->
        musicEffects.firstOrNull()?.let {
            if (it is EditorMusicEffect) {
                if (containsAutoCutEffects()) {
                    // For example, a title "Song" by artist "Band" gives "Song - Band".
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
                this@EditorViewModel.setMusicEffect(musicEffects)
            }
        }
    }

    // Activated once by a single-shot observer so that mask effects are restored
    internal val maskEffectsDeserialization: MaskEffectsDeserializer =
        MaskEffectsDeserializer(this).also {
            // observeForever makes the mediator active, so its source on the AR mask list is
            // attached and checkForCompletion can run. ObserveOnceObserver removes itself at the
            // first Event the mediator posts, which happens when the masks are restored; the
            // mediator then goes inactive and stops listening.
            it.observeForever(ObserveOnceObserver(it))
        }


    // One-shot next-step instruction produced by onNext.
    private var _nextActionData: MutableLiveData<Event<EditorNextAction>> = MutableLiveData()

    // Progress state for waits that can be long. Each waiting step sets it only after a short
    // delay, and resetWaitingState returns it to Idle.
    internal var _waitingState = MutableStateFlow<WaitingState>(WaitingState.Idle)

    // Recommended tracks with their download and play flags. The helper's track list,
    // applyDownloadingState and runHandleRequestedAudioTrack all write it.
    internal val autoCutTracksStateFlow = MutableStateFlow<List<AutoCutTrackState>>(emptyList())

    // Amplitude blocks for the waveform, filled by WaveBlocksCalculator.
    internal val _waveBlocks = MutableLiveData<List<Float>>()

    // Last download state, forwarded by DownloadingStateCollector. It is combined with the track
    // list in autoCutTracksState.
    internal val downloadingStateFlow = MutableStateFlow<DownloadState>(DownloadState.Started)

    init {
        // Runs on the main dispatcher, so the LiveData writes below can use value as well as
        // postValue.
        viewModelScope.launch(CoroutineDispatcherProvider.main) {
            playerState.collect { state ->
                playState.postValue(
                    when (state) {
                        // BUFFERING and PREPARING count as playing for the UI. Any other state,
                        // FINISHED among them, posts null.
                        PlayerState.IDLE -> PlayState.PAUSED
                        PlayerState.PLAYING -> PlayState.PLAYING
                        PlayerState.PAUSED -> PlayState.PAUSED
                        PlayerState.BUFFERING -> PlayState.PLAYING
                        PlayerState.PREPARING -> PlayState.PLAYING
                        else -> null
                    }
                )
                // When playback finishes, the position jumps to the total duration so the timeline
                // shows the end.
                if (state == PlayerState.FINISHED) {
                    editorPositionUpdateData.value = editorTotalDurationData.value ?: 0
                }

                // Stop the effect that is waiting to be stopped once playback is idle or finished
                if (state == PlayerState.IDLE || state == PlayerState.FINISHED) {
                    // Finishes a stop requested while the player was still running; see
                    // stopApplyingEffect.
                    applyingEffectToStop?.let {
                        stopApplyingEffectInternal(it)
                    }
                    applyingEffectToStop = null
                }
            }
        }
        viewModelScope.launch {
            // Every new track list from the helper is mapped into track states, keeping the
            // already selected track marked as done.
            autoCutMusicHelper.autoCutTracksFlow.collect { tracks ->
                autoCutTracksStateFlow.emit(mapAutoCutMusicResult(tracks))
            }
        }
        viewModelScope.launch {
            // Collects the combined flow returned by autoCutTracksStateFlow(), not the StateFlow
            // of that name, and posts each result with the current scroll event.
            autoCutTracksStateFlow().collect { tracks ->
                _autoCutMusicState.postValue(
                    AutoCutTrackScrollState(tracks, scrollToStartRecommendedSounds)
                )
            }
        }
        // The listener assigns value, so the audio player is expected to call it on the main
        // thread.
        audioPlayer.setPositionUpdateListener {
            _trackCurrentPosition.value = it
        }
    }


    // Builds the recommended sound from the track state whose id matches. If no track matches,
    // appliedRecommendedSound becomes null. The effect spans trackEnd - trackStart: trackStart
    // 5000 and trackEnd 35000 give 30000 ms starting at 5000 on the source. The volume of the
    // previous sound is kept, or 1.0 if there was none.
    internal suspend fun applyAutoCutMusic(trackId: String, trackFile: File) {
        SdkLogger.debug("AutoCut", "applyAutoCutMusic = $trackId")
        appliedRecommendedSound = autoCutTracksStateFlow.value.firstOrNull { it.autoCutTrack.id == trackId }?.let {
            EditorMusicEffect(
                ParcelUuid(UUID.randomUUID()),
                trackFile.toUri(),
                it.autoCutTrack.trackEnd - it.autoCutTrack.trackStart,
                it.autoCutTrack.trackStart,
                0L,
                appliedRecommendedSound?.volume ?: 1.0f,
                0,
                trackFile.toUri(),
                it.autoCutTrack.trackEnd - it.autoCutTrack.trackStart,
                null,
                FadeEffect.EMPTY,
                it.autoCutTrack.trackName,
                it.autoCutTrack.trackDuration,
                null,
                MusicEffectType.TRACK,
                it.autoCutTrack.artist,
                coverUrl = it.autoCutTrack.imageUrl,
                sourceTrackUrl = it.autoCutTrack.trackUrl
            )
        }
        // Refreshes the adjust-track data so the adjust UI shows the new track's length and start.
        calculateAdjustTrackData()

        // The play-state check and the restart touch main-thread state, so they run on Main. Audio
        // restarts only if the video is already playing.
        withContext(Dispatchers.Main) {
            if (playState.value == PlayState.PLAYING) {
                playRecommendedSoundFromCurrentPosition()
            }
        }
    }

    // Merges one download state into the track list and emits the result back into
    // autoCutTracksStateFlow. The combine that called this then runs once more with that list; the
    // second pass returns early or produces an equal list, which the StateFlow drops, so the cycle
    // ends.
    private suspend fun applyDownloadingState(
        downloadingState: DownloadState,
        listOfTracks: List<AutoCutTrackState>
    ): List<AutoCutTrackState> {
        // A finished track keeps the list unchanged unless a new download is in progress
        if (listOfTracks.any { it.downloadingState is AutoCutDownloadState.Done } && downloadingState !is DownloadState.Progress) {
            return listOfTracks
        }
        val newValue =
            when (downloadingState) {
                is DownloadState.Progress -> {
                    // Only the downloading track shows progress, and no track plays while a
                    // download runs.
                    listOfTracks.map {
                        AutoCutTrackState(
                            downloadingState = if (it.autoCutTrack.id == downloadingState.trackId) {
                                AutoCutDownloadState.InProgress
                            } else {
                                AutoCutDownloadState.Default
                            }, isPlaying = false, autoCutTrack = it.autoCutTrack
                        )
                    }
                }
                is DownloadState.Success -> {
                    // The finished track becomes Done and is marked as playing; every other track
                    // is reset.
                    listOfTracks.map {
                        val isDone = it.autoCutTrack.id == downloadingState.trackId
                        AutoCutTrackState(
                            downloadingState = if (isDone) AutoCutDownloadState.Done else AutoCutDownloadState.Default,
                            isPlaying = isDone,
                            autoCutTrack = it.autoCutTrack
                        )
                    }
                }
                is DownloadState.Error -> {
                    // Any error resets every track, so no track is left showing progress.
                    listOfTracks.map {
                        AutoCutTrackState(
                            downloadingState = AutoCutDownloadState.Default, isPlaying = false, autoCutTrack = it.autoCutTrack
                        )
                    }
                }
                else -> {
                    listOfTracks.map {
                        AutoCutTrackState(
                            downloadingState = AutoCutDownloadState.Default, isPlaying = false, autoCutTrack = it.autoCutTrack
                        )
                    }
                }
            }
        // Written back so that other readers of the StateFlow, such as
        // runHandleRequestedAudioTrack, see the merged flags.
        autoCutTracksStateFlow.emit(newValue)
        return newValue
    }

    private fun autoCutTracksState(): Flow<List<AutoCutTrackState>> {
        // Re-evaluates whenever either the track list or the download state changes.
        // distinctUntilChanged and flowOn(Default) keep repeated lists and the work off the main
        // thread.
        return autoCutTracksStateFlow.combine(downloadingStateFlow) { listOfTracks, downloadingState ->
            applyDownloadingState(downloadingState, listOfTracks)
        }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)
    }

    private fun autoCutTracksStateFlow(): Flow<List<AutoCutTrackState>> {
        // Adds the audio player's state: a track shows as playing only if it is downloaded (Done)
        // and the player is running. distinctBy on the extracted recommended-sound id keeps the
        // first entry of tracks that share an id.
        return autoCutTracksState().combine(
            isAudioPlayerPlaying.asFlow()
        ) { listOfTracks, isPlaying ->
            // Copy of autoCutTracksStateFlow with different isPlaying variable
            listOfTracks.map {
                AutoCutTrackState(
                    autoCutTrack = it.autoCutTrack,
                    downloadingState = it.downloadingState,
                    isPlaying = it.downloadingState is AutoCutDownloadState.Done && isPlaying
                )
            }.distinctBy {
                autoCutMusicHelper.extractRecommendedSoundTrackId(it.autoCutTrack)
            }// distinctBy because remove equal tracks
        }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)
    }

    private fun calculateAdjustTrackData() {
        // Reads the property once so the values computed below cannot mix two different tracks.
        // Without a sound, the lengths and the start are 0.
        val sound = appliedRecommendedSound
        _adjustTrackData.value = AdjustTrackData(
            audioDurationMs = sound?.sourceDurationMs ?: 0,
            videoDurationMs = (editorTotalDurationData.value ?: 0).toLong(),
            startPosition = sound?.startOnSourceMs ?: 0,
        )
        _adjustTrackDurations.value = AdjustTrackDurations(
            timeStart = durationFormatter.format(appliedRecommendedSound?.startOnSourceMs ?: 0),
            trackDuration = durationFormatter.format(appliedRecommendedSound?.sourceDurationMs ?: 0),
        )
    }

    private fun cancelCollectionOfDownloadingState() {
        // Cancels the collection and drops the job, so a later collectDownloadingState starts
        // fresh.
        downloadingStateCollectionJob?.cancel()
        downloadingStateCollectionJob = null
    }

    // Moves one caption relative to the caption the user dragged: recalculateEffectCoordinates
    // maps the change from originCoordinatesParams to coordinatesParams onto this effect. effects
    // must really be a mutable set, because it is cast and edited in place;
    // updateCaptionsEffectCoordinates passes a fresh copy.
    private fun changeCoordinatesOfCaptionEffectAndSerialize(
        originCoordinatesParams: ObjectEffectCoordinatesParams,
        effect: ObjectEffect.TextEffect,
        effects: Set<ObjectEffect>,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean = true
    ) {
        val currentEffect = effectsRepository.objectEffects().findEffectByUuid(effect.uuid.uuid)
        // Does nothing when the repository holds no matching visual drawable for the caption.
        val currentDrawable = currentEffect?.drawable as? VisualEffectDrawable ?: return

        val effectCoordinatesParams = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
            effect,
            originCoordinatesParams,
            coordinatesParams,
        )

        (currentDrawable.renderParamsProvider as? RectParams)?.setCoordinates(
            effectCoordinatesParams.x,
            effectCoordinatesParams.y,
            effectCoordinatesParams.width,
            effectCoordinatesParams.height,
            effectCoordinatesParams.scale,
            effectCoordinatesParams.rotation,
            transformationMatrix,
        )

        // The new timestamp marks the copy as a changed effect, which the draft comparison treats
        // as a difference.
        effect.copy(
            coordinatesParams = effectCoordinatesParams,
            creationTimestampMs = System.currentTimeMillis(),
        ).also { newEffect ->
            (effects as MutableSet<ObjectEffect>).replace(newEffect)

            // The same drawable is removed and added again in a new timed effect, so the
            // repository notifies its callbacks and the player gets the moved caption.
            effectsRepository.removeEffect(effect.uuid.uuid)
            effectsRepository.addEffect(
                createVisualTypedEffect(currentDrawable, newEffect.startOnTimelineMs.toInt(), newEffect.effectDurationMs.toInt())
            )

            if (serializeChanges) {
                serializeEffect(newEffect)
            }
        }
    }

    private fun checkForAppliedEffectsOfType(effectType: Int) {
        // No helper, meaning no effect screen is open, counts as nothing applied.
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffectsOfType(effectType) ?: false
    }



    // Always the repository's current list; nothing is cached here.
    internal val appliedMusicEffects: List<MusicEffect>
        get() = effectsRepository.musicEffects

    // Blur effect data helpers
    private val currentBlurEffects: List<ObjectEffect.BlurEffect>
        get() = this.currentObjectEffects
            .filterIsInstance<ObjectEffect.BlurEffect>()

    // An unset LiveData reads as empty, so the blur helpers never see null.
    private val currentObjectEffects: Collection<ObjectEffect>
        get() = objectsEffectsData.value ?: emptyList()

    // The session's own aspect settings take precedence over the provider's default.
    private val aspectRatio: AspectRatio
        get() = sessionHelper.getAspectSettings()?.aspectRatio
            ?: aspectRatioProvider.provide()

    // Uses the screen type ids listed in handleAppliedEffects. Any other id gives an empty stack.
    private fun getCurrentEffectsByType(effectTypeId: Int): Stack<TypedTimedEffect<*>> {
        return when (effectTypeId) {
            2001 -> effectsRepository.visualEffects()
            2002 -> effectsRepository.timeEffects()
            1001 -> effectsRepository.maskEffects()
            else -> Stack()
        }
    }

    // Searches the effects the helper took when the screen opened. cancelAppliedEffects uses it to
    // put back an effect deleted since then; an effect that is not found is skipped.
    private fun findEffectToRestore(uuid: UUID, onEffectFound: (TypedTimedEffect<*>) -> Unit) {
        val effectList =
            actionEffectsHelper?.currentEffects ?: return
        effectList.findEffectByUuid(uuid)?.let(onEffectFound)
    }

    // Deletes any file in the movies storage whose name without its extension is the effect's
    // UUID. A folder that cannot be listed means nothing is deleted.
    private fun deleteEffectFile(effect: TimedEffect) {
        val effectUuid = effect.uuid.toString()
        val files = sessionHelper.getMoviesStorage().listFiles() ?: return
        files.find { it.nameWithoutExtension == effectUuid }?.delete()
    }

    private fun collectDownloadingState() {
        // The job is kept so that cancelCollectionOfDownloadingState can stop the collection on
        // save or discard.
        downloadingStateCollectionJob = viewModelScope.launch {
            autoCutMusicHelper.downloadingState.collect(DownloadingStateCollector(this@EditorViewModel))
        }
    }

    // Builds a timed effect whose end is start + duration, in both total and per-range form. A
    // start of 2000 with a duration of 3000 ends at 5000 ms, and durationHelper splits both
    // positions across the ranges.
    private fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startTimelineMs: Int,
        effectDurationMs: Int
    ): VisualTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs)
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs + effectDurationMs)

        return VisualTimedEffect(
            drawable,
            startPosition,
            startTimelineMs,
            endPosition,
            startTimelineMs + effectDurationMs
        )
    }

    // Same start and end calculation as createVisualTypedEffect, for speed drawables.
    private fun createSpeedTypedEffect(
        drawable: SpeedEffectDrawable,
        startTimelineMs: Int,
        effectDurationMs: Int
    ): SpeedTimedEffect {
        val startPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs)
        val endPosition = durationHelper.getTimeBundleFromTotalPosition(startTimelineMs + effectDurationMs)

        return SpeedTimedEffect(
            drawable,
            startPosition,
            startTimelineMs,
            endPosition,
            startTimelineMs + effectDurationMs
        )
    }

    // Cancels the open screen's pending helper state and empties all three history stacks; applied
    // effects are not touched.
    internal fun clearEffectsHistoryStack() {
        actionEffectsHelper?.cancel()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()
    }

    // True if the repository holds editor effects, any object effect exists, music is applied or
    // the original volume was changed.
    internal fun containEffects(): Boolean =
        effectsRepository.containsEditorEffects() ||
            objectsEffectsData.value?.isNotEmpty() == true ||
            appliedMusicEffects.isNotEmpty() ||
            effectsRepository.videoVolumeHasChanged()

    internal fun containsInteractionEffect(): Boolean =
        objectsEffectsData.value?.any { it is ObjectEffect.InteractionEffect } == true

    // Turns one serialized timed effect back into a live effect and, except for type 8, records
    // its timeline mark in the matching history stack. It returns null when the type is unknown,
    // when no provider matches (a mask, for instance, before the AR masks are loaded) or when the
    // drawable is neither a visual nor a speed drawable.
    internal fun convertToTypedEffect(effectInfo: SerializableTimedEffectParams): TypedTimedEffect<*>? {

        val effectProvider = getEffectProvider(effectInfo)

        val historyStack = when (effectInfo.type) {

            1 -> visualEffectsHistoryStack
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            // Type 8 gets a fresh stack that is thrown away, so it passes the null check without
            // keeping history.
            8 -> Stack()

            else -> null
        }

        if (effectProvider == null || historyStack == null) return null

        // Each provide() builds a new drawable, so the restored effect does not share a drawable
        // with the effect lists.
        val drawable = effectProvider.provide()

        val effect = when (drawable) {
            is VisualEffectDrawable -> createVisualTypedEffect(
                drawable, effectInfo.startOnTimelineMs.toInt(),
                effectInfo.effectDurationMs.toInt()
            )
            is SpeedEffectDrawable -> createSpeedTypedEffect(
                drawable, effectInfo.startOnTimelineMs.toInt(),
                effectInfo.effectDurationMs.toInt()
            )
            else -> return null
        }

        // The mark stores fractions of the total duration: a start of 2000 with 3000 ms duration
        // in a 10000 ms video spans 0.2 to 0.5.
        if (effect.drawable.type != 8) {
            val effectPosition = TimeLineEntryPosition(
                effect.startTotal / durationHelper.totalDuration.toFloat(),
                (effectInfo.startOnTimelineMs + effectInfo.effectDurationMs) / durationHelper.totalDuration.toFloat(),
                when (effectProvider) {
                    is VideoEffectProvider -> ContextCompat.getColor(context, effectProvider.colorRes)
                    else -> {
                        // Builds a second drawable only to check whether it is a mask. A mask gets
                        // a colour generated from its uri, so the same mask always gets the same
                        // colour; other drawables are transparent.
                        when (val effectDrawable = effectProvider.provide()) {
                            is MaskDrawable -> colorGenerator.generateColor(effectDrawable.effectUri.toString())
                            else -> ContextCompat.getColor(context, com.fenriro.sdk.core.ui.R.color.transparent)
                        }
                    }
                }
            )

            // Copies the current top list and adds the new mark, so each stack level holds every
            // mark up to that effect and going back one level undoes one effect.
            historyStack.add((if (historyStack.isEmpty()) arrayListOf() else historyStack.peek()).deepCopy().apply {
                add(effectPosition)
            })

        }

        return effect
    }

    internal fun convertToVisualTimedEffectAutoCut(effectInfo: SerializableTimedEffectParams): VisualTimedEffect? {
        // Looks only in the auto-cut visual and transition lists and records no history.
        val effectProvider = getEffectProviderAutoCut(effectInfo) ?: return null
        val drawable = effectProvider.provide()

        return when (drawable) {
            is VisualEffectDrawable -> createVisualTypedEffect(
                drawable, effectInfo.startOnTimelineMs.toInt(),
                effectInfo.effectDurationMs.toInt()
            )
            else -> null
        }
    }

    // Loads the saved mask. If that throws, it draws a new mask at the preferred video size from
    // the saved coordinates. A type that is neither circle nor square returns null, and
    // restoreEffects then skips that blur effect.
    internal suspend fun getBlurMaskBitmap(effect: SerializableObjectEffectParams.Blur): Bitmap? = withContext(
        CoroutineDispatcherProvider.IO
    ) {
        try {
            sessionHelper.getBlurMaskBitmap(effect.bitmapUri)
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot get blur mask", e)
            val shapeType = when {
                ObjectEffect.BlurEffect.ShapeType.isCircle(effect.type) -> ObjectEffect.BlurEffect.ShapeType.Circle
                ObjectEffect.BlurEffect.ShapeType.isSquare(effect.type) -> ObjectEffect.BlurEffect.ShapeType.Square
                else -> return@withContext null
            }
            createBlurMaskBitmap(
                preferredVideoSize.width,
                preferredVideoSize.height,
                effect.coordinatesParams,
                shapeType
            )
        }
    }

    private fun destroyCaptions() {
        // Stops the captions process only if prepareInitialCaptions turned it on.
        if (supportsCaptionsProcessing) {
            SdkLogger.debug(TAG, "Destroy captions")
            viewModelScope.launch(EmptyCoroutineContext) {
                captionsProcess.stop()
            }
        }
    }

    internal val canShowCaptions: Boolean
        get() = FenriroLicenseManager.getLicense().supportsClosedCaptions && !isPipApplied

    internal fun clearPreviousCaptionsAudioAsync(): Deferred<Unit> =
        viewModelScope.async(CoroutineDispatcherProvider.IO) {
            SdkLogger.debug(TAG, "Clean workspace")
            CaptionsAudioClearer(this@EditorViewModel).run()
        }


    private fun pauseVideoAndAudio() {
        pauseVideo()
        pauseAudio()
    }

    // Loops the track from its start on the source for the whole video length, then seeks forward
    // by the video position so the sound lines up with the video. A start of 10000 and a seek of
    // 4000 give 14000 ms on the source.
    private fun playRecommendedSoundAndSeekTo(seekToMs: Long) {
        appliedRecommendedSound?.let { track ->
            startPlayback(track, track.startOnSourceMs, durationHelper.totalDuration.toLong())
            audioPlayer.setVolume(track.volume)
            audioPlayer.seekTo(track.startOnSourceMs + seekToMs)
        }
    }

    private fun playRecommendedSoundFromCurrentPosition() {
        // Starts from the track's own start point. The video is restarted in playRecommendedSound,
        // so both begin together.
        val trackStartPositionMs = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSound(
            trackStartPositionMs,
            durationHelper.totalDuration.toLong()
        )
    }

    private fun playRecommendedSound(startTimeMs: Long, rangeMs: Long) {
        // Sends the video back to 0 first, so the start of the loop matches the start of the
        // video.
        restartVideo()
        appliedRecommendedSound?.let { track ->
            startPlayback(track, startTimeMs, rangeMs)
            audioPlayer.setVolume(track.volume)
        }
    }

    internal fun pauseAudio() {
        // reset follows pause, so the next play has to prepare the track again, which
        // startPlayback does.
        audioPlayer.pause()
        audioPlayer.reset()
        isAudioPlayerPlaying.postValue(false)
    }


    private fun notifyPlayState(state: PlayState) {
        playState.value = state
    }

    // Posts the same flag set as onEffectsChangedCallback, from the repository's state, unless
    // effects are being restored.
    private fun notifyAppliedEffectStatesChanged() {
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
        val isApplyCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
        val isApplyAutoCut = containsAutoCutEffects()
        val canShowCaptions = canShowCaptions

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
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
    }

    // Marks as Done and playing the track whose id equals the UUID string of the first music
    // effect, and every other track as Default. With no music effects, every track is Default.
    internal suspend fun mapAutoCutMusicResult(autoCutMusicResultList: List<AutoCutTrack>): List<AutoCutTrackState> {
        return if (effectsRepository.musicEffects.isEmpty()) {
            autoCutMusicResultList.map {
                AutoCutTrackState(
                    downloadingState = AutoCutDownloadState.Default,
                    isPlaying = false,
                    autoCutTrack = it
                )
            }
        } else {
            val musicEffect = effectsRepository.musicEffects.first()
            autoCutMusicResultList.map {
                val isSelected = it.id == musicEffect.uuid.uuid.toString()
                val state = if (isSelected) {
                    AutoCutDownloadState.Done
                } else {
                    AutoCutDownloadState.Default
                }

                AutoCutTrackState(
                    downloadingState = state,
                    isPlaying = isSelected,
                    autoCutTrack = it
                ).also {
                    if (isSelected) {
                        // A selected track also posts the applied-effects flags. That post reads
                        // state owned by the main thread, hence the switch.
                        withContext(Dispatchers.Main) {
                            notifyAppliedEffectStatesChanged()
                        }
                    }
                }
            }
        }
    }

    private fun loadEffects(effectTypeId: Int) {
        // Clears the list at once so the screen does not show another type's effects while the
        // load runs.
        effectsData.value = EffectsData(emptyList(), false)
        viewModelScope.launch {
            runLoadEffects(effectTypeId)
        }
    }

    private fun loadPreviousEffects(effectTypeId: Int, drawTypeId: Int) {
        // The helper receives the effects currently in the repository for this type, so cancel can
        // later tell which ones were added or removed on this visit.
        actionEffectsHelper = ActionEffectsHelper(getCurrentEffectsByType(effectTypeId), drawTypeId)
        loadEffects(effectTypeId)
        effectHistoryData.value = getEffectsHistory(effectTypeId)
    }

    private fun getEffectProvider(effectInfo: SerializableTimedEffectParams): EffectProvider<EffectDrawable>? {
        // Matches by the simple class name of each candidate's drawable, building one drawable per
        // candidate. A mask is matched by the thumbnail uri kept in additionalInfo and resolves to
        // null until arMasksData has a value, which is why masks are restored through
        // MaskEffectsDeserializer.
        return when (effectInfo.type) {
            1 -> {
                editorEffects.visual.find {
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
                arEffectHandler.arMasksData.value?.find {
                    it.thumbnailUri.toString() == effectInfo.additionalInfo
                }?.let { effect ->
                    MaskDrawableEffectProvider(effect)
                }
            }

            else -> null
        }
    }

    private fun getEffectProviderAutoCut(effectInfo: SerializableTimedEffectParams): EffectProvider<EffectDrawable>? {
        // Same class-name matching as getEffectProvider, against the auto-cut visual and
        // transition lists only.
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
        // deepCopy means the screen can change its history without touching the stacks kept here
        // until handleAppliedEffects hands one back.
        return when (effectTypeId) {
            2001 -> visualEffectsHistoryStack.deepCopy()
            2002 -> timeEffectsHistoryStack.deepCopy()
            1001 -> maskEffectsHistoryStack.deepCopy()
            else -> Stack()
        }
    }

    /** Returns the effects history stack for the given effect type */
    private fun getEffectsHistoryStack(type: Int): Stack<ArrayList<TimeLineEntryPosition>>? {
        return when (type) {
            1 -> visualEffectsHistoryStack
            8 -> Stack()
            3 -> timeEffectsHistoryStack
            4 -> maskEffectsHistoryStack
            else -> null
        }
    }

    internal fun handleLoadHiResStickerResult(effectUuid: ParcelUuid) {
        // Copies the set, replaces the sticker with a copy marked hi-res and assigns the new set.
        // It does nothing if the sticker was removed during the download. The value assignment
        // needs the main thread.
        val stickerEffects = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        (findObjectEffectByUuid(effectUuid) as? ObjectEffect.StickerEffect)?.let {
            stickerEffects.replace(it.copy(isHiRes = true))
            objectsEffectsData.value = stickerEffects
        }
    }

    private fun loadHiResGif(effectUuid: ParcelUuid, sourceUri: Uri, url: String) {
        // Downloads the hi-res sticker into the file behind sourceUri, the file the sticker's
        // drawable already uses. Only StickerLoadingException is caught, and it is logged.
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            try {
                val animatedSticker = sourceUri.toFile()
                stickerLoader.loadStickerFile(
                    destinationFile = animatedSticker,
                    url = url
                )
                // Switches to Main because handleLoadHiResStickerResult assigns LiveData values.
                withContext(Dispatchers.Main) {
                    handleLoadHiResStickerResult(effectUuid)
                }
            } catch (ex: StickerLoadingException) {
                SdkLogger.warning("EditorViewModel", "Cannot load hi res gif", ex)
            }
        }
    }

    private fun prepareInitialCaptions(listOfVideoRecords: List<VideoRecordRange>) {
        // Caption processing needs the licence, no PiP, ranges the validator reports as AVAILABLE,
        // and no auto-cut flag that blocks closed captions.
        val support = captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(
            listOfVideoRecords
        ) == CaptionProcessingValidationType.AVAILABLE
        supportsCaptionsProcessing =
            FenriroLicenseManager.getLicense().supportsClosedCaptions
                    && !isPipApplied
                    && support && !effectsRepository.isAutoCutFlagUserForClosedCaptionsProcessing

        SdkLogger.debug(TAG_CAPTIONS_PROCESSOR, "Supports caption processing = $supportsCaptionsProcessing")
        if (supportsCaptionsProcessing) {
            viewModelScope.launch {
                // Old caption audio is deleted before the upload begins, so the uploaded audio
                // cannot be removed by the cleanup.
                clearPreviousCaptionsAudioAsync().await()
                SdkLogger.debug("EditorViewModel", "Prepare initial captions")
                captionsProcess.upload(viewModelScope, sessionHelper.deserializeCaptionsLanguage(), listOfVideoRecords)
            }
        }
    }

    /**
     * Checks for enough space before export
     */
    private fun hasEnoughSpaceForExport(range: VideoRangeList): Boolean {
        // The space check receives the summed playback durations together with the fastest speed
        // among the ranges.
        val totalDuration = range.data.fold(0L) { acc, rec -> acc + rec.providePlaybackDurationMs() }
        val maxPlaybackSpeed = range.data.maxOf { it.speed }
        return sessionHelper.hasEnoughSpace(totalDuration, maxPlaybackSpeed)
    }

    private inline fun EffectDrawable.ifMask(block: (MaskDrawable) -> Unit) {
        // Runs block only for mask drawables; it is used to send mask analytics events.
        if (this is MaskDrawable) {
            block(this)
        }
    }

    private fun launchDraftSavingNotifyJob() {
        // Restarts the delay on every call. With 300 ms, a save that ends within 300 ms is never
        // shown as saving.
        draftWaitSavingJob?.cancel()
        draftWaitSavingJob = viewModelScope.launch {
            delay(DRAFT_SAVING_NOTIFY_DELAY_MS)
            _waitingState.value = WaitingState.DraftSaving
        }
    }


    private fun provideAutoCutVideoRanges(): VideoRangeList? {
        // Reads the session file only when auto-cut effects are applied.
        if (!containsAutoCutEffects()) {
            return null
        }

        val start = SystemClock.elapsedRealtime()
        val serializedAutoCutTheme = SessionJsonSerializer.deserializeAutoCutThemes(sessionHelper.getSessionParamsFile())
        SdkLogger.debug(TAG, "provideAutoCutVideoRanges = ${SystemClock.elapsedRealtime() - start}")
        // With no themes, or with nothing deserialized, the caller keeps its source ranges.
        serializedAutoCutTheme?.let { params ->
            if (params.themes.isEmpty()) {
                return null
            }
            // Every video is rebuilt at normal speed from its stored bounds and flags.
            return VideoRangeList(
                data = params.themes.map { theme ->
                    theme.videos.map { video ->
                        VideoRecordRange(
                            sourceUri = video.sourceUri,
                            containsAudio = video.containsAudio,
                            playFromMs = video.fromPositionMs,
                            playToMs = video.toPositionMs,
                            speed = Speed.X1.value,
                            durationMs = video.durationMs,
                            type = video.type,
                            rotation = video.rotation,
                            pipApplied = video.pipApplied,
                            additionalAudioSourceUri = video.additionalAudioSourceUri,
                        )
                    }
                }.let { ranges -> ranges.getOrNull(params.selectedThemeIndex) ?: ranges.first() }
            )
        }

        return null
    }

    internal fun removeAllObjectEffects() {
        // Interaction effects are kept, and no file is deleted because removeObjectEffect gets
        // false.
        objectsEffectsData.value.orEmpty()
            .filter { it !is ObjectEffect.InteractionEffect }.forEach { effect ->
                removeObjectEffect(effect, false)
            }
    }

    // Adds a blur object to objectsEffectsData and returns its timed effect without adding it to
    // the repository; the caller adds it, as restoreEffects does through addEffects. It returns
    // null, and adds nothing, if type is neither circle nor square.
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
        objectsEffectsData.value = (objectsEffectsData.value?.plus(blurEffect)
            ?: setOf(blurEffect))

        val rectParams = RectParams()
        // The rect carries the object's placement into the blur drawable; the shared matrix is
        // only scratch space.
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
        return createVisualTypedEffect(drawable, positionMs.toInt(), durationMs.toInt())
    }

    // Builds a caption drawable and a TextEffect with isCaption = true and adds the effect to
    // objectsEffectsData. The timed effect it returns still has to be added to the repository by
    // the caller.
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
            startOnTimelineMs = positionMs,
            effectDurationMs = durationMs,
            timelineIndex = index,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = creationTimestamp,
            appearanceParams = appearanceParams,
            bitmap = textBitmap,
            isCaption = true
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

    // Same as putCaptionsEffect but with isCaption = false. putFullRangedTextEffect and
    // restoreEffects are the callers that add the returned timed effect.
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
            startOnTimelineMs = positionMs,
            effectDurationMs = durationMs,
            timelineIndex = index,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = creationTimestamp,
            appearanceParams = appearanceParams,
            bitmap = textBitmap,
            isCaption = false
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

    // Adds a sticker object and returns its timed effect for the caller to add. If the hi-res file
    // is not loaded yet, it starts the download; when the download finishes, the sticker is marked
    // hi-res.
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
        val effects = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val rectParams = RectParams()
        val drawable = VideoEffectsHelper.createGifEffect(
            uuid = effectUUID.uuid,
            gifAssetUri = stickerUri,
            rect = rectParams,
        )
        val stickerEffect = ObjectEffect.StickerEffect(
            uuid = effectUUID,
            startOnTimelineMs = positionMs,
            effectDurationMs = durationMs,
            timelineIndex = index,
            coordinatesParams = objectCoordinatesParams,
            creationTimestampMs = creationTimestamp,
            uri = stickerUri,
            isHiRes = hiResLoaded,
            title = title,
            hiResUrl = hiResAssetPath,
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
        if (!hiResLoaded) {
            loadHiResGif(effectUUID, stickerUri, hiResAssetPath)
        }
        return@run createVisualTypedEffect(drawable, positionMs.toInt(), durationMs.toInt())
    }

    // Deletes the object effects' files before their set is emptied. postValue lets this run from
    // the IO coroutine of CurrentSessionClearer.
    internal fun resetEffects() {
        effectsRepository.resetEffects()
        timeEffectsHistoryStack.clear()
        visualEffectsHistoryStack.clear()
        maskEffectsHistoryStack.clear()

        objectsEffectsData.value?.forEach { deleteEffectFile(it) }
        objectsEffectsData.postValue(emptySet())
        effectHistoryData.postValue(Stack())
        resetLastColorEffect()
    }

    private fun resetLastColorEffect() {
        // Clears the handler's last LUT, so the LUT comparison in containsDraftChanges sees the
        // reset.
        arEffectHandler.resetLastLutEffect()
    }

    internal suspend fun restoreEffects(): Job =
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            effectsWaitLoadingJob?.cancel()
            // Started in viewModelScope rather than in this coroutine, so restoreEffects can
            // cancel it when it finishes. The loading state therefore appears only if the restore
            // takes longer than 100 ms.
            effectsWaitLoadingJob = viewModelScope.launch(context = EmptyCoroutineContext) {
                delay(EFFECTS_LOADING_NOTIFY_DELAY_MS)
                _waitingState.value = WaitingState.EffectsLoading
            }
            // Set before the file is read, so no callback fired by the restore posts a partial
            // flag set.
            isEffectRestorationInProgress.set(true)
            val serializedEffects = SessionJsonSerializer.deserializeEditorEffects(sessionHelper.getSessionParamsFile())
            this@EditorViewModel.serializedEffects = serializedEffects
            withContext(CoroutineDispatcherProvider.main) {
                restoreEffects(serializedEffects)
            }
        }

    /**
     * Restores effects loaded from serialized state.
     */
    private suspend fun restoreEffects(serializedEditorEffects: SessionJsonSerializer.SerializedEditorEffects) {
        // Starts from an empty repository, object set and history, so a second restore does not
        // add effects twice.
        effectsRepository.resetEffects()
        removeAllObjectEffects()
        clearEffectsHistoryStack()
        videoPlayer?.setVolume(serializedEditorEffects.videoVolume)
        // Applied through colorEffectData once the LUT list is known, not here.
        serializedEditorEffects.color?.let { restoredColorEffectData.postValue(Event(it.title)) }
        // Mask effects are restored separately from the other visual effects
        val maskEffects = serializedEditorEffects.visualEffects.filter {
            it.type == 4
        }
        // Masks can only be matched once the AR masks are loaded, so they are handed to the
        // deserializer, which waits for them.
        maskEffectsDeserialization.setEffects(maskEffects)

        // Every visual effect except the masks is converted now; entries that cannot be converted
        // are dropped.
        val defaultVisualEffects = serializedEditorEffects.visualEffects
            .subtract(maskEffects.toSet())
            .mapNotNull { convertToTypedEffect(it) }

        val autoCutEffects = serializedEditorEffects.autoCutEffects.effects.mapNotNull { convertToVisualTimedEffectAutoCut(it) }

        // Sorted by start time, so objects are added in timeline order. Blur effects without a
        // usable mask are dropped.
        val newObjectEffects = serializedEditorEffects.objectEffects
            .sortedBy { it.startOnTimelineMs }
            .mapNotNull { effectParams ->
                when (effectParams) {
                    is SerializableObjectEffectParams.Text -> restoreTextEffect(effectParams)
                    is SerializableObjectEffectParams.Sticker -> {
                        putStickerEffect(
                            effectUUID = effectParams.uuid,
                            stickerUri = effectParams.uri,
                            objectCoordinatesParams = effectParams.coordinatesParams,
                            title = effectParams.title,
                            positionMs = effectParams.startOnTimelineMs,
                            durationMs = effectParams.effectDurationMs,
                            index = effectParams.timelineIndex,
                            creationTimestamp = effectParams.creationTimestampMs,
                            hiResLoaded = effectParams.isHiRes,
                            hiResAssetPath = effectParams.hiResUrl,
                        )
                    }
                    is SerializableObjectEffectParams.Blur -> {
                        getBlurMaskBitmap(effectParams)?.let {
                            putBlurEffect(
                                effectUUID = effectParams.uuid,
                                blurMaskBitmap = it,
                                objectCoordinatesParams = effectParams.coordinatesParams,
                                positionMs = effectParams.startOnTimelineMs,
                                durationMs = effectParams.effectDurationMs,
                                index = effectParams.timelineIndex,
                                creationTimestamp = effectParams.creationTimestampMs,
                                title = effectParams.title,
                                titleIndex = effectParams.titleIndex,
                                type = effectParams.type,
                                squareSize = effectParams.squareSize
                            )
                        }
                    }
                }
            }

        // Added apart from newEffects, so auto-cut effects do not go into the history or the
        // helper.
        effectsRepository.addAutoCutEffects(autoCutEffects)

        val musicEffects = serializedEditorEffects.musicEffects.toEditorMusicEffect()
        // Assigning the list notifies the music callback, which updates the auto-cut name and the
        // player.
        effectsRepository.musicEffects = musicEffects

        val newEffects = defaultVisualEffects + newObjectEffects

        // Only drawable types 3 and 1 are given to the helper, so they can be undone on their
        // screens.
        newEffects
            .filter { it.drawable.type == 3 || it.drawable.type == 1 }
            .forEach { actionEffectsHelper?.put(it.drawable, it.drawable.type) }

        effectsRepository.addEffects(newEffects)

        // Update information about applied effects to be used by UI
        isEffectRestorationInProgress.set(false)
        // The flag was cleared just above, so the flags are posted here once, after the whole
        // restore.
        if (isEffectRestorationInProgress.get().not()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }

        // Cancels the delayed loading state, in case it has not fired, before reporting
        // EffectsLoaded.
        effectsWaitLoadingJob?.cancel()
        _waitingState.value = WaitingState.EffectsLoaded
    }

    internal suspend fun restoreTextEffect(
        applied: SerializableObjectEffectParams.Text
    ): VisualTimedEffect {
        // The bitmap is read on IO; placing the effect stays on the caller's dispatcher, which
        // sets LiveData.
        val textBitmap = withContext(CoroutineDispatcherProvider.IO) {
            sessionHelper.getTextBitmap(applied.bitmapUri)
        }
        return when {
            // The appearance parameters decide whether the text is restored as a caption or as
            // plain text.
            applied.appearanceParams.isCaptionEffect -> putCaptionsEffect(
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
        // A restart plays from 0. Otherwise play resumes from the last reported position, or 0 if
        // none was reported.
        val startMs = if (restart) 0 else editorPositionUpdateData.value ?: 0
        videoPlayer?.let {
            it.seekTo(startMs, skipPlayWhenReady = false)
            it.play(isRepeat = true)
        }
        playState.value = PlayState.PLAYING
        // Recommended sound resumes only if the user did not pause it.
        if (!audioPausedByUser) {
            playRecommendedSoundAndSeekTo(startMs.toLong())
        }
    }

    private fun requestRecommendedSoundsVolume() = _recommendedSoundsVolume.run {
        // Original-audio values come from the provider for the opened ranges. The additional
        // volume is the recommended sound's volume converted to the user scale, and it counts only
        // while audio is playing; otherwise it is 0 and not available.
        val advancedAudioVolumeParams = advancedAudioVolumeParamsProvider.provide(currentVideoRecordRanges)
        value = AdvancedAudioVolumeParams(
            originalVolume = advancedAudioVolumeParams.originalVolume,
            originalAvailable = advancedAudioVolumeParams.originalAvailable,
            additionalVolume = (
                if (isAudioPlayerPlaying.value == true) appliedRecommendedSound?.volume ?: 0.0f else 0.0f
            ).asUserAudioVolume(),
            additionalAvailable = appliedRecommendedSound != null && isAudioPlayerPlaying.value == true
        )
    }



    private fun setMusicEffect(listOfMusicEffects: List<MusicEffect>) {
        // Does nothing without a player.
        videoPlayer?.setMusicEffects(listOfMusicEffects)
    }

    // Loops the source from fromMs for rangeMs: from 5000 with a range of 15000 loops 5000 to
    // 20000 ms on the source.
    private fun startPlayback(track: EditorMusicEffect, fromMs: Long = 0, rangeMs: Long) {

        val uriToPlay = track.sourceUri
        audioPlayer.prepareTrack(uriToPlay)
        startPlaybackMs = fromMs
        endPlaybackMs = (fromMs + rangeMs)
        audioPlayer.playRangeInLoop(startPlaybackMs, endPlaybackMs)
        isAudioPlayerPlaying.postValue(true)
    }

    private fun toggleAudioPlayerPlay() {
        // A running player is stopped, remembered as paused by the user, and the video restarts. A
        // stopped one plays again from the track's start.
        if (isAudioPlayerPlaying.value == true) {
            audioPausedByUser = true
            pauseAudio()
            restartVideo()
        } else {
            audioPausedByUser = false
            playRecommendedSoundFromCurrentPosition()
        }
    }

    // Saves the edited session as its own draft and returns the draft that was saved. A copy of
    // the current draft, with extras, is stored without a parent, and the edited draft is stored
    // with that copy as its parent. The copy is then made current while the session's effects are
    // recorded as the parent's, and current is switched back to the edited draft. A preview uri
    // that is not a file uri counts as an empty preview.
    internal fun saveCurrentDraft(extras: Bundle): Draft {
        launchDraftSavingNotifyJob()
        val originDraft = draftManager.copy(extras = extras)
        draftManager.update(originDraft.copy(parent = null))
        val editedDraft = draftManager.current.value
        draftManager.update(editedDraft.copy(parent = originDraft))

        draftManager.setCurrentDraft(originDraft, extras = extras)
        sessionProvider.updateParentEffects(sessionHelper.getSessionParamsFile())
        var isPreviewEmpty = true
        try {
            isPreviewEmpty = editedDraft.preview.uri.toFile().isEmpty()
        } catch (e: IllegalArgumentException) {
            // the preview uri is not a file uri
        }
        draftManager.setCurrentDraft(editedDraft, isPreviewEmpty, extras = extras)
        // Cancels the delayed saving indicator, in case it has not fired, before reporting the
        // save as done.
        draftWaitSavingJob?.cancel()
        _waitingState.value = WaitingState.DraftSaved
        return originDraft
    }

    internal fun updateCurrentDraft(extras: Bundle): Draft {
        // When the edited draft has a parent, the parent is detached and deleted, and the draft is
        // saved again, which yields a new copy. Without a parent, the current draft is returned
        // unchanged.
        val editedDraft = draftManager.current.value
        editedDraft.parent?.let { originDraft ->
            draftManager.update(editedDraft.copy(parent = null))
            draftManager.delete(originDraft)
            return saveCurrentDraft(extras)
        }
        return editedDraft
    }

    internal fun shouldUpdateCurrentDraft(): Boolean {
        return draftManager.isCurrentDraftInEdit()
    }

    internal fun serializeAllEffects(doAfterSerialization: () -> Unit = {}) {
        // Skipped while serialization is off, so nothing is written after a session has been
        // cleared.
        if (!effectsSerializationEnabled) return
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            SessionJsonSerializer.serializeEditorEffects(sessionHelper.getSessionParamsFile(), SerializeAllEffectsProvider(this@EditorViewModel))
            // The callback is invoked on the main dispatcher
            withContext(CoroutineDispatcherProvider.main) {
                doAfterSerialization()
            }
        }
    }

    // Writes a single object effect to the session file on IO. Effects the helper cannot prepare
    // return null and are not written.
    private fun serializeEffect(effect: ObjectEffect) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            val sessionFile = sessionHelper.getSessionParamsFile()
            val params =
                SessionJsonSerializerHelper.prepareObjectEffectForSerialization(
                    effect,
                    sessionHelper
                )
            if (params != null) {
                SessionJsonSerializer.serializeObjectEffect(sessionFile, params)
            }
        }
    }

    // Stores copies of the music effects and a deep copy of the effects, so edits made after this
    // call do not change the export. The first music cast assumes every music effect is an
    // EditorMusicEffect.
    internal fun setExportParams(videoRanges: VideoRangeList) {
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
            Uri.EMPTY,
            preferredVideoSize,
            aspectRatio,
            mediaResolutionProvider.provideOptimalEditorVideoSize()
        )
    }

    private fun List<SerializableMusicEffectParams>.toEditorMusicEffect(): List<EditorMusicEffect> =
        map { params ->
            // the equalizer is looked up by the filter graph stored with the track
            val equalizerEffect = editorEffects.equalizer
                .find { it.provide().filterGraph == params.equalizerEffectFilter }
                ?.provide()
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

    // Moves every caption by the change the user made to one of them, then assigns the edited set
    // once so observers are notified a single time.
    private fun updateCaptionsEffectCoordinates(
        originCoordinatesParams: ObjectEffectCoordinatesParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean
    ) {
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

    // Clears the blocks first so the old waveform is not shown while the new one is computed.
    fun calculateWaveBlocks(waveBlocksNumber: Int) {
        _waveBlocks.value = emptyList()
        viewModelScope.launch(EmptyCoroutineContext) {
            WaveBlocksCalculator(this@EditorViewModel, waveBlocksNumber).run()
        }
    }

    // Ends the effect at the current position, with a negative position counted as 0, so an effect
    // applied from 2000 and stopped at 6500 covers 2000 to 6500. Speed effects, turned off in
    // startApplyingEffect, are turned back on.
    private fun stopApplyingEffectInternal(effectUuid: UUID) {
        effectsRepository.findEffect(effectUuid)?.let { effect ->

            val currentEditEffectPosition = editorPositionUpdateData.value ?: 0
            val safePosition = maxOf(currentEditEffectPosition, 0)
            val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(safePosition)
            effect.setEnd(endTimeBundle, safePosition)

            effectsRepository.updateEffect(effect)
        }

        videoPlayer?.enableSpeedEffects(true)

        editorApplyingEffect.value = null
    }

    fun cancelAppliedEffects() {
        // Without a helper nothing is cancelled. Otherwise each recorded action is undone: added
        // effects are removed and deleted ones put back.
        val cancellation = actionEffectsHelper?.cancel() ?: return

        cancellation.forEach { undoableAction ->
            when (undoableAction.type) {
                // an applied effect is taken back
                10 -> {
                    effectsRepository.removeEffect(undoableAction.effect.uuid)
                    undoableAction.effect.ifMask { mask ->
                        arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                            "mask_canceled",
                            mask.effectUri.lastPathSegment.orEmpty()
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
        // Seeks to 0 and pauses, so an effect screen opens at the start.
        videoPlayer?.seekTo(0, true)
        pauseVideo()
    }

    private fun stopVideoThumbsThread() {
        // Does nothing if thumbnails were never requested.
        thumbsCollectorHandler?.stopCollection()
    }

    // Uri properties are compared by their last path segment only
    private inline fun <reified T : SerializableEffectParams> sameAs(
        effectsToCompare: List<T>,
        effects: List<T>
    ): Boolean =
        effectsToCompare.size == effects.size &&
                effectsToCompare.zip(effects)
                    .all { (left, right) ->
                        with(T::class) {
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

    // Orders by effect class, then by timeline start, then by source start for music, so two lists
    // with the same effects line up element by element.
    private fun sorted(effects: List<SerializableTimedEffectParams>) =
        effects.sortedWith(
            compareBy(
                { it::class.qualifiedName },
                { it.startOnTimelineMs },
                { (it as? SerializableMusicEffectParams)?.startOnSourceMs }
            )
        )

    private fun updateInRepository(blurEffect: ObjectEffect.BlurEffect) {
        // Asks the drawable to reload its mask, then updates the effect so the player sees the
        // change. Drawables that cannot reload are left alone.
        effectsRepository.findEffect(blurEffect.uuid.uuid)
            ?.let {
                if (it.drawable is MaskReloader) {
                    it.drawable.requestMaskReload()
                    effectsRepository.updateEffect(it)
                }
            }
    }

    private fun updateMaskBitmap(blurEffect: ObjectEffect.BlurEffect) {
        // Redraws the new shape into the same mask bitmap, so every holder of that bitmap sees it.
        blurEffect.maskBitmap.drawBlurMask(blurEffect.coordinatesParams, blurEffect.type)
    }


    val autoCutMusicState: LiveData<AutoCutTrackScrollState> get() = _autoCutMusicState

    /**
     * Retrieves selected auto-cut track name
     */
    val autoCutTrackName: LiveData<String?> get() = _autoCutTrackName

    val adjustTrackData: LiveData<AdjustTrackData> get() = _adjustTrackData

    val adjustTrackDurations: LiveData<AdjustTrackDurations> get() = _adjustTrackDurations

    val aspectSetting: AspectSettings?
        get() = sessionHelper.getAspectSettings()

    // A readable dump of the editor config, one key per line, for logging.
    val formattedConfig: String
        get() = "EditorConfig {\n        minTotalVideoDurationMs: " + editorConfig.minTotalVideoDurationMs +
            "\n        maxTotalVideoDurationMs: " + editorConfig.maxTotalVideoDurationMs +
            "\n        trimmerMaxVideoSources: " + editorConfig.maxMediaSources +
            "\n        trimmerMinSourceVideoDurationMs: " + editorConfig.trimmerMinSourceVideoDurationMs +
            "\n        slideShowSourceVideoDurationMs: " + editorConfig.slideShowSourceVideoDurationMs +
            "\n        editorSupportsTimeEffects: " + editorConfig.editorSupportsTimeEffects +
            "\n        editorSupportsVisualEffects: " + editorConfig.editorSupportsVisualEffects +
            "\n        editorSupportsMusicMixer: " + editorConfig.editorSupportsMusicMixer +
            "\n        editorFenriroColorEffectsAssetsPath: " + editorConfig.editorFenriroColorEffectsAssetsPath +
            "\n        textOnVideoMaxSymbols: " + editorConfig.textOnVideoMaxSymbols +
            "\n        hasQuestionOnVideo: " + editorConfig.supportsInteractionQuestion +
            "\n        hasQuizOnVideo: " + editorConfig.supportsInteractionQuiz +
            "\n        hasInterestOnVideo: " + editorConfig.supportsInteractionInterest +
            "\n        hasPollOnVideo: " + editorConfig.supportsInteractionPoll +
            "\n}"

    fun clearCurrentSession() {
        // Runs on IO. The job is kept so that shouldClearData and onBack can tell whether a clear
        // is running.
        clearDataJob =
            viewModelScope.launch(CoroutineDispatcherProvider.IO) { CurrentSessionClearer(this@EditorViewModel).run() }
    }

    fun clearAutoCutSession() {
        clearDataJob =
            viewModelScope.launch(CoroutineDispatcherProvider.IO) { AutoCutSessionClearer(this@EditorViewModel).run() }
    }

    fun closeDraft(update: Boolean) {
        // Shows the saving indicator only if the draft is going to be updated.
        if (update) {
            launchDraftSavingNotifyJob()
        }
        closeDraftJob =
            viewModelScope.launch(CoroutineDispatcherProvider.IO) { closeDraftBody(update) }
    }

    fun containsAutoCutEffects(): Boolean {
        return effectsRepository.containsAutoCutEffects()
    }

    fun containsChanges(): Boolean {
        return containEffects()
    }

    /**
     * Returns true to indicate that additional effects
     * have been added that need to be written to the draft.
     */
    fun containsDraftChanges(): Boolean {
        // Compares the current state with the parent effects recorded by saveCurrentDraft. No
        // parent counts as a change. After that the LUT name (case ignored) and the volume are
        // compared, then the music, object and visual lists, first by size and then getter by
        // getter. Two uris count as equal when their last path segments are equal, so a/x.mp3 and
        // b/x.mp3 match.
        val parentSession = sessionProvider.currentSession.parentEffects

        val musicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(effectsRepository.musicEffects)

        val objEffects = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(
            objectsEffectsData.value ?: emptySet(), sessionHelper
        ).sortedBy { it.startOnTimelineMs }

        val visualEffects = SessionJsonSerializerHelper.prepareTimedEffectsForSerialization(effectsRepository.effects)

        if (parentSession == null) {
            return true
        }

        // Check the name and volume of the lut and color effect, they are stored separately
        if (parentSession.color?.title?.lowercase(Locale.ROOT) != arEffectHandler.lastLutEffect.name.lowercase(
                Locale.ROOT
            ) || parentSession.videoVolume != effectsRepository.originalVideoVolume
        ) {
            return true
        }

        // First of all, compare the lists themselves
        if (parentSession.musicEffects.size != musicEffects.size) {
            return true
        }
        // memberProperties is the file's Java-getter extension, so each property is read through
        // its getter method.
        val musicProperties = SerializableMusicEffectParams::class.memberProperties
        // Then, compare each element of the list by its fields, uris by their last path segment
        for ((first, second) in parentSession.musicEffects.zip(musicEffects)) {
            for (property in musicProperties) {
                val oldValue = property.get(first)
                val newValue = property.get(second)
                val changed = if (oldValue is Uri && newValue is Uri) {
                    oldValue.lastPathSegment != newValue.lastPathSegment
                } else {
                    oldValue != newValue
                }
                if (changed) {
                    return true
                }
            }
        }

        // First of all, compare the lists themselves
        val oldObjEffects = parentSession.objectEffects.sortedBy { it.startOnTimelineMs }
        // The object lists are sorted by start on both sides, so matching elements line up.
        if (oldObjEffects.size != objEffects.size) {
            // if sizes not equal - something was changed or removed or added
            return true
        }
        val objectProperties = SerializableObjectEffectParams::class.memberProperties
        // Then, compare each element of the list by its fields, uris by their last path segment
        for ((first, second) in oldObjEffects.zip(objEffects)) {
            for (property in objectProperties) {
                val oldValue = property.get(first)
                val newValue = property.get(second)
                val changed = if (oldValue is Uri && newValue is Uri) {
                    oldValue.lastPathSegment != newValue.lastPathSegment
                } else {
                    oldValue != newValue
                }
                if (changed) {
                    return true
                }
            }
        }

        // Sorted on both sides with the same order, so that two equal sets of effects compare
        // equal.
        val oldVisualEffects = sorted(parentSession.visualEffects)
        val newVisualEffects = sorted(visualEffects)
        // If sizes not equal - smth was changed or removed or added
        if (oldVisualEffects.size != newVisualEffects.size) {
            return true
        }
        val visualProperties = SerializableTimedEffectParams::class.memberProperties
        for ((first, second) in oldVisualEffects.zip(newVisualEffects)) {
            for (property in visualProperties) {
                val oldValue = property.get(first)
                val newValue = property.get(second)
                val changed = if (oldValue is Uri && newValue is Uri) {
                    oldValue.lastPathSegment != newValue.lastPathSegment
                } else {
                    oldValue != newValue
                }
                if (changed) {
                    return true
                }
            }
        }
        return false
    }

    fun containsVisualOrTimeEffectChanges(): Boolean {
        // No open effect screen means no changes.
        return actionEffectsHelper?.containsChanges() ?: false
    }

    fun deleteCurrentAutoCutTrack() {
        SdkLogger.debug("AutoCut", "deleteCurrentAutoCutTrack")
        // The video restarts before the track is deleted.
        restartVideo()
        autoCutMusicHelper.deleteCurrentTrack()
    }

    // Drops the unsaved recommended sound. The player gets the saved music effects and the
    // original volume captured at 2005 again, both of which the sound screen had replaced.
    fun discardRecommendedSound() {
        viewModelScope.launch { discardRecommendedSoundHelper() }
        pauseAudio()
        appliedRecommendedSound = null
        autoCutMusicHelper.cancelTrackDownloading()
        cancelCollectionOfDownloadingState()
        if (videoPlayer != null && videoPlayer!!.isPrepared()) {
            setMusicEffect(effectsRepository.musicEffects)
            setOriginalVideoVolume(startOriginalVideoVolume)
        }
        restartVideo()
    }

    fun downloadEffect(effect: Effect) {
        viewModelScope.launch { downloadEffectSuspend(effect) }
    }

    /**
     *  Replaces the text effect by its copy with a new uuid
     */
    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        // Replaces a text effect with a copy under a new UUID. The old timed effect, object and
        // file are removed, the bitmap is saved under the new UUID, and a new drawable is placed
        // at the same coordinates and time.
        val effects = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val params = RectParams()

        with(effect) {
            effectsRepository.removeEffect(uuid.uuid)
            effects.remove(this)
            deleteEffectFile(this)
            val newEffectId = UUID.randomUUID()
            val newEffect = VideoEffectsHelper.createTextEffect(newEffectId, bitmap, params)
            val newCaptionEffect = copy(
                uuid = ParcelUuid(newEffectId),
                creationTimestampMs = System.currentTimeMillis()
            )
            sessionHelper.saveTextBitmap(
                newCaptionEffect.uuid,
                newCaptionEffect.bitmap,
                true
            )

            params.setCoordinates(
                newCaptionEffect.coordinatesParams.x,
                newCaptionEffect.coordinatesParams.y,
                newCaptionEffect.coordinatesParams.width,
                newCaptionEffect.coordinatesParams.height,
                newCaptionEffect.coordinatesParams.scale,
                newCaptionEffect.coordinatesParams.rotation,
                transformationMatrix
            )
            effects.add(newCaptionEffect)
            effectsRepository.addEffect(
                createVisualTypedEffect(
                    newEffect,
                    newCaptionEffect.startOnTimelineMs.toInt(),
                    newCaptionEffect.effectDurationMs.toInt()
                )
            )
        }

        objectsEffectsData.value = effects
    }

    fun endUpdateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean
    ) {
        // A caption moves every caption; any other object moves alone.
        if (effect.isCaptionEffect()) {
            updateCaptionsEffectCoordinates(
                effect.coordinatesParams, coordinatesParams, serializeChanges
            )
        } else {
            updateObjectEffectCoordinates(effect, coordinatesParams, serializeChanges)
        }
    }

    fun findObjectEffectByUuid(uuid: ParcelUuid): ObjectEffect? {
        // Effects are matched by UUID, so a stale copy of an effect still finds the current one.
        return objectsEffectsData.value?.find { it.uuid == uuid }
    }


    val nextActionData: LiveData<Event<EditorNextAction>>
        get() = _nextActionData

    fun getObjectsEffectsData(): MutableLiveData<Set<ObjectEffect>> = objectsEffectsData

    fun getStickerKeyProvider() = stickerKeyProvider

    fun getObjectEffectAreaSize(): Size = objectEffectAreaSize

    fun setObjectEffectAreaSize(size: Size) {
        objectEffectAreaSize = size
    }

    fun getObjectEffectEditorFeatureProvider(): ObjectEffectEditorFeatureProvider {
        return objectEffectEditorFeatureProvider
    }

    // The optimal editor size fitted to the session aspect ratio. Effects are built and placed in
    // this size.
    val preferredVideoSize: Size
        get() = mediaSizeResolver.resolveSize(
            mediaResolutionProvider.provideOptimalEditorVideoSize(),
            aspectRatio
        )

    val supportsAutoCut: Boolean
        get() = FenriroLicenseManager.license.supportsAutoCut && !isPipApplied && autoCutConfigured

    fun getSupportsVisualEffects() = supportsVisualEffects

    fun getSupportsTimeEffects() = supportsTimeEffects

    fun getSupportsMaskEffects() = supportsMaskEffects

    fun getTextFontsData() = textFontsData


    fun getPlayState() = playState

    // A null type returns every EditorMusicEffect. Each track ends at start + duration on the
    // source: a start of 3000 with a duration of 20000 ends at 23000.
    fun getMusicTrackData(type: MusicEffectType?): List<TrackData> {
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

    val isDraftsMode: Boolean
        get() = sessionProvider.currentSession.isDraftsMode.value

    val isEffectsLoading: Boolean
        get() = waitingState.value == WaitingState.EffectsLoading

    // Takes back the history the screen edited, for the type ids listed below, then posts the
    // applied-effects flags unless a restore is running.
    fun handleAppliedEffects(effectTypeId: Int, history: Stack<ArrayList<TimeLineEntryPosition>>) {
        // Effect type ids: 1001 - mask, 2001 - visual, 2002 - time
        when (effectTypeId) {
            1001 -> maskEffectsHistoryStack = history
            2001 -> visualEffectsHistoryStack = history
            2002 -> timeEffectsHistoryStack = history
        }
        if (!isEffectRestorationInProgress.get()) {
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
            val containsCaptionsEffect = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects()
            val containsAutoCutEffects = containsAutoCutEffects()
            val canShowCaptions = canShowCaptions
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
        val totalDuration = (editorTotalDurationData.value ?: 0).toLong()
        // A track is accepted only if the validator finds it acceptable for the video's length;
        // otherwise it is only logged.
        if (trackDataValidator.validateByUri(track.localUri, totalDuration) == TrackDataValidationResult.ACCEPTABLE) {
            viewModelScope.launch(EmptyCoroutineContext) {
                runHandleRequestedAudioTrack(track)
            }
        } else {
            SdkLogger.debug("EditorViewModel", "Cannot apply track = $track")
        }
    }

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // Flattens the bitmaps in map order into one list. thumbnailsStartIndices records where
        // each range begins inside it.
        _thumbnailsBitmapData.tryEmit(data.values.flatten())
    }

    fun handleTrack(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData?) -> Unit
    ) {
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    // Counts of 5, 3 and 4 thumbnails give the starts 0, 5 and 8; the last count is dropped
    // because no range follows it.
    override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Index of the first thumb of every video range within the flattened thumbs list
        val startIndices = listOf(0) + result.videoRangesThumbsMeta
            .dropLast(1)
            .map { it.thumbsCount }
            .runningReduce { acc, count -> acc + count }
        thumbnailsStartIndices = result.videoRangesThumbsMeta.map { it.uuid }.zip(startIndices).toMap()
        thumbsMetaData.value = result
    }

    // The font loading happens in LoadTextFontsLaunch; the effect passed in decides which font
    // list is shown.
    fun loadTextFonts(textEffect: ObjectEffect.TextEffect?) {
        viewModelScope.launch(EmptyCoroutineContext) {
            LoadTextFontsLaunch(this@EditorViewModel, textEffect).invoke(this)
        }
    }

    // Stops any previous collection, then asks for thumbnails of each range over its played
    // bounds, sized from the view's parameters and spread over the total duration.
    fun loadThumbs(params: ThumbnailsView.ThumbParams, videoRanges: List<VideoRecordRange>) {
        stopVideoThumbsThread()
        val config = ThumbRequestParams.ThumbsConfig(
            params.imageWidth,
            params.imageHeight,
            params.numPerScreen.toInt(),
            durationHelper.totalDuration.toLong()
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
        thumbsCollectorHandler = thumbCollectorsCache.getCollectorHandler("EditorViewModel", thumbsMessageHandler)
        thumbsCollectorHandler?.sendRequestParams(requestParams)
        thumbsCollectorHandler?.sendCollectAll()
    }

    // Clearing audioPausedByUser makes restorePlayback restart the recommended sound as well.
    fun onAudioBrowserClose() {
        SdkLogger.debug("EditorViewModel", "onAudioBrowserClose")
        isAudioBrowserVisible = false
        audioPausedByUser = false
        restorePlayback(false)
    }

    fun onAudioBrowserOpen() {
        // Pauses video and audio while the browser is open; onStart skips its playback restore
        // while the flag is set.
        SdkLogger.debug("EditorViewModel", "onAudioBrowserOpen")
        isAudioBrowserVisible = true
        pauseVideoAndAudio()
    }

    // Restores the start saved by startAutoCutAdjustSound and plays from there.
    fun onAutoCutAdjustSoundDiscard() {
        appliedRecommendedSound = appliedRecommendedSound?.copy(startOnSourceMs = previousStartPosition)
        calculateAdjustTrackData()
        playRecommendedSoundFromCurrentPosition()
    }

    fun onAutoCutAdjustSoundSave() {
        // Restarts the sound only if it is not already playing.
        if (isAudioPlayerPlaying.value != true) {
            calculateAdjustTrackData()
            playRecommendedSoundFromCurrentPosition()
        }
    }


    fun onAutoCutTrackSelected(autoCutTrackState: AutoCutTrackState) {
        SdkLogger.debug("AutoCut", "onAutoCutTrackSelected = $autoCutTrackState")
        // A track not downloaded yet starts its download. A downloaded one toggles playback; if it
        // was playing, it is first reset to start 0 at volume 1.
        when (autoCutTrackState.downloadingState) {
            is AutoCutDownloadState.Default -> {
                pauseAudio()
                audioPausedByUser = false
                autoCutMusicHelper.downloadTrack(
                    this.viewModelScope,
                    autoCutTrackState.autoCutTrack.id,
                    autoCutTrackState.autoCutTrack.trackUrl
                )
            }
            is AutoCutDownloadState.Done -> {
                if (isAudioPlayerPlaying.value == true) {
                    appliedRecommendedSound = appliedRecommendedSound?.copy(startOnSourceMs = 0, volume = 1f)
                    calculateAdjustTrackData()
                }
                toggleAudioPlayerPlay()
            }
            else -> Unit
        }
    }

    fun onBack() {
        // The jobs are nulled only when they complete, so shouldClearData and shouldCloseDraft
        // allow a new run only after the earlier one has finished.
        clearDataJob?.invokeOnCompletion {
            clearDataJob = null
        }
        closeDraftJob?.invokeOnCompletion {
            closeDraftJob = null
        }

        stopVideoThumbsThread()
    }

    override fun onCleared() {
        // Releases the AR handler before the base cleanup and stops the thumbnail collection.
        arEffectHandler.release()
        super.onCleared()
        stopVideoThumbsThread()
    }

    /**
     * Clears music effects, reports the applied effects and destroys captions.
     * */
    fun onDetach() {
        // Assigning an empty list notifies the music callback, so the player and the auto-cut name
        // are cleared too.
        effectsRepository.musicEffects = emptyList()
        // Skipped while effects are being restored.
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }

        destroyCaptions()
    }

    // Checks free space first; if there is not enough, only NotEnoughSpaceEvent is posted.
    // Otherwise it emits a next action, chosen by saveDrafts and draftConfig, that serializes
    // every effect and then continues with or without a draft. Every path hands its callback to
    // serializeAllEffects, so nothing continues while serialization is disabled.
    fun onNext(
        videoRanges: VideoRangeList,
        saveDrafts: Boolean,
        onActionNext: (Boolean, Draft?) -> Unit
    ) {
        if (!hasEnoughSpaceForExport(videoRanges)) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }
        // Continues without a draft. skipExport is passed through to OnNextNoDraftExport.
        val noDraftAction = { skipExport: Boolean ->
            serializeAllEffects(
                OnNextNoDraftExport(
                    this,
                    videoRanges,
                    onActionNext,
                    skipExport
                )
            )
        }
        // Saves or updates the draft, then continues through UpdateDraftAndNext.
        val updateDraft = { skipExport: Boolean ->
            serializeAllEffects(
                UpdateDraftAndNext(
                    this,
                    videoRanges,
                    onActionNext,
                    skipExport
                )
            )
        }
        if (saveDrafts) {
            // The two ask configs show a dialog whose accept action saves, or updates an edited
            // draft; declining goes on without a draft. Save-by-default saves at once, and
            // disabled drafts skip the draft.
            when (val draftConfig = draftConfig) {
                DraftConfig.ENABLED_ASK_TO_SAVE,
                DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT -> {
                    val dialogAction = if (shouldUpdateCurrentDraft()) {
                        DraftAlertType.UPDATE
                    } else {
                        DraftAlertType.SAVE
                    }
                    _nextActionData.value = Event(
                        EditorNextAction.ShowDialog(
                            dialogAction,
                            OnNextUpdateDraft(updateDraft, draftConfig),
                            OnNextNoDraftWhenDeclined(noDraftAction)
                        )
                    )
                }
                DraftConfig.ENABLED_SAVE_BY_DEFAULT -> {
                    _nextActionData.value = Event(
                        EditorNextAction.DoActionNext(
                            OnNextUpdateDraftFalse(updateDraft)
                        )
                    )
                }
                DraftConfig.DISABLED -> {
                    _nextActionData.value = Event(
                        EditorNextAction.DoActionNext(
                            OnNextNoDraftWhenDraftsDisabled(noDraftAction)
                        )
                    )
                }
            }
        } else {
            _nextActionData.value = Event(
                EditorNextAction.DoActionNext(
                    OnNextNoDraftWhenNotSaving(noDraftAction)
                )
            )
        }
    }

    /**
     * Set surface view and video ranges for video playback.
     * Setup callback to handle video player events.
     * */
    fun onOpen(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        // Range info is stored before the captions check and the player setup, both of which read
        // it.
        currentVideoRecordRanges = videoRanges
        isPipApplied = videoRanges.isPipApplied()
        SdkLogger.debug("EditorViewModel", "Open editor : $videoRanges")

        // The repository is prepared before anything reads or registers on it.
        effectsRepository.prepare()

        prepareInitialCaptions(videoRanges)

        videoPlayerProvider.getInstance(preferredVideoSize).also { player ->
            videoPlayer = player
            if (player.isPrepared()) {
                // Volumes are read from the session file before the ranges reach the player.
                val actualVideoRanges = syncVideoRangesAndVolume(videoRanges)
                player.enableObjectEffects(false)
                player.setScaleType(playerScaleType)
                player.setCallback(videoPlayerCallback)
                player.setSurfaceHolder(surfaceHolder)
                player.setVideoRanges(actualVideoRanges, 0)
                player.setEffects(effectsRepository.effects)
                player.setMusicEffects(effectsRepository.musicEffects.toList())
                player.setMaskEffectsListener(maskEffectsListener)
                // Callbacks are registered after the player has its current effects, so later
                // changes reach it through them.
                effectsRepository.addEffectsCallback(onEffectsChangedCallback)
                effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
                // The durations are set only here; onReOpen keeps the ones computed on the last
                // open.
                durationHelper.setVideoRanges(actualVideoRanges)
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
        // Binds the player again like onOpen, but without restoring volumes, preparing the
        // repository or recomputing durations.
        videoPlayerProvider.getInstance(preferredVideoSize).also { player ->
            videoPlayer = player
            if (player.isPrepared()) {
                player.enableObjectEffects(false)
                player.setScaleType(playerScaleType)
                player.setCallback(videoPlayerCallback)
                player.setSurfaceHolder(surfaceHolder)
                player.setVideoRanges(videoRanges, 0)
                player.setEffects(effectsRepository.effects)
                player.setMusicEffects(effectsRepository.musicEffects.toList())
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
        // Set before launching, so serialization is already enabled when the coroutine runs.
        effectsSerializationEnabled = true
        viewModelScope.launch(EmptyCoroutineContext) {
        // Prepares AR data before the flags are posted and before a restore.
        arEffectHandler.prepareData()
        // State is not posted while effects are being restored; restoreEffects sets this flag.
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }
        if (needRestoreEffects) {
            // Only starts the restore job; playback below does not wait for it.
            restoreEffects()
        }
        // Stays paused while the audio browser is open.
        if (!isAudioBrowserVisible) {
            restorePlayback(restartPlayback)
        }
        }
    }

    fun onStop() {
        pauseVideoAndAudio()
    }

    fun pauseVideo() {
        // The state is set to PAUSED even if there is no player.
        videoPlayer?.pause()
        playState.value = PlayState.PAUSED
    }

    fun playVideo() {
        videoPlayer?.play(true)
        // Marks the play as one that runs with an effect.
        playState.value = PlayState.PLAYING_ALONG_WITH_EFFECT
    }

    fun prepareEditorEffects(effectTypeId: Int) {
        when (effectTypeId) {
            // Colour screen: remembers the LUT in use and drops the helper and the history,
            // because colour changes keep no history.
            1000 -> {
                lastColorEffect = arEffectHandler.lastLutEffect
                // Reset the effects helper
                actionEffectsHelper = null
                // Clear effect event history
                effectHistoryData.value = Stack()
            }

            1001 -> {
                // Each effect screen loads its history and helper, refreshes the applied flag for
                // its drawable type and rewinds the player to 0.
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
            // Opens the recommended-sound screen. It follows downloads, saves the original volume,
            // restarts the video, takes the first music effect as the working sound, and removes
            // music from the player so that only the audio player plays it; then it loads tracks
            // and starts the sound.
            2005 -> {
                _isRecommendedSoundControlsEnable.postValue(true)
                collectDownloadingState()
                startOriginalVideoVolume = effectsRepository.originalVideoVolume
                restartVideo()
                appliedRecommendedSound = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
                calculateAdjustTrackData()
                if (videoPlayer != null) {
                    setMusicEffect(emptyList())
                }
                viewModelScope.launch {
                    autoCutMusicHelper.prepareTracks()
                }
                playRecommendedSoundFromCurrentPosition()
            }
            2006 -> {
                // Only reads the volumes for the sound-mix controls.
                requestRecommendedSoundsVolume()
            }
        }
    }

    fun prepareStartEffect(): Boolean {
        // Without a known duration it returns false. At the end of the video, for example position
        // 10000 of 10000, it returns false as well, so no effect can start there.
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
        // Auto-cut ranges win when they can be read from the session.
        val videoRangeList = provideAutoCutVideoRanges()
        if (videoRangeList == null) {
            SdkLogger.debug("EditorViewModel", "Use source video ranges for editing")
        } else {
            SdkLogger.debug("EditorViewModel", "Use autocut video ranges for editing")
            result = videoRangeList
        }
        return result
    }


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
        // The object is centred on x, y at the bitmap's size, fitted to the preferred video size,
        // and runs over the whole video. It goes only into objectsEffectsData; no timed effect is
        // added, which is why removeObjectEffect skips the repository for interactions.
        val coordinatesParams =
            getCenterEffectCoordinatesParams(x, y, bitmap.width, bitmap.height, preferredVideoSize)
        val rectParams = RectParams()
        val effect = ObjectEffect.InteractionEffect(
            uuid = ParcelUuid(UUID.randomUUID()),
            startOnTimelineMs = 0L,
            effectDurationMs = editorTotalDurationData.value?.toLong() ?: 0,
            timelineIndex = 0,
            coordinatesParams = coordinatesParams,
            params = params,
            bitmap = bitmap
        )

        rectParams.setCoordinates(
            x, y,
            coordinatesParams.width, coordinatesParams.height,
            coordinatesParams.scale, coordinatesParams.rotation,
            transformationMatrix
        )

        objectsEffectsData.apply {
            val set = value?.plus(effect) ?: setOf(effect)
            value = set
        }

        // Applied state is not published while effects are being restored
        if (!isEffectRestorationInProgress.get()) {
            appliedEffectsStateData.postValue(
                AppliedEffectsState(
                    containsColor = effectsRepository.containsColorEffect(),
                    containsTime = effectsRepository.containsTimeEffect(),
                    containsVisual = effectsRepository.containsVisualEffect(),
                    containsMask = effectsRepository.containsMaskEffect(),
                    containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                    containsText = effectsRepository.containsTextEffect(),
                    containsSticker = effectsRepository.containsStickerEffect(),
                    containsInteraction = containsInteractionEffect(),
                    containsBlur = effectsRepository.containsBlurEffect(),
                    containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                    containsAutoCutState = containsAutoCutEffects(),
                    showCaptions = canShowCaptions
                )
            )
        }
    }


    /**
     * its full-range, so sticker will be shown from 0 till the end of video
     */
    fun putFullRangedStickerEffect(params: StickerEffectCreationParams) {
        // Saves the GIF first; if saving fails, only NotEnoughSpaceEvent is posted and nothing is
        // added.
        val set = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        val coordinatesParams = getCenterEffectCoordinatesParams(
            width = params.width,
            height = params.height,
            videoSize = preferredVideoSize
        )

        val rectParams = RectParams()

        val uuid = ParcelUuid(UUID.randomUUID())
        val uri = sessionHelper.saveGif(uuid.toString(), params.stickerBuffer)

        if (uri == null) {
            actionEventData.value = Event(NotEnoughSpaceEvent)
            return
        }

        val gif = VideoEffectsHelper.createGifEffect(uuid.uuid, uri, rectParams)

        val effect = ObjectEffect.StickerEffect(
            uuid = uuid,
            startOnTimelineMs = 0L,
            effectDurationMs = editorTotalDurationData.value?.toLong() ?: 0,
            timelineIndex = 0,
            coordinatesParams = coordinatesParams,
            creationTimestampMs = System.currentTimeMillis(),
            uri = uri,
            isHiRes = false,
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

        objectsEffectsData.value = set

        // Always asks for the hi-res version, since a new sticker starts as not hi-res.
        loadHiResGif(uuid, uri, params.hiResUrl)
    }


    // By default the text is centred at the bitmap's size times scale. It covers the whole video,
    // from 0 to the total duration.
    fun putFullRangedTextEffect(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        scale: Float,
        coordinatesParams: ObjectEffectCoordinatesParams =
            getCenterEffectCoordinatesParams(width = bitmap.width, height = bitmap.height, videoSize = preferredVideoSize, scale = scale)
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

        effectsRepository.addEffect(effect)
    }

    fun putLutEffect(effect: ArEffect) {
        // Cancel any LUT job still running so an older putLutJob cannot finish after a newer
        // selection and override it.
        if (putLutJob?.isActive == true) {
            putLutJob?.cancel()
        }

        // An empty uri means the LUT is removed instead.
        if (effect.uri.isEmpty()) {
            removeLutEffect()
        } else {
            putLutJob = viewModelScope.launch(EmptyCoroutineContext) {
                // The LUT is built for the preferred video size in a child coroutine and awaited
                // before it is added.
                val icon = coroutineScope {
                    async {
                        VideoEffectsHelper.createLutEffect(
                            effect.uri,
                            preferredVideoSize
                        )
                    }.await()
                }
                effectsRepository.addEffect(VisualTimedEffect(icon))
                // Skipped during restoration, matching onStart, so partial states are not posted.
                if (!isEffectRestorationInProgress.get()) {
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            containsColor = effectsRepository.containsColorEffect(),
                            containsVisual = effectsRepository.containsVisualEffect(),
                            containsTime = effectsRepository.containsTimeEffect(),
                            containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                            containsText = effectsRepository.containsTextEffect(),
                            containsSticker = effectsRepository.containsStickerEffect(),
                            containsInteraction = containsInteractionEffect(),
                            containsMask = effectsRepository.containsMaskEffect(),
                            containsBlur = effectsRepository.containsBlurEffect(),
                            containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                            containsAutoCutState = containsAutoCutEffects(),
                            showCaptions = canShowCaptions
                        )
                    )
                }
            }
        }
    }

    fun removeLutEffect() {
        // The flags are posted only when a LUT was actually removed.
        if (effectsRepository.removeLut()) {
            resetLastColorEffect()
            if (!isEffectRestorationInProgress.get()) {
                appliedEffectsStateData.postValue(
                    AppliedEffectsState(
                        containsColor = effectsRepository.containsColorEffect(),
                        containsTime = effectsRepository.containsTimeEffect(),
                        containsVisual = effectsRepository.containsVisualEffect(),
                        containsMask = effectsRepository.containsMaskEffect(),
                        containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                        containsText = effectsRepository.containsTextEffect(),
                        containsSticker = effectsRepository.containsStickerEffect(),
                        containsInteraction = containsInteractionEffect(),
                        containsBlur = effectsRepository.containsBlurEffect(),
                        containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                        containsAutoCutState = containsAutoCutEffects(),
                        showCaptions = canShowCaptions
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

        // The style comes from the effect's style id and the typeface from the loaded fonts,
        // looked up by name; a missing font passes null.
        val textRenderSettings = textStyles.mapOfStyles[textEffect.appearanceParams.textStyleId]?.textRenderSettings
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
        // Seeks to 0 and plays, so effects and sound start over together.
        videoPlayer?.seekTo(0, false)
        videoPlayer?.play(true)
        playState.value = PlayState.PLAYING
    }

    fun restoreRecommendedSoundsVolume() {
        // Converts the user-scale values back to system volume. The additional volume is applied
        // only if it was available when read.
        _recommendedSoundsVolume.value?.let {
            setOriginalVideoVolume(it.originalVolume.asSystemAudioVolume())
            if (it.additionalAvailable) {
                setMusicTracksVolume(it.additionalVolume.asSystemAudioVolume())
            }
        }
    }

    fun recommendedSoundAdjustingPositionChange(timeMs: Long) {
        // Shows the new start and pauses both players; a later call such as setAdjustStartPosition
        // plays again from the new start.
        appliedRecommendedSound = appliedRecommendedSound?.copy(
            startOnSourceMs = timeMs
        )

        _adjustTrackDurations.value = AdjustTrackDurations(
            timeStart = durationFormatter.format(timeMs),
            trackDuration = durationFormatter.format(appliedRecommendedSound?.sourceDurationMs ?: 0)
        )

        pauseVideoAndAudio()
    }

    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData>? {
        SdkLogger.debug(TAG, "Request audio track")

        // Asks for a track of any type, of at least the minimum video length, fitted to the
        // current video duration.
        val bundle = ProvideTrackContract.createBundle(
            type = TrackType.ALL,
            null,
            minDuration = editorConfig.minTotalVideoDurationMs,
            videoDuration = editorTotalDurationData.value?.toLong() ?: 0,
            fromPositionMs = 0L
        )

        return musicTrackProvider.requestContent(context, bundle)
    }

    fun releaseResources(surfaceHolder: SurfaceHolder) {
        // Callbacks are removed first, so changes made after this do not reach a released player.
        effectsRepository.removeEffectsCallback(onEffectsChangedCallback)
        effectsRepository.removeMusicEffectsCallback(onMusicEffectsChangedCallback)
        stopVideoThumbsThread()
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
        videoPlayer?.let { videoPlayerProvider.releaseInstance(it) }
        videoPlayer = null
    }

    fun removeObjectEffect(
        effect: ObjectEffect,
        deleteEffectFile: Boolean
    ) {
        val set = objectsEffectsData.value?.toMutableSet() ?: mutableSetOf()
        // Does nothing if no object with that UUID exists. Interactions have no timed effect, so
        // only the flags are updated for them; other objects are removed from the repository, and
        // their file is deleted when asked.
        val associatedObjectEffect = findObjectEffectByUuid(effect.uuid) ?: return
        set.remove(associatedObjectEffect)

        objectsEffectsData.value = set

        when (effect) {
            is ObjectEffect.InteractionEffect -> {
                if (!isEffectRestorationInProgress.get()) {
                    appliedEffectsStateData.postValue(
                        AppliedEffectsState(
                            containsColor = effectsRepository.containsColorEffect(),
                            containsTime = effectsRepository.containsTimeEffect(),
                            containsVisual = effectsRepository.containsVisualEffect(),
                            containsMask = effectsRepository.containsMaskEffect(),
                            containsMusic = appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
                            containsText = effectsRepository.containsTextEffect(),
                            containsSticker = effectsRepository.containsStickerEffect(),
                            containsInteraction = containsInteractionEffect(),
                            containsBlur = effectsRepository.containsBlurEffect(),
                            containsCaptions = effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
                            containsAutoCutState = containsAutoCutEffects(),
                            showCaptions = canShowCaptions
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
        // Removes the effect only if it is the one being applied; any other id is ignored.
        if (editorApplyingEffect.value == effectId) {
            effectsRepository.removeEffect(effectId)
            editorApplyingEffect.postValue(null)
        }
    }


    fun userStartedTrackingTimeline() {
        pauseVideo()
    }

    fun userStoppedTrackingTimeline() {
        pauseVideo()
    }

    fun userSeeksTo(progress: Int) {
        videoPlayer?.seekTo(progress, false)

        playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    // Marks only the chosen blur as selected, or none when effect is null, by setting the flag on
    // the existing objects and then assigning a new set so observers update.
    fun selectEffect(effect: ObjectEffect?) {
        val currentBlurEffects = this.currentBlurEffects
        val blurEffects = currentBlurEffects.map { effectMap ->
            effectMap.selected = effectMap.uuid == effect?.uuid
            effectMap
        }
        objectsEffectsData.value =
            currentObjectEffects.subtract(currentBlurEffects) + (blurEffects)
    }

    fun undoLastEffect() {
        // Takes the last drawable from the helper, seeks to where its effect starts, pauses and
        // removes it. Masks also send a canceled event.
        val drawable = actionEffectsHelper?.undo()
        drawable?.let {
            effectsRepository.findEffect(it.uuid)?.let { videoEffect ->
                videoPlayer?.seekTo(videoEffect.startTotal, false)

                pauseVideo()
                effectsRepository.removeEffect(it.uuid)
                effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffects() ?: false
                videoEffect.drawable.ifMask { maskDrawable ->
                    arEffectHandler.dispatchExternalAnalyticsMaskEvent(
                        "mask_canceled",
                        maskDrawable.effectUri.lastPathSegment.orEmpty()
                    )
                }
            }
        }
    }

    fun updateObjectEffectCoordinates(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean
    ) {
        // Returns if the repository holds no visual drawable for the effect. Otherwise the
        // drawable's rect gets the new placement, and the object is copied with the new
        // coordinates and a fresh timestamp; a blur also redraws its mask.
        val drawable = effectsRepository.objectEffects()
            .findEffectByUuid(effect.uuid.uuid)
            ?.drawable as? VisualEffectDrawable ?: return
        val rectParams = drawable.renderParamsProvider as? RectParams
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

        val updatedEffect = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.StickerEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.InteractionEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.BlurEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            ).also { updateMaskBitmap(it) }
        }

        objectEffects.replace(updatedEffect)

        // A blur keeps its timed effect and only reloads the mask. Other objects get a new timed
        // effect built around the same drawable.
        if (updatedEffect is ObjectEffect.BlurEffect) {
            updateInRepository(updatedEffect)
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

        // The changed object is written to the session, and objectsEffectsData gets the new set,
        // only when serializeChanges is true; otherwise only the drawable has moved.
        if (serializeChanges) {
            serializeEffect(updatedEffect)
            objectsEffectsData.value = objectEffects
        }
    }

    fun shouldClearData(): Boolean {
        // Clearing applies only outside drafts mode and only when no clear has started yet.
        return clearDataJob == null && !isDraftsMode
    }

    fun shouldCloseDraft(): Boolean {
        // Closing applies only in drafts mode and only when no close has started yet.
        return closeDraftJob == null && isDraftsMode
    }

    // Copies the additional-audio volume saved in the session into every range.
    fun syncVideoRangesAndVolume(videoRanges: List<VideoRecordRange>): List<VideoRecordRange> {
        val restoredParams: SessionJsonSerializer.SerializedEditorEffects =
            sessionHelper.getSessionParamsFile().let(SessionJsonSerializer::deserializeEditorEffects)

        return videoRanges.map {
            it.copy(additionalAudioSourceVolume = restoredParams.additionalSourceVolume)
        }.toMutableList()
    }

    fun setOriginalVideoVolume(originalVolume: Float) {
        // Updates the player and the repository, so the volume is both heard and saved.
        videoPlayer?.setVolume(originalVolume)
        effectsRepository.originalVideoVolume = originalVolume
    }

    fun setMusicTracksVolume(volume: Float) {
        // Changes the working sound and the running audio player, not the saved music effects.
        appliedRecommendedSound = appliedRecommendedSound?.copy(volume = volume)
        audioPlayer.setVolume(volume)
    }

    fun setLutIntensity(intensity: Float) {
        videoPlayer?.setLutIntensity(intensity)
    }

    fun setLastLutEffect(checkableEffect: CheckableArEffect) {
        arEffectHandler.toggleLastLutEffect(checkableEffect)
    }

    fun togglePlay() {
        // Paused or tracking the timeline plays; any other state, including null (loading), pauses, as the button
        // shows it playing.
        when (playState.value) {
            PlayState.PAUSED, PlayState.USER_TRACKING_TIMELINE -> playVideo()
            else -> pauseVideo()
        }
    }

    fun setAdjustStartPosition() {
        playRecommendedSoundFromCurrentPosition()
    }

    fun startAutoCutAdjustSound() {
        // Remembers the start so that onAutoCutAdjustSoundDiscard can restore it.
        previousStartPosition = appliedRecommendedSound?.startOnSourceMs ?: 0L
        playRecommendedSoundFromCurrentPosition()
    }

    fun saveRecommendedSound() {
        viewModelScope.launch(EmptyCoroutineContext) {
        }
        pauseAudio()
        // Saves the working sound only if it is still playing; otherwise the auto-cut track is
        // deleted. In both cases the working sound and the download tracking are cleared.
        if (isAudioPlayerPlaying.value == true) {
            val currentRecommendedSound = appliedRecommendedSound
            if (currentRecommendedSound != null) {
                effectsRepository.musicEffects = listOf(currentRecommendedSound)
            }
        } else {
            deleteCurrentAutoCutTrack()
        }
        appliedRecommendedSound = null
        cancelCollectionOfDownloadingState()
    }

    /**
     * Applies the effect from the current position to the end of the video.
     */
    fun startApplyingEffect(drawable: EffectDrawable) {
        // Speed effects are turned off while applying and turned back on in
        // stopApplyingEffectInternal.
        videoPlayer?.enableSpeedEffects(false)

        val currentPosition = editorPositionUpdateData.value ?: 0
        // The effect runs from the current position to the end: at 4000 in a 10000 ms video it
        // covers 4000 to 10000 until stopApplyingEffect trims it.
        val startTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(currentPosition)

        val endTimeBundle =
            durationHelper.getTimeBundleFromTotalPosition(durationHelper.totalDuration)
        val endPosition = durationHelper.totalDuration

        drawable.ifMask {
            arEffectHandler.dispatchExternalAnalyticsMaskEvent("mask_applied", it.effectUri.lastPathSegment.orEmpty())
        }

        // Drawables that are neither visual nor speed are not applied.
        val effect: TypedTimedEffect<*>? = when (drawable) {
            is VisualEffectDrawable -> VisualTimedEffect(drawable)
            is SpeedEffectDrawable -> SpeedTimedEffect(drawable)
            else -> null
        }

        effect?.let {
            it.setStart(startTimeBundle, currentPosition)
            it.setEnd(endTimeBundle, endPosition)
        }

        // The helper records the drawable so it can be undone, the repository gets the effect, and
        // its UUID is published so the mask listener and stopApplyingEffect know what is being
        // applied.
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
        // Stops nothing unless an effect is being applied. While the player runs, the stop waits
        // for the IDLE or FINISHED state; otherwise it happens at once, and the video is paused in
        // both cases.
        val effectUuid = editorApplyingEffect.value ?: return

        if (playerState.value != PlayerState.FINISHED && playerState.value != PlayerState.IDLE) {
            applyingEffectToStop = effectUuid
        } else {
            stopApplyingEffectInternal(effectUuid)
        }

        pauseVideo()
    }

    // Inputs for the track-adjust UI, in milliseconds.
    data class AdjustTrackData(
        val audioDurationMs: Long,
        val videoDurationMs: Long,
        val startPosition: Long,
    )

    // States of the delayed waiting UI. Each loading state is set only after its notify delay and
    // is followed by its done state.
    sealed class WaitingState {
        object Idle : WaitingState()
        object EffectActivated : WaitingState()
        object EffectActivation : WaitingState()
        object EffectsLoaded : WaitingState()
        object EffectsLoading : WaitingState()
        object DraftSaving : WaitingState()
        object DraftSaved : WaitingState()
        object DraftClosed : WaitingState()
    }

    // Track states together with the one-shot scroll event.
    data class AutoCutTrackScrollState(
        val trackStates: List<AutoCutTrackState>,
        val needToScrollEvent: Event<Boolean>
    )

    // Which kinds of effect are applied. captions is false whenever auto-cut effects apply, and
    // showCaptions comes from canShowCaptions.
    data class AppliedEffectsState(
        val containsColor: Boolean,
        val containsTime: Boolean,
        val containsVisual: Boolean,
        val containsMask: Boolean,
        val containsMusic: Boolean,
        val containsText: Boolean,
        val containsSticker: Boolean,
        val containsInteraction: Boolean,
        val containsBlur: Boolean,
        val containsCaptions: Boolean,
        val containsAutoCutState: Boolean,
        val showCaptions: Boolean
    )

    // Start and duration already formatted by durationFormatter.
    data class AdjustTrackDurations(
        val timeStart: String,
        val trackDuration: String
    )


    companion object {
        private const val DRAFT_SAVING_NOTIFY_DELAY_MS = 300L
        private const val EFFECTS_LOADING_NOTIFY_DELAY_MS = 100L
        internal const val EFFECT_ACTIVATION_NOTIFY_DELAY_MS = 200L

        const val TAG = "EditorViewModel"
        private const val TAG_CAPTIONS_PROCESSOR = "CaptionsProcessor"

        /**
         * Once both the LUT list and the restored name are known and an entry's name matches,
         * ignoring case, that LUT is selected and applied, the name is cleared and the list is not
         * posted. In every other case the list is posted as it is.
         */
        internal fun colorEffectDataUpdate(
            effectToRestore: Ref.ObjectRef<List<CheckableArEffect>?>,
            lutEffByName: Ref.ObjectRef<String?>,
            model: EditorViewModel,
            colorData: MutableLiveData<List<CheckableArEffect>?>
        ) {
            val (list: List<CheckableArEffect>?, name: String?) =
                effectToRestore.element to lutEffByName.element
            if (list != null && name != null) {
                val lutEffect = list.asSequence()
                    .firstOrNull { it.arEffect.name.contentEquals(name, true) }

                if (lutEffect != null) {
                    lutEffByName.element = null
                    with(CheckableArEffect(lutEffect.arEffect, false, false)) {
                        model.setLastLutEffect(this)
                        model.putLutEffect(arEffect)
                    }
                    return
                }
            }

            colorData.value = list
        }
    }
}

internal class CurrentSessionClearer(private val viewModel: EditorViewModel) {
    /**
     * Resets volumes, turns off serialization and drops the effects. Outside drafts mode it clears
     * the editor session; in drafts mode it only writes empty auto-cut themes. Music effects of
     * type CAMERA_TRACK are read before the session is cleared and set again afterwards, so they
     * survive.
     */
    suspend fun run() {
        viewModel.effectsRepository.resetVolumes()
        viewModel.effectsSerializationEnabled = false
        if (viewModel.containEffects()) {
            viewModel.resetEffects()
        }

        if (viewModel.effectsRepository.containsAutoCutEffects()) {
            viewModel.effectsRepository.clearAutoCutEffects()
            // Deleting the track restarts the video and so needs the main thread.
            withContext(CoroutineDispatcherProvider.main) {
                viewModel.deleteCurrentAutoCutTrack()
            }
        }
        val effects = viewModel.sessionProvider.getMusicEffects().filter { it.type == MusicEffectType.CAMERA_TRACK }
        if (!viewModel.isDraftsMode) {
            viewModel.sessionHelper.clearEditorSession()
        } else {
            val autoCutsThemesSession = viewModel.sessionHelper.getSessionParamsFile()
            SessionJsonSerializer.serializeAutoCutThemes(
                autoCutsThemesSession,
                SerializableAutoCutThemeParams(0, emptyList())
            )
        }
        viewModel.sessionProvider.clearSession()
        viewModel.sessionProvider.setMusicEffects(effects)
    }
}

internal class AutoCutSessionClearer(private val viewModel: EditorViewModel) {
    /**
     * Resets the volume to 1, turns off serialization and drops the effects. Outside drafts mode
     * it also clears the editor and trimmer sessions.
     */
    fun run() {
        viewModel.effectsRepository.originalVideoVolume = 1f
        viewModel.effectsSerializationEnabled = false
        if (viewModel.containEffects()) {
            viewModel.resetEffects()
        }
        val isDraftsMode = viewModel.isDraftsMode
        SdkLogger.debug("EditorViewModel", "clearAutoCutSession, isDraftMode = $isDraftsMode")
        if (!isDraftsMode) {
            viewModel.sessionHelper.clearEditorSession()
            viewModel.sessionHelper.clearTrimmerSession()
        }
        viewModel.sessionProvider.clearSession()
    }
}

internal fun EditorViewModel.closeDraftBody(update: Boolean) {
    viewModelScope.launch(CoroutineDispatcherProvider.IO) {
        // Drops the effects and the previous draft, then reports DraftClosed.
        val reset = {        effectsRepository.resetEffects()
        draftManager.resetPreviousDraft()
        _waitingState.value = EditorViewModel.WaitingState.DraftClosed}
        // Set empty effects
        videoPlayer?.setEffects(Effects())
        // Reset trimming
        videoPlayer?.setVideoRanges(emptyList())

        if (update) {
            // With an update, the reset waits until every effect is serialized and the draft
            // updated, and it runs on the main dispatcher.
            serializeAllEffects {
                updateCurrentDraft(emptyBundle)
                reset()
            }
        } else {
            reset()
        }
    }
}

internal class DownloadingStateCollector(private val model: EditorViewModel) :
    FlowCollector<DownloadState> {

    /**
     * Handles the state first and forwards it afterwards. On success, applyAutoCutMusic has set
     * the sound before the track list marks the track Done; on error the sound is dropped. The
     * controls are locked during progress and unlocked after success or error.
     */
    override suspend fun emit(state: DownloadState) {
        when (state) {
            is DownloadState.Error -> {
                model.pauseAudio()
                model.appliedRecommendedSound = null
                model._trackDownloadErrorEvent.postEmptyEvent()
                model._isRecommendedSoundControlsEnable.postValue(true)
            }
            is DownloadState.Success -> {
                model.applyAutoCutMusic(state.trackId, state.file)
                model._isRecommendedSoundControlsEnable.postValue(true)
            }
            is DownloadState.Progress -> {
                model._isRecommendedSoundControlsEnable.postValue(false)
            }
            is DownloadState.Started -> Unit
        }
        model.downloadingStateFlow.emit(state)
    }
}

/**
 * Clears the tracks the helper has loaded.
 */
internal suspend fun EditorViewModel.discardRecommendedSoundHelper() = autoCutMusicHelper.clearLoadedTracks()

/**
 * Downloads by the effect's title, in the view model's scope.
 */
internal suspend fun EditorViewModel.downloadEffectSuspend(effect: Effect) = arEffectHandler.downloadEffect(effect.title, viewModelScope)

/**
 * Helper class to restore serialized mask effects once the AR masks are loaded.
 */
internal class MaskEffectsDeserializer(
    private val viewModel: EditorViewModel
) : MediatorLiveData<Event<Unit>>() {
    // Set by restoreEffects and kept after restoring.
    private var effectsToRestore: List<SerializableEffectParams>? = null
    // Set on the first value of the AR masks list.
    var isMasksLoaded = false

    // The source fires only while the mediator is active, which the observer attached at creation
    // ensures.
    init {
        // Listen mask effects loading state
        addSource(viewModel.arEffectHandler.arMasksData) {
            isMasksLoaded = true
            checkForCompletion()
        }
    }

    // The effects and the masks may arrive in either order; whichever comes last triggers the
    // restore.
    fun setEffects(effects: List<SerializableEffectParams>) {
        effectsToRestore = effects
        checkForCompletion()
    }

    internal fun checkForCompletion() {
        val localEffectsToRestore = effectsToRestore
        // Restores when both are present: each mask is converted, given to the helper for undo and
        // added to the repository, and then the completion Event is posted.
        if (isMasksLoaded && localEffectsToRestore != null) {
            localEffectsToRestore.mapNotNull {
                viewModel.convertToTypedEffect(it as SerializableTimedEffectParams)
            }.also { maskEffects ->
                maskEffects.forEach { viewModel.actionEffectsHelper?.put(it.drawable, it.drawable.type) }
                viewModel.effectsRepository.addEffects(maskEffects)
            }
            value = Event(Unit)
        }
    }
}

/**
 * Observer that removes itself from source after it's been triggered once.
 */
internal class ObserveOnceObserver<T>(private val source: LiveData<T>) : Observer<T> {

    /**
     * Removes itself at the first change it sees.
     */
    override fun onChanged(value: T) {
        source.removeObserver(this)
    }
}

internal class SerializeAllEffectsProvider(private val viewModel: EditorViewModel) :
    Function0<SessionJsonSerializer.SerializedEditorEffects> {
    /**
     * Builds the full session snapshot from the repository, the object set and the last LUT name.
     * When the object count matches what restoreEffects read, the earlier params are reused
     * instead of being prepared again from the set.
     */
    override fun invoke(): SessionJsonSerializer.SerializedEditorEffects {
        val helper = SessionJsonSerializerHelper
        val musicEffectsParams =
            helper.prepareMusicEffectsForSerialization(viewModel.effectsRepository.musicEffects)
        val objectEffects = viewModel.objectsEffectsData.value
        // Reuse the previously serialized object effects only when the counts match
        val objectEffectsParams =
            if (viewModel.serializedEffects?.objectEffects?.size == objectEffects?.size) {
                viewModel.serializedEffects?.objectEffects ?: listOf()
            } else {
                helper.prepareObjectEffectsForSerialization(
                    objectEffects ?: setOf(),
                    viewModel.sessionHelper
                )
            }
        val timedEffectParams =
            helper.prepareTimedEffectsForSerialization(viewModel.effectsRepository.effects)
        val autoCutEffectParams =
            SerializableAutoCutEffectsParams(helper.prepareTimedEffectForSerialization(viewModel.effectsRepository.effects.autocutStack))
        val colorEffectsParams =
            SerializableColorParams(viewModel.arEffectHandler.lastLutEffect.name)
        val additionalAudioVolume =
            viewModel.effectsRepository.additionalAudioVolume
        val originalVideoVolume =
            viewModel.effectsRepository.originalVideoVolume
        return SessionJsonSerializer.SerializedEditorEffects(
            colorEffectsParams,
            originalVideoVolume,
            additionalAudioVolume,
            musicEffectsParams,
            objectEffectsParams,
            timedEffectParams,
            autoCutEffectParams
        )
    }
}

// Kotlin properties read through their Java getters, as kotlin-reflect is not on the class path
private val <T : Any> KClass<T>.memberProperties: List<Method>
    get() = java.methods.filter {
        // Getters are public methods with no parameters whose names start with "get" or "is", such
        // as getUri or isHiRes; getClass is excluded.
        it.parameterCount == 0 && it.name != "getClass" && (it.name.startsWith("get") || it.name.startsWith("is"))
    }

/**
 * Calls the getter on the receiver.
 */
private fun Method.get(receiver: Any?): Any? = invoke(receiver)

/**
 * Puts the library track first, marked Done, ahead of the other recommended tracks with their
 * flags reset. Other library tracks and any track with the same id are dropped. The list then
 * scrolls to the start and the track is applied from its local file.
 */
private suspend fun EditorViewModel.runHandleRequestedAudioTrack(track: TrackData) {
    val tracks: List<AutoCutTrackState> = autoCutTracksStateFlow.value.filter { trackState ->
        !trackState.autoCutTrack.isFromMusicLibrary
                && trackState.autoCutTrack.id != track.id.toString()
    }.map { trackState ->
        // reset state
        trackState.copy(downloadingState = AutoCutDownloadState.Default, isPlaying = false)
    }

    SdkLogger.debug("AutoCut", "Handle requested track in Recommended Sound = $track")

    val autoCutTrack = AutoCutTrack(
        id = track.id.toString(),
        trackName = track.title,
        subtitle = track.subtitle,
        artist = track.artist ?: "",
        trackUrl = track.sourceUrl,
        imageUrl = track.coverUrl,
        trackStart = track.fromMs,
        trackEnd = track.toMs,
        trackDuration = track.durationMs(),
        isFromMusicLibrary = true,
    )
    autoCutTracksStateFlow.emit(
        listOf(
            AutoCutTrackState(
                downloadingState = AutoCutDownloadState.Done,
                isPlaying = false,
                autoCutTrack = autoCutTrack
            )
        ) + tracks
    )
    scrollToStartRecommendedSounds = Event(true)

    val trackFile: File = track.localUri.toFile()
    applyAutoCutMusic(trackId = track.id.toString(), trackFile = trackFile)
}

/**
 * A coroutine body that runs the LoadTextFontsQuery query on the IO dispatcher and updates the value with the result
 */
internal class LoadTextFontsLaunch(
    private val viewModel: EditorViewModel,
    private val textEffect: ObjectEffect.TextEffect?
) {

    /**
     * Reads the fonts on IO, then sets the list on the calling dispatcher.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val typefaces = withContext(CoroutineDispatcherProvider.IO) {
            LoadTextFontsQuery(viewModel).invoke()
        }

        // Only a text effect with the "None" style gets the plain font list
        val textStyleId = textEffect?.appearanceParams?.textStyleId
        // A text effect with the "None" style gets the full list; otherwise getTextStyleFonts
        // picks the fonts for the list.
        if (textStyleId == TextStyleType.None.id) {
            viewModel.textFontsData.value = typefaces
        } else {
            viewModel.textFontsData.value = typefaces.getTextStyleFonts()
        }
    }
}

/**
 * Loads the text on video typefaces from the view model's typeface provider
 */
internal class LoadTextFontsQuery(
    private val viewModel: EditorViewModel
) {

    /**
     * Returns the provider's typeface list.
     */
    suspend operator fun invoke(): List<TextOnVideoTypeface> {
        return viewModel.typefaceProvider.textOnVideoTypefaceResources
    }
}

/**
 * A class that sets export parameters and calls the onActionNext method
 */
internal class OnNextNoDraftExport(
    private val viewModel: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (Boolean, Draft?) -> Unit,
    private val skipExport: Boolean
) : () -> Unit {

    /**
     * No draft is passed on.
     */
    override operator fun invoke() {
        viewModel.setExportParams(videoRanges)
        onActionNext(skipExport, null)
    }
}

internal class UpdateDraftAndNext(
    private val model: EditorViewModel,
    private val videoRanges: VideoRangeList,
    private val onActionNext: (Boolean, Draft) -> Unit,
    private val skipExport: Boolean
) : () -> Unit {

    /**
     * Updates an edited draft or saves a new one, then sets the export params and continues with
     * that draft.
     */
    override fun invoke() {

        val updatedDraft = if (model.shouldUpdateCurrentDraft()) {
            model.updateCurrentDraft(model.emptyBundle)
        } else {
            model.saveCurrentDraft(model.emptyBundle)
        }

        model.setExportParams(videoRanges)
        onActionNext.invoke(skipExport, updatedDraft)
    }
}

/**
 * A class that calls the updateDraft method with the apropiate boolean parameter
 */
internal class OnNextUpdateDraft(
    private val updateDraft: (Boolean) -> Unit,
    private val draftConf: DraftConfig
) : () -> Unit {

    override operator fun invoke() {
        // skipExport is true only for ENABLED_ASK_IF_SAVE_NOT_EXPORT, so under that config a saved
        // draft is not exported.
        val skipExport = draftConf == DraftConfig.ENABLED_ASK_IF_SAVE_NOT_EXPORT
        updateDraft.invoke(skipExport)
    }
}

/**
 * A class that passes a false parameter to the noDraftAction method
 */
internal class OnNextNoDraftWhenDeclined(
    private val noDraftAction: (Boolean) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Always passes false, the same as OnNextNoDraftWhenDraftsDisabled and OnNextNoDraftWhenNotSaving.
        noDraftAction.invoke(false)
    }
}

/**
 * A class that calls the updateDraft method with a false parameter
 */
internal class OnNextUpdateDraftFalse(
    private val updateDraft: (Boolean) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Save-by-default always goes on to export.
        updateDraft.invoke(false)
    }
}

/**
 * A class that passes a false paramater to the noDraftAction method
 */
internal class OnNextNoDraftWhenDraftsDisabled(
    private val noDraftAction: (Boolean) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Always passes false, the same as OnNextNoDraftWhenDeclined and OnNextNoDraftWhenNotSaving.
        noDraftAction.invoke(false)
    }
}

/**
 * A class that passes a false parameter to the noDraftAction method
 */
internal class OnNextNoDraftWhenNotSaving(
    private val noDraftAction: (Boolean) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Always passes false, the same as OnNextNoDraftWhenDeclined and OnNextNoDraftWhenDraftsDisabled.
        noDraftAction.invoke(false)
    }
}

private fun visualEffectsAsync(viewModel: EditorViewModel): List<Effect> {
    // One Effect entry per visual effect with type id 2001, with the name, icon uri and colour
    // taken from the provider. The list is sized to the collection, or 10 if it is not a
    // Collection.
    val collection = viewModel.editorEffects.visual
    val destination = ArrayList<Effect>(if (collection is Collection<*>)
        collection.size
    else
        10)
    for (item in collection) {
        destination.add(Effect(viewModel.context.getString(item.nameRes),
            2001,
            null,
            null,
            buildResourceUri(viewModel.context, item.iconRes),
            item,
            item.colorRes,
            null,
            false))
    }
    return destination
}

private fun timeEffectsAsync(viewModel: EditorViewModel): List<Effect> {
    // Same as visualEffectsAsync but for time effects, with type id 2002.
    val collection = viewModel.editorEffects.time
    val destination = ArrayList<Effect>(if (collection is Collection<*>)
        collection.size
    else
        10)
    for (item in collection) {
        destination.add(Effect(
            viewModel.context.getString(item.nameRes),
            2002,
            null,
            null,
            buildResourceUri(viewModel.context, item.iconRes),
            item,
            item.colorRes,
            null,
            false))
    }
    return destination
}

/**
 * A coroutine body that delays 200ms and then starts waiting for effect activation
 */
internal class EffectActivationStartLaunch(private val viewModel: EditorViewModel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // The delay is cancelled together with the job if activation finishes first.
        delay(EditorViewModel.EFFECT_ACTIVATION_NOTIFY_DELAY_MS)
        viewModel._waitingState.value = EditorViewModel.WaitingState.EffectActivation
    }
}

internal class WaveBlocksCalculator(private val viewModel: EditorViewModel, private val waveBlocksNumber: Int) {
    suspend fun run() {
        // Nothing is computed without a sound. Otherwise it resamples the raw audio over its full
        // source length into waveBlocksNumber blocks and posts that many.
        val appliedRecommendedSound = viewModel.appliedRecommendedSound ?: return
        val rawData = viewModel.musicDataExtractor.extractRawData(appliedRecommendedSound.sourceUri, true)
        val sourceDurationMs = appliedRecommendedSound.sourceDurationMs;
        val waveBlocks = rawData?.getResampleData(
                waveBlocksNumber.toFloat(),
                sourceDurationMs,
                appliedRecommendedSound.sourceDurationMs,
                0
        )
        viewModel._waveBlocks.postValue(waveBlocks?.subList(0, waveBlocksNumber) ?: emptyList())
    }
}

internal class CaptionsAudioClearer(private val viewModel: EditorViewModel) {
    fun run() {
        SdkLogger.debug("EditorViewModel", "Clear previous captions audio files")
        // Deletes every session file whose path ends in "m4a" and contains "caption_".
        viewModel.sessionHelper.clearFiles {
            it.toString().let {
                it.endsWith("m4a") && it.contains("caption_")
            }
        }
    }
}

private class CheckableColorsHandler(
    val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
    val lastRestoredColor: Ref.ObjectRef<String?>,
    val model: EditorViewModel,
    val colorsHolder: MediatorLiveData<List<CheckableArEffect>>
) : (List<CheckableArEffect>) -> Unit {
    /**
     * Stores the new list, then applies a pending restored colour or posts the list.
     */
    override fun invoke(colors: List<CheckableArEffect>) {
        lastCheckableColors.element = colors
        EditorViewModel.colorEffectDataUpdate(
            lastCheckableColors,
            lastRestoredColor,
            model,
            colorsHolder
        )
    }
}

private class RestoredColorEventHandler(
    val lastRestoredColor: Ref.ObjectRef<String?>,
    val lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
    val model: EditorViewModel,
    val colorsHolder: MediatorLiveData<List<CheckableArEffect>>
) : (Event<String>) -> Unit {
    override fun invoke(color: Event<String>) {
        // A handled event gives null, so the same restored name is not applied twice.
        lastRestoredColor.element = color.contentIfNotHandled
        EditorViewModel.colorEffectDataUpdate(
            lastCheckableColors,
            lastRestoredColor,
            model,
            colorsHolder
        )
    }
}

class MaskDrawableEffectProvider(private val effect: Effect) : EffectProvider<MaskDrawable> {
    /**
     * Builds a new mask for each call; a missing thumbnail gives Uri.EMPTY.
     */
    override fun provide(): MaskDrawable {
        return MaskDrawable(effect.thumbnailUri ?: Uri.EMPTY)
    }
}

private suspend fun EditorViewModel.runLoadEffects(effectTypeId: Int) {
    // The mask source is removed first, so a mask list added earlier stops overwriting effectsData
    // for other types.
    effectsData.removeSource(arEffectHandler.arMasksData)
    when (effectTypeId) {
        1001 -> {
            val arMasksData = arEffectHandler.arMasksData
            arMasksData.observeForever(ArMasksObserver(arMasksData, this))
        }
        2001 -> {
            effectsData.value = EffectsData(
                effects = visualEffectsAsync.await(),
                scrollToFirst = false,
            )
        }
        2002 -> {
            effectsData.value = EffectsData(
                effects = timeEffectsAsync.await(),
                scrollToFirst = false,
            )
        }
    }
}

internal class ArMasksObserver(
    private val arMasksData: LiveData<List<Effect>>,
    private val model: EditorViewModel,
) : Observer<List<Effect>> {

    /**
     * Detaches at once, so the first list fixes the order: local masks first, then the rest. Later
     * updates of the mask list keep that order, and only the first update asks the list to scroll
     * to the top.
     */
    override fun onChanged(value: List<Effect>) {
        arMasksData.removeObserver(this)
        val initialMasksOrder = value.sortedByDescending { it.isLocal }.map { it.title }
        var scrollToFirst = true
        with(model) {
            effectsData.addSource(arEffectHandler.arMasksData) {
                effectsData.value = EffectsData(
                    effects = it.sortWithOrder(initialMasksOrder) { effect -> effect.title },
                    scrollToFirst = scrollToFirst
                )
                scrollToFirst = false
            }
        }
    }
}
