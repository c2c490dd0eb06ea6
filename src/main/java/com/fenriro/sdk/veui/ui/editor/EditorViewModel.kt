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
import unnamed.BackgroundTask
import unnamed.MutableObservableValue
import unnamed.MutableValueStream
import unnamed.ObservableValue
import unnamed.ValueStream
import java.util.ArrayList
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Editor view model that also implements VideoThumbsMessageConsumer. Its thumbnail fields sit
 * alongside the playback, effect, music and draft state.
 */
class EditorViewModel : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    /**
     * Carries no data, so only its arrival matters. It is delivered wrapped in Event through
     * actionEventData.
     */
    object NotEnoughSpaceEvent

    internal var actionEffectsHelper: ActionEffectsHelper? = null
    internal var appliedRecommendedSound: EditorMusicEffect? = null
    internal var applyingEffectToStop: UUID? = null
    private var audioPausedByUser: Boolean = false
    private var clearDataJob: BackgroundTask? = null
    private var closeDraftJob: BackgroundTask? = null
    private var downloadingStateCollectionJob: BackgroundTask? = null
    private var draftWaitSavingJob: BackgroundTask? = null
    private var effectWaitActivationJob: BackgroundTask? = null
    internal var effectsWaitLoadingJob: BackgroundTask? = null
    private var endPlaybackMs: Long = 0L
    internal var isAudioBrowserVisible: Boolean = false
    private var isPipApplied: Boolean = false
    private var lastActivatedMaskEffect: String? = null
    private var previousStartPosition: Long = 0L
    private var putLutJob: BackgroundTask? = null
    internal var serializedEffects: SessionJsonSerializer.SerializedEditorEffects? = null
    private var startOriginalVideoVolume: Float = 0f
    private var startPlaybackMs: Long = 0L
    private var supportsCaptionsProcessing: Boolean = false
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    /**
     * Nullable and reassignable, unlike videoPlayerProvider, so every use has to handle a null
     * player.
     */
    internal var videoPlayer: VideoPlayer? = null

    internal val context: Context
    internal val arEffectHandler: EditorAREffectHandler
    internal val sessionHelper: EditorSessionHelper
    internal val stickerLoader: StickerLoader
    private val maskRenderFactory: IMaskRendererFactory
    private val editorConfig: EditorConfig
    internal val editorEffects: EditorEffects
    private val stickerKeyProvider: StickerKeyProvider
    internal val typefaceProvider: TextOnVideoTypefaceProvider
    private val mediaSizeResolver: MediaSizeResolver
    private val mediaResolutionProvider: MediaResolutionProvider
    private val videoPlayerProvider: VideoPlayerProvider
    private val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider
    internal val effectsRepository: EffectsRepository
    private val exportParamsHolder: ExportParamsHolder
    internal val draftManager: DraftManager
    private val confirmationDialogProvider: ConfirmationDialogProvider
    private val colorGenerator: ColorGenerator
    private val draftConfig: DraftConfig
    private val playerScaleType: PlayerScaleType
    internal val sessionProvider: EditorSessionProvider
    private val aspectRatioProvider: AspectRatioProvider
    private val thumbCollectorsCache: ThumbCollectorsCache
    private val thumbAspectProvider: ThumbAspectProvider
    private val backDialogProvider: PopUpDialogProvider
    internal val captionsProcess: CaptionsProcess
    internal val autoCutMusicHelper: AutoCutMusicHelper
    private val autoCutConfigured: Boolean
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider
    internal val musicDataExtractor: MusicDataExtractor
    private val audioPlayer: AudioPlayer
    private val durationFormatter: DurationFormatter
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>
    private val trackDataValidator: TrackDataValidator
    private val textStyles: TextStyles
    private val textRenderManager: TextRenderManager
    /**
     * These flags are vals and stay fixed for the life of the view model.
     * supportsCaptionsProcessing above is a var and can change after construction.
     */
    private val supportsVisualEffects: Boolean
    private val supportsTimeEffects: Boolean
    private val supportsMaskEffects: Boolean

    private val _recommendedSoundsVolume: MutableObservableValue<AdvancedAudioVolumeParams>
    private var currentVideoRecordRanges: List<VideoRecordRange>
    /**
     * The star projection leaves the held type open, so the value reads as Any? at this site.
     */
    private val visualEffectsAsync: Lazy<*>
    private val timeEffectsAsync: Lazy<*>
    private val _trackCurrentPosition: MutableObservableValue<Long>
    private val effectErrorData: LiveData<Event<Exception>>
    internal var effectsSerializationEnabled: Boolean = false
    /**
     * AtomicBoolean lets this flag be read and set from different threads without a lock. Its
     * compareAndSet lets exactly one caller move it from false to true.
     */
    internal val isEffectRestorationInProgress: AtomicBoolean
    private val appliedEffectsStateData: MutableObservableValue<AppliedEffectsState>
    internal val _autoCutMusicState: MutableObservableValue<AutoCutTrackScrollState>
    private val _autoCutTrackName: MutableObservableValue<String>
    internal val restoredColorEffectData: MutableObservableValue<Event<String>>
    private val editorPositionUpdateData: MutableObservableValue<Int>
    private val editorApplyingEffect: MutableObservableValue<UUID>
    private val editorTotalDurationData: MutableObservableValue<Int>
    private val effectsAppliedData: MutableObservableValue<Boolean>
    private val playerExceptionData: MutableObservableValue<Event<PlaybackError>>
    private val colorEffectData: ObservableValue<List<CheckableArEffect>>
    private val effectsData: ObservableValue<EffectsData>
    private val textFontsData: MutableObservableValue<List<TextOnVideoTypeface>>
    private val playState: MutableObservableValue<PlayState>
    /**
     * Same element type as the three history stacks below, where each element is one list of
     * timeline positions.
     */
    private val effectHistoryData: MutableObservableValue<Stack<ArrayList<TimeLineEntryPosition>>>
    private val objectsEffectsData: MutableObservableValue<Set<ObjectEffect>>
    /**
     * Visual, mask and time effects each keep a separate history stack. Stack is last-in
     * first-out, so peek and pop return the most recently pushed list. These are vars, so a whole
     * stack can be replaced instead of only pushed to or popped.
     */
    private var visualEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private var maskEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private var timeEffectsHistoryStack: Stack<ArrayList<TimeLineEntryPosition>>
    private val interactionOnVideoJustAdded: MutableObservableValue<Event<InteractionOnVideoType>>
    private val actionEventData: MutableObservableValue<Event<NotEnoughSpaceEvent>>
    /**
     * The reference never changes, but Matrix itself is mutable. Its values carry over between
     * uses unless it is reset.
     */
    private val transformationMatrix: Matrix
    private var lastColorEffect: ArEffect
    private val durationHelper: DurationHelper
    private val _screenViewportData: MutableObservableValue<GlViewport>
    internal val _isRecommendedSoundControlsEnable: MutableObservableValue<Boolean>
    private val isAudioPlayerPlaying: MutableObservableValue<Boolean>
    internal val emptyBundle: Bundle
    /**
     * android.util.Size is immutable, so a new area size means assigning a new Size to this field.
     */
    private var objectEffectAreaSize: Size
    private val thumbsMessageHandler: VideoThumbsMessageHandler
    private val thumbsMetaData: MutableObservableValue<ThumbCollectorThread.ResultVideoThumbsMeta>
    /**
     * Keyed by ParcelUuid, which wraps a UUID and can be written to a Parcel or Bundle. Map is
     * read-only here, so any change comes by assigning a whole new map.
     */
    private var thumbnailsStartIndices: Map<ParcelUuid, Int>
    private val _thumbnailsBitmapData: MutableValueStream<List<Bitmap>>
    private val playerState: ValueStream<PlayerState>
    internal val _trackDownloadErrorEvent: MutableObservableValue<Event<Unit>>
    private val _adjustTrackData: MutableObservableValue<AdjustTrackData>
    private val _adjustTrackDurations: MutableObservableValue<AdjustTrackDurations>
    internal var scrollToStartRecommendedSounds: Event<Boolean>
    private val videoPlayerCallback = object {}
    private val maskEffectsListener = object {}
    private val onEffectsChangedCallback: (Effects) -> Unit
    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit
    internal val maskEffectsDeserialization = object {}
    private val _nextActionData: MutableObservableValue<Event<EditorNextAction>>
    internal val _waitingState: ValueStream<WaitingState>
    internal val autoCutTracksStateFlow: ValueStream<List<AutoCutTrackState>>
    internal val _waveBlocks: MutableObservableValue<List<Float>>
    internal val downloadingStateFlow: ValueStream<DownloadState>

    companion object {
        // Delays are in milliseconds, as the MS suffix states.
        private const val DRAFT_SAVING_NOTIFY_DELAY_MS = 300L
        private const val EFFECTS_LOADING_NOTIFY_DELAY_MS = 100L
        private const val EFFECT_ACTIVATION_NOTIFY_DELAY_MS = 200L

        const val TAG = "EditorViewModel"
    }
}
