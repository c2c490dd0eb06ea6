/*
 * Runs an editor for timed object effects on a video (text, stickers, blur areas and generated
 * captions), which are kept as ObjectEffect items placed on numbered timeline rows. prepare
 * restores saved effects from the session file on a background thread, sets the row count so every
 * restored effect fits, and then selects the effect named in initEffectData; later edits go
 * through setEffectListInternal and updateEffect, and saveEffects writes the list back. Caption
 * results arrive through the status and progress flows of CaptionsProcess, which init starts
 * collecting with the collector classes at the end of the file; these fill the preview list and
 * add one text effect per caption. A player-position observer keeps the current preview segment in
 * step with playback, or loops the caption that is being edited. Text style, style group and font
 * choices are held as checkable LiveData lists, and restoreTextStyleList and
 * updateTextStyleSelection keep them consistent with the effect being styled.
 */
package com.fenriro.sdk.veui.ui.`object`

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.ParcelUuid
import android.text.TextPaint
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.blur.MaskReloader
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.data.captions.calculateRightCorner
import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ext.drawBlurMask
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ui.ObjectTimelineBaseViewModel
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.TimelineBaseViewModel
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import com.fenriro.sdk.veui.ui.captions.data.CaptionsEditingData
import com.fenriro.sdk.veui.ui.captions.data.CaptionsLanguageSelectionItem
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle
import com.fenriro.sdk.veui.ui.captions.data.DiscardCaptionsEvent
import com.fenriro.sdk.veui.ui.captions.data.PlayableCaptionSegment
import com.fenriro.sdk.veui.ui.captions.data.defaultPlayableCaptionSegment
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import com.fenriro.sdk.veui.ui.`object`.data.ActionProviderParams
import com.fenriro.sdk.veui.ui.`object`.data.ObjectEditorActionProvider
import com.fenriro.sdk.veui.ui.`object`.data.ObjectEditorFlowAction
import java.util.UUID
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.veui.data.StickerLoadingException
import androidx.core.net.toFile

/**
 * Most constructor dependencies go straight to ObjectTimelineBaseViewModel. The ones kept as
 * properties serve captions, text rendering, sticker loading and the action list, and several are
 * internal so the collector and loader classes at the end of the file can reach them.
 */
internal class ObjectEffectEditorViewModel(
    private val context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectsRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    mediaResolutionProvider: MediaResolutionProvider,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    val editorConfig: EditorConfig,
    private val actionsProvider: ObjectEditorActionProvider,
    val objectEditorConfig: ObjectEditorConfig,
    internal val stickerLoader: StickerLoader,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    thumbCollectorsCache: ThumbCollectorsCache,
    private val colorProvider: TextOnVideoColorProvider,
    private val typefaceProvider: TextOnVideoTypefaceProvider,
    internal val captionsProcess: CaptionsProcess,
    private val captionsUtils: CaptionsUtils,
    private val connectionManager: ConnectionManager,
    private val textStyles: TextStyles,
    private val textRenderManager: TextRenderManager,
) : ObjectTimelineBaseViewModel(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectsRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache,
) {

    // Names the effect to preselect when the editor opens (uuid) and the exact effect class this
    // editor works on; type drives filterType, containsEffect and the row search in
    // calculateTimelineIndex.
    data class ObjectEffectData(
        val uuid: ParcelUuid?,
        val type: Class<out ObjectEffect>,
    )

    // Row count starts at the configured initial count. It grows when a new effect finds no free
    // row, shrinks through updateTimelineCount, and is recomputed from the restored effects in
    // restoreEffects.
    private var _timelineCount = objectEditorConfig.objectInitialTimelineCount

    override val timelineCount: Int
        get() = _timelineCount

    override val thumbCollectorName: String = TAG

    // Converts total-timeline positions into per-range time bundles; prepare gives it the video
    // ranges, so createVisualTypedEffect gives meaningful bundles only after prepare.
    private val durationHelper = DurationHelper()

    // One scratch matrix reused by addInRepository for each blur rectangle, instead of a new
    // allocation per call.
    private val transformationMatrix = Matrix()

    var objectEffectAreaSize = Size(0, 0)

    // Snapshot of the effects at the start of the session. containsChanges compares against it by
    // identity, discardChanges restores it, and saveEffects and shouldDeleteEffectFile use it to
    // decide which effect files to delete.
    internal var initialObjectEffects: List<ObjectEffect> = emptyList()

    internal val _initialObjectEditorFlowAction =
        MutableLiveData<Event<ObjectEditorFlowAction>>()

    val initialObjectEditorFlowAction: LiveData<Event<ObjectEditorFlowAction>>
        get() = _initialObjectEditorFlowAction

    // Written by CaptionsStatusCollector on each status; selectLanguage reads it to choose the
    // bottom-sheet state after a language change.
    internal var lastCaptionProcessStatus: CaptionsProcessStatus? = null

    // Computed again on every read; all four conditions must hold. isPipApplied here is the
    // private field set in prepare, so before prepare runs it counts as false.
    val supportsCaptionsProcessing: Boolean
        get() = FenriroLicenseManager.getLicense().supportsClosedCaptions &&
                !isPipApplied &&
                captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(videoRanges) == CaptionProcessingValidationType.AVAILABLE &&
                !effectsRepository.containsAutoCutEffects()

    // Adds one row. With topIncrement, every effect is copied one row lower; only the four listed
    // effect types are carried into the rebuilt list.
    fun incrementTimelineCount(
        topIncrement: Boolean,
    ) {
        // With topIncrement, text, sticker, interaction and blur effects each move down one line
        // so the new empty timeline becomes index 0.
        _timelineCount++
        if (topIncrement) {
            val newEffects = ArrayList<ObjectEffect>()
            for (effect in currentEffects) {
                val newEffect = when (effect) {
                    is ObjectEffect.TextEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                    is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                    is ObjectEffect.InteractionEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                    is ObjectEffect.BlurEffect -> effect.copy(timelineIndex = effect.timelineIndex + 1)
                    else -> null
                }
                if (newEffect != null) {
                    newEffects.add(newEffect)
                }
            }
            setEffectListInternal(newEffects, true)
        }
    }

    // Trims empty rows above and below the effects, but only when the count exceeds the configured
    // initial count. Example: initial 3, timelineCount 6, effects on rows 2 and 3, no new
    // timeline: startIndex 2, endIndex 4, so ExcessLines(2, 2). With no effects, minIndex falls
    // back to 0 and endIndex to the initial count.
    override fun updateTimelineCount(
        effects: List<ObjectEffect>,
        withNewTimeline: Boolean,
    ): TimelineBaseViewModel.ExcessLines {
        val excessLines = if (timelineCount <= objectEditorConfig.objectInitialTimelineCount) {
            TimelineBaseViewModel.ExcessLines(0, 0)
        } else {
            val indexRange = effects.map {
                it.timelineIndex
            }
            val minIndex = indexRange.minOrNull() ?: 0
            // A pending new timeline reserves the row just above the topmost effect, so one fewer
            // row counts as excess at the top.
            val startIndex = if (withNewTimeline) minIndex - 1 else minIndex
            val endIndex = (indexRange.maxOrNull() ?: (objectEditorConfig.objectInitialTimelineCount - 1)) + 1
            // The top excess is clamped at 0, because startIndex can be -1 when an effect sits on
            // row 0 and a new timeline is requested.
            TimelineBaseViewModel.ExcessLines(max(startIndex, 0), timelineCount - endIndex)
        }
        _timelineCount -= excessLines.count
        return excessLines
    }

    // Shifts every effect up by topOffset rows, for example after updateTimelineCount has removed
    // empty top rows. Effects of unlisted types are left out of the result.
    override fun updateEffectsIndexes(
        topOffset: Int,
        effects: List<ObjectEffect>,
    ): List<ObjectEffect> {
        val newEffects = ArrayList<ObjectEffect>()
        effects.forEach { effect ->
            val timelineIndex = effect.timelineIndex - topOffset
            val newEffect = when (effect) {
                is ObjectEffect.TextEffect -> effect.copy(timelineIndex = timelineIndex)
                is ObjectEffect.StickerEffect -> effect.copy(timelineIndex = timelineIndex)
                is ObjectEffect.InteractionEffect -> effect.copy(timelineIndex = timelineIndex)
                is ObjectEffect.BlurEffect -> effect.copy(timelineIndex = timelineIndex)
                else -> null
            }
            if (newEffect != null) {
                newEffects.add(newEffect)
            }
        }
        return newEffects
    }

    // Searches for a free row only among the effects of the editor's own type, unless all object
    // effects share rows. If the base search finds none, a row is appended. Example: timelineCount
    // 3 with no room gives count 4 and index 3.
    override fun calculateTimelineIndex(
        currentEffects: List<ObjectEffect>,
        startPositionMs: Long,
        minDurationMs: Long,
    ): Int {
        return super.calculateTimelineIndex(
            filterType(currentEffects, getInitEffectDataType()),
            startPositionMs,
            minDurationMs
        ) ?: run {
            // No free place on existing timelines: add a new one
            _timelineCount++
            timelineCount - 1
        }
    }

    // Reports an error when too little time remains after the playhead for the minimum duration.
    // Example: total 10000 ms, position 9500 ms, minimum 1000 ms: 500 < 1000, so
    // InvalidDurationError.
    override val possibleAddEffectError: EffectError? get() {
        val position = playerPositionMsData.value ?: 0
        return if (totalDurationMs - position < objectEditorConfig.objectEffectMinDurationMs) {
            EffectError.InvalidDurationError
        } else {
            null
        }
    }

    // The default duration is capped at the video length. Example: total 2000 ms, default 3000 ms
    // gives 2000 ms. A total of 0 means the length is not known yet, so the uncapped default is
    // used.
    private fun getNewEffectMinDurationMs(): Long {
        return if (totalDurationMs != 0L) {
            min(totalDurationMs, objectEditorConfig.objectEffectDefaultDuration)
        } else {
            objectEditorConfig.objectEffectDefaultDuration
        }
    }

    // Appends the effect and selects it, so a new effect is selected as soon as it is placed.
    private fun addObjectEffect(
        timedEffect: ObjectEffect,
    ) {
        setEffectListInternal(currentEffects + timedEffect)
        selectEffect(timedEffect)
    }

    // Bulk add used for captions. Only the last effect gets selected, and an empty list changes
    // nothing.
    internal fun addObjectEffects(timedEffects: List<ObjectEffect>) {
        if (timedEffects.isNotEmpty()) {
            setEffectListInternal(currentEffects + timedEffects)
            selectEffect(timedEffects.last())
        }
    }

    val maxVisibleTimelineCount: Int
        get() = objectEditorConfig.objectMaxVisibleTimelineCount

    val minEffectDurationMs: Long
        get() = objectEditorConfig.objectEffectMinDurationMs

    // Must be assigned before prepare, containsEffect or selectInitialEffect run, because they
    // read it without a check; only getInitEffectDataType guards against it being unset.
    lateinit var initEffectData: ObjectEffectData

    // When true, containsEffect checks text effects for caption effects only, not for any text
    // effect.
    var isCaptions: Boolean = false

    val discardCaptionsEvent: SharedFlow<DiscardCaptionsEvent>
        get() = _discardCaptionsEvent

    val captionsPreviewScrollerAvailableData: LiveData<Boolean>
        get() = _captionsPreviewScrollerAvailableData

    val captionsBottomSheetState: LiveData<CaptionsBottomSheetState>
        get() = _captionsBottomSheetState

    val noInternetConnectionError: LiveData<Event<Unit>>
        get() = _noInternetConnectionError

    val currentCaptionsSegment: LiveData<PlayableCaptionSegment>
        get() = _currentCaptionsSegment

    val currentCaptionsStyle: LiveData<CaptionsStyle?>
        get() = _currentCaptionsStyle

    val listOfCaptionsForEditing: LiveData<List<CheckableData<CaptionsEditingData>>>
        get() = _listOfCaptionsForEditing

    val listOfCaptionsPreview: LiveData<List<CheckableData<CaptionsData>>>
        get() = _listOfCaptionsPreview

    val listOfLanguages: LiveData<List<CaptionsLanguageSelectionItem>>
        get() = _listOfLanguages

    val selectedCaptionsLanguage: LiveData<CaptionsLanguage>
        get() = _selectedCaptionsLanguage

    val textFontsData: LiveData<List<CheckableData<TextOnVideoTypeface>>>
        get() = _textFontsData

    val textStyleList: LiveData<List<CheckableData<TextStyleType>>>
        get() = _textStyleList

    val textStyleGroupList: LiveData<List<CheckableData<TextStyleGroup>>>
        get() = _textStyleGroupList

    // Created with no replay and no buffer, so emit waits for current collectors and an event
    // emitted with none is lost.
    private val _discardCaptionsEvent = MutableSharedFlow<DiscardCaptionsEvent>()
    private val _noInternetConnectionError = MutableLiveData<Event<Unit>>()
    private val _listOfLanguages = MutableLiveData<List<CaptionsLanguageSelectionItem>>()
    // Internal so the status collector can post caption results into it.
    internal val _listOfCaptionsPreview = MutableLiveData<List<CheckableData<CaptionsData>>>()
    // Merges the preview list with the play state, so only the checked caption shows as playing.
    private val _listOfCaptionsForEditing =
        MediatorLiveData<List<CheckableData<CaptionsEditingData>>>()
    private val _currentCaptionsSegment =
        MutableLiveData(defaultPlayableCaptionSegment)
    internal val _captionsBottomSheetState =
        MutableLiveData<CaptionsBottomSheetState>(CaptionsBottomSheetState.Default)
    private val _captionsPreviewScrollerAvailableData = MutableLiveData(false)
    // Read once at construction from the saved session, with the fallbacks of
    // getInitialCaptionsLanguage; initSelectedLanguage resets it later.
    private val _selectedCaptionsLanguage = MutableLiveData(getInitialCaptionsLanguage())
    private val _textFontsData = MutableLiveData<List<CheckableData<TextOnVideoTypeface>>>()
    // BASIC starts checked to match the initial value of selectedTextStyleGroup below.
    private val _textStyleGroupList = MutableLiveData(
        listOf(
            CheckableData(TextStyleGroup.BASIC, true),
            CheckableData(TextStyleGroup.MULTICOLOR, false),
            CheckableData(TextStyleGroup.GRADIENT, false),
        )
    )
    // Four times the padding dimension, resolved on first use. LazyThreadSafetyMode.NONE skips
    // locking, so the first read must not race between threads.
    private val textBackgroundPadding: Float by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimension(R.dimen.editor_text_background_padding) * 4f
    }
    private val _textStyleList = MutableLiveData<List<CheckableData<TextStyleType>>>(emptyList())
    // Filled by initAvailableTextStyles during prepare, and only when style fonts exist; until
    // then updateTextStyleList shows just None.
    private var allTextStylesList = emptyList<TextStyleType.Style>()
    var selectedTextStyle: TextStyleType = TextStyleType.None
        private set
    private var selectedTextStyleGroup: TextStyleGroup = TextStyleGroup.BASIC
    // Updated by ConnectionStateCollector; starts true so tryAgainCaptionsCreation can restart
    // before the first connection state arrives.
    internal var hasConnection = true
    private val _currentCaptionsStyle = MutableLiveData<CaptionsStyle?>(null)
    // Works in two modes. With no caption being edited, it moves the preview to the segment under
    // the playhead. With one being edited, it pauses at that caption's end and pulls back any
    // overshoot. Example: end 4000 ms; at 4000 playback pauses; at 4033 it pauses and seeks back
    // to 4000.
    private val captionPlayerPositionObserver = Observer<Int> { position ->
        val captionsData = editingCaption
        if (captionsData == null) {
            // Select segment
            val foundSegment = findPlayableCaptionSegmentByTime(position)
            val currentSegment = _currentCaptionsSegment.value
            // Posts only when the segment actually changes, so observers are not woken on every
            // position tick.
            if (foundSegment != null && currentSegment != foundSegment) {
                SdkLogger.debug(
                    "CaptionsProcessor",
                    "Playable segment is changed: position = $position ms, new = $foundSegment, previous = $currentSegment"
                )
                _currentCaptionsSegment.postValue(foundSegment)
            }
        } else {
            // Loop current segment
            val endTime = captionsData.endTime.toInt()
            if (position == endTime) {
                playCaptions(false)
            }
            if (position > endTime) {
                playCaptions(false)
                seekToCaptionByTime(endTime)
            }
        }
    }

    // Set by setInitialCaptionStyle; updateAllCaptionsStyle and revertCaptionStyleChanges read it,
    // so calling either first throws UninitializedPropertyAccessException.
    private lateinit var initialCaptionStyle: CaptionsStyle
    private var isPipApplied: Boolean = false

    // Caption effects as they stood at keepCurrentCaptionEffects; discardCaptionChanges brings
    // them back and restartCaptions can clear them.
    internal var savedCaptionsEffects = emptyList<ObjectEffect.TextEffect>()
    var previousTextEffect: ObjectEffect.TextEffect? = null
        private set
    // Non-null switches the position observer into loop mode; set by seekToEditingCaption and
    // cleared by clearEditingCaption.
    private var editingCaption: CaptionsData? = null

    private val fonts = typefaceProvider.textOnVideoTypefaceResources
    // A subset of fonts usable with rendered text styles; the font list switches to it while a
    // style other than None is selected.
    private val textStyleFonts = fonts.getTextStyleFonts()


    // Order matters: the ranges and picture-in-picture flag are stored before super.prepare, and
    // durationHelper gets the ranges before the restore coroutine needs them for blur effects.
    override fun prepare(surfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        textRenderManager.init()
        initAvailableTextStyles()
        this.videoRanges.replaceWith(videoRanges)
        isPipApplied = videoRanges.isPipApplied()
        super.prepare(surfaceHolder, videoRanges)
        durationHelper.videoRanges = videoRanges

        // Selection waits until restoreEffects has published the restored list, because
        // selectInitialEffect holds on until effectListData delivers a list.
        viewModelScope.launch {
            restoreEffects()
            selectInitialEffect(initEffectData.uuid)
        }
        initSelectedLanguage()
    }

    init {
        // The font list starts with the first font checked; an empty font list leaves nothing
        // checked.
        _textFontsData.value = fonts.map {
            CheckableData(
                data = it,
                checked = it == fonts.firstOrNull()
            )
        }

        // Rebuilds the editing list whenever the preview list changes; only the checked caption
        // carries the current play state, all others get false.
        _listOfCaptionsForEditing.addSource(listOfCaptionsPreview) { list ->
            _listOfCaptionsForEditing.value = list.map { checkData ->
                CheckableData(
                    data = CaptionsEditingData(
                        checkData.data,
                        if (checkData.checked) playState.value ?: false else false
                    ),
                    checked = checkData.checked
                )
            }
        }

        // Reapplies the play state to the existing editing list when playback starts or stops,
        // without waiting for a preview change.
        _listOfCaptionsForEditing.addSource(playState) {
            _listOfCaptionsForEditing.value =
                _listOfCaptionsForEditing.value?.map { checkData ->
                    CheckableData(
                        data = CaptionsEditingData(
                            checkData.data.captionsData,
                            if (checkData.checked) playState.value ?: false else false
                        ),
                        checked = checkData.checked
                    )
                } ?: emptyList()
        }
        // observeForever has no lifecycle owner, so onCleared must remove this observer or it
        // would keep the ViewModel alive.
        playerPositionMsData.observeForever(captionPlayerPositionObserver)

        // Both collectors suspend for the life of viewModelScope and stop when it is cancelled.
        viewModelScope.launch {
            collectCaptionsStatus()
        }
        viewModelScope.launch {
            collectAnimatedProgress()
        }

        connectionManager.startListenConnectionChanges()

        // Each connection state only updates hasConnection; the collector does not react
        // otherwise.
        viewModelScope.launch {
            connectionManager.hasConnection.collect(ConnectionStateCollector(this@ObjectEffectEditorViewModel))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the observeForever call in init.
        playerPositionMsData.removeObserver(captionPlayerPositionObserver)
    }

    override fun release() {
        super.release()
        // Caption state is reset only when captions are supported (see releaseCaptions); the text
        // renderer is released after it.
        releaseCaptions()
        textRenderManager.release()
    }

    override fun stop() {
        super.stop()
        stopCaptions()
    }

    // Rebuilds effects from the session JSON on the IO dispatcher and publishes them on Main. Blur
    // effects with an unknown shape and all other param types are dropped. Example: initial count
    // 3, highest restored row 4 gives 5 rows; with no matching effects the max is -1 and the count
    // stays 3.
    internal suspend fun restoreEffects() {
        withContext(Dispatchers.IO) {
            val deserializedEffects =
                SessionJsonSerializer.deserializeTypedEffects(sessionHelper.getSessionParamsFile())

            val effects = mutableListOf<ObjectEffect>()
            deserializedEffects.forEach { effectParams ->
                val textEffect = when (effectParams) {
                    is SerializableObjectEffectParams.Text -> {
                        // Text effects are restored with their saved bitmap, not rendered again,
                        // so they look as they did when saved.
                        val effectBitmap = sessionHelper.getTextBitmap(effectParams.bitmapUri)
                        ObjectEffect.TextEffect(
                            effectParams.uuid,
                            effectParams.startOnTimelineMs,
                            effectParams.effectDurationMs,
                            effectParams.timelineIndex,
                            effectParams.coordinatesParams,
                            effectParams.creationTimestampMs,
                            effectParams.appearanceParams,
                            effectBitmap
                        )
                    }

                    is SerializableObjectEffectParams.Sticker -> {
                        ObjectEffect.StickerEffect(
                            effectParams.uuid,
                            effectParams.startOnTimelineMs,
                            effectParams.effectDurationMs,
                            effectParams.timelineIndex,
                            effectParams.coordinatesParams,
                            effectParams.creationTimestampMs,
                            effectParams.uri,
                            effectParams.isHiRes,
                            effectParams.title,
                            effectParams.hiResUrl
                        )
                    }

                    is SerializableObjectEffectParams.Blur -> {
                        // Only circle and square shapes are restored; any other value skips this
                        // entry through return@forEach instead of building a blur effect.
                        val type = when {
                            ObjectEffect.BlurEffect.ShapeType.isCircle(effectParams.type) -> ObjectEffect.BlurEffect.ShapeType.Circle
                            ObjectEffect.BlurEffect.ShapeType.isSquare(effectParams.type) -> ObjectEffect.BlurEffect.ShapeType.Square
                            else -> return@forEach
                        }
                        ObjectEffect.BlurEffect(
                            effectParams.uuid,
                            effectParams.startOnTimelineMs,
                            effectParams.effectDurationMs,
                            effectParams.timelineIndex,
                            effectParams.coordinatesParams,
                            effectParams.creationTimestampMs,
                            false,
                            effectParams.title,
                            effectParams.titleIndex,
                            type,
                            createMaskBitmap(
                                effectParams.coordinatesParams,
                                type
                            ),
                            effectParams.squareSize,
                        )
                    }

                    else -> null
                }
                if (textEffect != null) {
                    effects.add(textEffect)
                }
            }

            // The caption preview is rebuilt from effects only when nothing has filled it yet, so
            // a fresh transcription result is not overwritten.
            restoreCaptionsListFromEffectsIfPreviewIsEmpty(effects)

            // Only rows used by this editor's effect type (or all types when shown together) count
            // toward the row count.
            val maxTimelineIndex =
                filterType(effects, initEffectData.type).maxByOrNull { item -> item.timelineIndex }?.timelineIndex
                    ?: -1
            _timelineCount = max(
                objectEditorConfig.objectInitialTimelineCount,
                maxTimelineIndex + 1
            )
            withContext(Dispatchers.Main) {
                applyRestoredEffects(effects)
            }
        }
    }

    // Matches the exact runtime class, so a subclass of effectType would not pass the filter.
    private fun filterType(
        effects: List<ObjectEffect>,
        effectType: Class<out ObjectEffect>,
    ): List<ObjectEffect> {
        return if (objectEditorConfig.showObjectEffectsTogether) {
            effects
        } else {
            effects.filter { it::class.java == effectType }
        }
    }

    private fun getInitEffectDataType(): Class<out ObjectEffect> {
        // Falls back to TextEffect when initEffectData has not been set yet.
        return if (::initEffectData.isInitialized) initEffectData.type else ObjectEffect.TextEffect::class.java
    }

    // Waits for the first effects list, then selects the effect whose uuid matches within this
    // editor's type, or clears the selection. The observer removes itself on its first call, so
    // this runs once.
    internal fun selectInitialEffect(initialSelectedEffectUuid: ParcelUuid?) {
        // Passes the effects list on once it is available
        val selectEffectBarrier = object : MediatorLiveData<List<ObjectEffect>?>() {
            init {
                addSource(effectListData) { value = it }
            }
        }.nonNull()
        selectEffectBarrier.observeForever(object : Observer<List<ObjectEffect>?> {
            override fun onChanged(value: List<ObjectEffect>?) {
                selectEffectBarrier.removeObserver(this)
                val initialEffect = filterType(value.orEmpty(), initEffectData.type).find {
                    it.uuid == initialSelectedEffectUuid
                }
                if (initialEffect != null) {
                    selectEffect(initialEffect)
                } else {
                    removeEffectSelection()
                }
            }
        })
    }

    private fun saveCaptionsLanguage() {
        val selectedCaptionsLanguage = _selectedCaptionsLanguage.value ?: return
        sessionHelper.saveCaptionsLanguage(selectedCaptionsLanguage)
    }

    // Fallback chain: the saved language if it is among the configured transcription languages,
    // else the first configured one, else ENGLISH when the list is empty.
    private fun getInitialCaptionsLanguage(): CaptionsLanguage {
        var captionsLanguage = sessionHelper.deserializeCaptionsLanguage()

        if (!editorConfig.closedCaptionsTranscribeLanguages.contains(captionsLanguage)) {
            captionsLanguage = editorConfig.closedCaptionsTranscribeLanguages.firstOrNull()
                ?: CaptionsLanguage.ENGLISH
        }
        return captionsLanguage
    }

    // Answers whether the list holds an effect of this editor's kind. Only the sticker and text
    // types are checked; every other type gives false.
    internal fun containsEffect(effects: List<ObjectEffect>): Boolean {
        return when (initEffectData.type) {
            ObjectEffect.StickerEffect::class.java -> {
                effects.any { it is ObjectEffect.StickerEffect }
            }
            ObjectEffect.TextEffect::class.java -> {
                if (isCaptions) {
                    effects.any { isCaptionEffect(it) }
                } else {
                    effects.any { it is ObjectEffect.TextEffect }
                }
            }
            else -> false
        }
    }

    private fun restoreCaptionsListFromEffectsIfPreviewIsEmpty(effects: List<ObjectEffect>) {
        if (_listOfCaptionsPreview.value.isNullOrEmpty()) {
            restoreCaptionsListFromEffects(effects)
        }
    }

    fun restoreCaptionsListFromEffects() = restoreCaptionsListFromEffects(currentEffects)

    // Builds unchecked preview entries from the caption effects and posts them only if there are
    // any. postValue is used because restoreEffects calls this from the IO dispatcher.
    private fun restoreCaptionsListFromEffects(effects: List<ObjectEffect>) {
        (getCaptionsEffects(effects)).let { captionsEffects ->
            createCheckableEffectsList(captionsEffects)
        }.takeIf(List<CheckableData<CaptionsData>>::isNotEmpty)
            ?.apply {
                _captionsBottomSheetState.postValue(CaptionsBottomSheetState.Default)
                _listOfCaptionsPreview.postValue(this)
                enableCaptionPreviewScroller(enable = true)
            }
    }

    // Stores the baseline for later comparisons and points the style list at the style of the
    // first caption effect, if one exists.
    fun setInitialCaptionStyle(captionsStyle: CaptionsStyle) {
        initialCaptionStyle = captionsStyle
        currentEffects.find { isCaptionEffect(it) }?.let { captionEffect ->
            captionEffect as ObjectEffect.TextEffect
            restoreTextStyleList(captionEffect.appearanceParams.textStyleId)
        }
    }

    // Selects the effect if it fits this editor's type. It also sets the selected flag of every
    // blur effect so that only the one with the same uuid is marked, and sets that one as the
    // selection too.
    override fun selectEffect(effect: ObjectEffect) {
        if (objectEditorConfig.showObjectEffectsTogether || getInitEffectDataType() == effect::class.java) {
            setSelectedEffect(effect)
        }
        val currentBlurEffects = getCurrentBlurEffects()
        val mutableEffects = currentBlurEffects.map { blurEffect ->
            if (blurEffect.uuid == effect.uuid) {
                blurEffect.selected = true
                if (blurEffect.selected) {
                    setSelectedEffect(blurEffect)
                }
            } else {
                blurEffect.selected = false
            }
            blurEffect
        }
        // subtract returns a set, so the rebuilt list holds the other effects first, with equal
        // entries merged, and all blur effects last.
        setEffectListInternal(currentEffects.subtract(currentBlurEffects).toList() + mutableEffects)
    }

    // Clears the base selection and the selected flag of every blur effect, then republishes the
    // list with the blur effects moved last.
    override fun removeEffectSelection() {
        super.removeEffectSelection()
        val mutableEffects = getCurrentBlurEffects()
        mutableEffects.forEach { blurEffect ->
            blurEffect.selected = false
        }
        setEffectListInternal(currentEffects.subtract(mutableEffects).toList() + mutableEffects)
    }

    // Registers a blur effect with the effects repository for rendering. The old entry with the
    // same uuid is removed first, so repeated calls replace it instead of adding a second one.
    internal fun addInRepository(effect: ObjectEffect.BlurEffect) {
        val blurRect =
            RectParams().apply {
                with(effect.coordinatesParams) {
                    setCoordinates(x, y, width, height, scale, rotation, transformationMatrix)
                }
            }
        effectsRepository.removeEffect(effect.uuid.uuid)
        effectsRepository.addEffect(
            createVisualTypedEffect(
                VideoEffectsHelper.createBlurEffect(
                    effect.uuid.uuid,
                    effect.maskBitmap,
                    blurRect,
                    effect.squareSize
                ),
                effect.startOnTimelineMs.toInt(),
                effect.effectDurationMs.toInt()
            )
        )
    }

    // Converts start and end into per-range time bundles. Example: start 1000 ms, duration 2000 ms
    // gives end 3000 ms; both totals are mapped through durationHelper and stored next to the raw
    // values.
    private fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startMs: Int,
        durationMs: Int,
    ): VisualTimedEffect {
        val startTimeBundle = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endMs = startMs + durationMs
        val endTimeBundle = durationHelper.getTimeBundleFromTotalPosition(endMs)
        return VisualTimedEffect(drawable, startTimeBundle, startMs, endTimeBundle, endMs)
    }

    // Asks the repository's drawable to reload its mask after the mask bitmap has been redrawn; a
    // drawable that cannot reload masks leaves the repository entry untouched.
    private fun updateInRepository(effect: ObjectEffect.BlurEffect) {
        val id = effect.uuid.uuid
        effectsRepository.findEffect(id)?.apply {
            val drawable = this.drawable
            if (drawable is MaskReloader) {
                drawable.requestMaskReload()
            } else {
                return
            }
            effectsRepository.updateEffect(this)
        }
    }

    private fun getCurrentBlurEffects(): List<ObjectEffect.BlurEffect> {
        return currentEffects.filterIsInstance<ObjectEffect.BlurEffect>()
    }

    // The cast is unchecked: the filtered list is only typed as TextEffect and its elements are
    // not checked at runtime.
    @Suppress("UNCHECKED_CAST")
    internal fun getCaptionsEffects(effects: List<ObjectEffect>): List<ObjectEffect.TextEffect> =
        effects.filter { isCaptionEffect(it) } as List<ObjectEffect.TextEffect>

    // Resets the style to the default caption style, renders and saves a bitmap for each caption
    // on IO, then adds them on Main. All captions get the same row because currentEffects does not
    // change during the map.
    internal fun addCaptionsEffects(captionsList: List<CaptionsData>) {
        clearTextStyleSelection()
        updateCurrentCaptionsStyle(buildDefaultCaptionStyle())
        viewModelScope.launch(Dispatchers.IO) {
            val textEffectsList = captionsList.map { createCaptionTextEffect(it) }
            saveTextEffects(textEffectsList)
            withContext(Dispatchers.Main) {
                addObjectEffects(textEffectsList)
            }
        }
    }

    private fun buildDefaultCaptionStyle(): CaptionsStyle =
        CaptionsStyle(
            TextOnVideoAlignment.DEFAULT,
            fonts.first().name,
            editorConfig.isTextBackgroundColorAppliedByDefault,
            colorProvider.defaultForegroundColorResource,
            selectedTextStyle.id
        )

    // Reuses the row of any existing caption effect; otherwise takes the row after the lowest
    // effect, adding a row if needed. Example: 3 rows, highest effect on row 2: count becomes 4,
    // returns 3; highest on row 0: returns 1; no effects: returns 0.
    private fun calculateTimelineIndexForCaptions(currentEffects: List<ObjectEffect>): Int {
        return currentEffects.find(::isCaptionEffect)?.timelineIndex ?: run {
            val maxIndex = currentEffects.maxOfOrNull { it.timelineIndex } ?: -1
            if (maxIndex >= timelineCount - 1) {
                _timelineCount += 1
                timelineCount - 1
            } else {
                maxIndex + 1
            }
        }
    }

    // Each entry starts unchecked; endTime is start plus duration, so it matches the effect's
    // span.
    private fun createCheckableEffectsList(captionsEffectsList: List<ObjectEffect.TextEffect>): List<CheckableData<CaptionsData>> =
        captionsEffectsList.map { textEffect ->
            CheckableData(
                data = CaptionsData(
                    uuid = textEffect.uuid.uuid,
                    startTime = textEffect.startOnTimelineMs,
                    endTime = textEffect.startOnTimelineMs + textEffect.effectDurationMs,
                    text = textEffect.appearanceParams.text
                ),
                checked = false
            )
        }

    // Builds a caption text effect with default alignment, font and colors. The text is wrapped
    // into lines of up to 20 characters, rendered to a bitmap, centered in the video, and given
    // the caption's own uuid and time span.
    internal fun createCaptionTextEffect(caption: CaptionsData): ObjectEffect.TextEffect {
        val timelineIndex: Int = calculateTimelineIndexForCaptions(currentEffects)
        val newBgState = editorConfig.isTextBackgroundColorAppliedByDefault
        val (newForegroundColorRes, newBackgroundColorRes) = getCurrentTextColorRes(
            newBgState,
            colorProvider.defaultForegroundColorResource
        )
        val alignment = TextOnVideoAlignment.DEFAULT
        val segmentedText = splitLongText(caption.text)
        val appearanceParams = TextOnVideoAppearanceParams(
            caption.text,
            null,
            alignment.index,
            DEFAULT_TEXT_SIZE,
            segmentedText.toTextSegments(),
            newForegroundColorRes,
            newBackgroundColorRes,
            0,
            newBgState,
            fonts.first().name,
            true,
            TextStyleType.None.id
        )
        val bitmap = createCaptionsBitmap(
            segmentedText,
            DEFAULT_TEXT_SIZE,
            alignment,
            fonts.first().name,
            newBgState,
            newForegroundColorRes,
            newBackgroundColorRes
        )
        val coordinates = getCenterEffectCoordinatesParams(
            width = bitmap.width,
            height = bitmap.height,
            videoSize = preferredVideoSize,
            scale = 1f,
        )
        return ObjectEffect.TextEffect(
            ParcelUuid(caption.uuid),
            caption.startTime,
            caption.endTime - caption.startTime,
            timelineIndex,
            coordinates,
            appearanceParams = appearanceParams,
            bitmap = bitmap,
            isCaption = true,
        )
    }

    // Returns (foreground, background). With a filled background the chosen color becomes the
    // background and a matching foreground is looked up; without a fill, the chosen color is the
    // text color.
    private fun getCurrentTextColorRes(isTextFillBackground: Boolean, selectedColor: Int): Pair<Int, Int> =
        if (isTextFillBackground) {
            colorProvider.findColorResource(selectedColor, false) to selectedColor
        } else {
            selectedColor to colorProvider.findColorResource(selectedColor, true)
        }

    // Greedy word wrap that breaks before a word when the line would exceed 20 characters; a
    // longer single word stays whole. Example: "the quick brown fox jumps over the lazy dog" gives
    // "the quick brown fox", "jumps over the lazy", "dog". Empty text gives one empty line.
    private fun splitLongText(text: String): List<String> {
        val maxCharactersPerLine = 20
        val wordArray = text.split(" ")
        val partLine = StringBuilder()
        val mutableList = mutableListOf<String>()

        for (word in wordArray) {
            when {
                partLine.isEmpty() -> {
                    partLine.append(word)
                }

                partLine.length + 1 + word.length > maxCharactersPerLine -> {
                    mutableList.add(partLine.toString())
                    partLine.clear()
                    partLine.append(word)
                }

                else -> {
                    partLine.append(" $word")
                }
            }
        }

        // Add the last part as a separate line
        mutableList.add(partLine.toString())

        return mutableList
    }

    private fun createCaptionsBitmap(
        segmentedText: List<String>,
        textSizePixels: Float,
        alignment: TextOnVideoAlignment,
        typeFaceName: String,
        isTextFillBackground: Boolean,
        foregroundTextColorRes: Int,
        backgroundTextColorRes: Int,
    ): Bitmap {
        val paintText: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = textSizePixels
            color = ContextCompat.getColor(context, foregroundTextColorRes)
            // first throws NoSuchElementException when no font has the given name.
            typeface =
                fonts.first { it.name == typeFaceName }.typeface
        }
        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, backgroundTextColorRes)
        }
        return multipleTextAsBitmap(
            context,
            segmentedText,
            null,
            paintText,
            backgroundPaint,
            isTextFillBackground,
            alignment.value,
            15.0f,
            15.0f,
        )
    }

    // Renders caption text through the text-style renderer at the given target size.
    // textStyleSettings!! throws when textStyleId is not in mapOfStyles.
    private fun createCaptionsBitmapWithTextStyle(
        text: String,
        textStyleId: Long,
        alignment: TextOnVideoAlignment,
        font: TextOnVideoTypeface,
        height: Int,
        width: Int,
    ): Bitmap {
        val textStyleSettings = textStyles.mapOfStyles[textStyleId]?.textRenderSettings
        val fontData = font.toFontBuffer(context)
        return textRenderManager.renderBitmap(
            text,
            alignment,
            fontData,
            textStyleSettings!!,
            height,
            width
        )
    }

    // Re-renders a caption with a new style. A style id other than None uses the style renderer at
    // the old bitmap's size; None uses plain wrapped text. The coordinates take the new bitmap's
    // size, and typefaceIndex is -1 when the font name is not in fonts.
    private fun createNewTextEffect(
        caption: ObjectEffect.TextEffect,
        captionsStyle: CaptionsStyle,
    ): ObjectEffect.TextEffect {
        val color = getCurrentTextColorRes(
            captionsStyle.isTextFillBackground,
            captionsStyle.selectedColorRes
        )
        val (newForegroundColorRes, newBackgroundColorRes) = color
        val oldParams = caption.appearanceParams
        val textStyleId = captionsStyle.textStyleId
        val captionTextStyleBitmap = if (textStyleId != TextStyleType.None.id) {
            // Uses the checked font from the font list, falling back to the first style font when
            // nothing is checked.
            val selectedFontName = _textFontsData.value?.firstOrNull { it.checked }?.data ?: textStyleFonts.first()
            createCaptionsBitmapWithTextStyle(
                text = caption.appearanceParams.text,
                textStyleId = captionsStyle.textStyleId,
                alignment = captionsStyle.alignment,
                font = selectedFontName,
                height = caption.bitmap.height,
                width = caption.bitmap.width
            )
        } else {
            val textSegments = splitLongText(caption.appearanceParams.text)
            createCaptionsBitmap(
                segmentedText = textSegments,
                textSizePixels = DEFAULT_TEXT_SIZE,
                alignment = captionsStyle.alignment,
                typeFaceName = captionsStyle.typefaceName,
                isTextFillBackground = captionsStyle.isTextFillBackground,
                foregroundTextColorRes = newForegroundColorRes,
                backgroundTextColorRes = newBackgroundColorRes
            )
        }
        val fontIndex = fonts.indexOfFirst { it.name == captionsStyle.typefaceName }
        return caption.copy(
            coordinatesParams = caption.coordinatesParams.copy(
                width = captionTextStyleBitmap.width.toFloat(),
                height = captionTextStyleBitmap.height.toFloat()
            ),
            appearanceParams = oldParams.copy(
                alignmentType = captionsStyle.alignment.index,
                foregroundColorRes = newForegroundColorRes,
                backgroundColorRes = newBackgroundColorRes,
                typefaceIndex = fontIndex,
                isTextFillBackground = captionsStyle.isTextFillBackground,
                textFontName = captionsStyle.typefaceName,
                textStyleId = captionsStyle.textStyleId,
            ),
            bitmap = captionTextStyleBitmap
        )
    }

    // Finds the first caption effect whose span, from start to calculateRightCorner inclusive,
    // contains the playhead.
    private fun getCurrentCaptionsEffect(): ObjectEffect? {
        val position = (playerPositionMsData.value ?: 0).toLong()
        return currentEffects.find { effect ->
            if (!isCaptionEffect(effect)) return@find false
            position in effect.startOnTimelineMs..calculateRightCorner(effect)
        }
    }

    // Sets the bottom sheet from the last transcription status, then restarts transcription only
    // if the checked language differs from the current one, keeping the saved captions snapshot.
    fun selectLanguage() {
        _captionsBottomSheetState.value = when (lastCaptionProcessStatus) {
            CaptionsProcessStatus.NoSpeechRecognized,
            CaptionsProcessStatus.Failure ->
                CaptionsBottomSheetState.NoSpeechRecognized

            CaptionsProcessStatus.NoInternetConnection ->
                CaptionsBottomSheetState.NoInternetConnection

            else -> CaptionsBottomSheetState.Default
        }
        _listOfLanguages.value?.find { it.isSelected }
            ?.let {
                if (_selectedCaptionsLanguage.value != it.captionsLanguage) {
                    _selectedCaptionsLanguage.value = it.captionsLanguage
                    SdkLogger.debug(TAG, "Language changed to = ${it.captionsLanguage}")
                    restartCaptions(false)
                }
            }
    }


    private fun initAvailableTextStyles() {
        if (textStyleFonts.isNotEmpty()) {
            // Each style keeps its map key as the id and its resource; updateTextStyleList then
            // shows the styles of the current group.
            allTextStylesList = textStyles.mapOfStyles.toList().map { TextStyleType.Style(it.first, it.second.textStyleRes) }
            updateTextStyleList(selectedTextStyleGroup)
        }
    }

    internal fun seekToCaptionByTime(timeMs: Int) {
        SdkLogger.debug("CaptionsProcessor", "Seek to caption = $timeMs ms")
        seekToPlayerPosition(timeMs)
    }

    private fun seekToClosestCaptionEffect() {
        val position = playerPositionMsData.value ?: 0
        // Moves the playhead to the caption position chosen by captionsUtils, if one is returned,
        // so a style change is previewed on a visible caption.
        captionsUtils.findClosestSeekPosition(
            position,
            currentEffects
        )?.let { toEffect ->
            seekToCaptionByTime(toEffect.startOnTimelineMs.toInt())
        }
    }

    // Restyles every caption effect and saves the new bitmaps before the list update. A style
    // equal to initialCaptionStyle is skipped.
    fun updateAllCaptionsStyle(captionsStyle: CaptionsStyle) {
        if (captionsStyle != initialCaptionStyle) {
            updateCurrentCaptionsStyle(captionsStyle)
            val textEffects = currentEffects
                .filter(::isCaptionEffect)
                .map { effect ->
                    createNewTextEffect(effect as ObjectEffect.TextEffect, captionsStyle)
                }.apply {
                    saveTextEffects(this)
                }.also { newCaptions ->
                    SdkLogger.debug(TAG, "Update new captions = $newCaptions")
                }
            updateEffects(textEffects)
        }
    }

    internal fun saveTextEffects(list: List<ObjectEffect.TextEffect>) {
        for (effect in list) {
            sessionHelper.saveTextBitmap(effect.uuid, effect.bitmap, true)
        }
    }

    private fun updateCaptionEffect(caption: ObjectEffect.TextEffect, style: CaptionsStyle) {
        updateTextEffect(createNewTextEffect(caption, style))
    }

    // Restyles only the caption under the playhead, and only while the bottom sheet is in
    // ChangeStyle.
    fun updateCurrentCaptionEffect(captionsStyle: CaptionsStyle) {
        val otherCaption = getCurrentCaptionsEffect()
        if (_captionsBottomSheetState.value == CaptionsBottomSheetState.ChangeStyle && otherCaption != null && isCaptionEffect(
                otherCaption
            )
        ) {
            updateCaptionEffect(otherCaption as ObjectEffect.TextEffect, captionsStyle)
        }
    }

    // Puts the caption under the playhead back to the baseline style when the current style
    // differs from it.
    fun revertCaptionStyleChanges(currentCaptionsStyle: CaptionsStyle) {
        if (currentCaptionsStyle != initialCaptionStyle) {
            updateCurrentCaptionEffect(initialCaptionStyle)
        }
    }

    // Resets the sheet, the current segment and the preview list, but only when captions
    // processing is supported.
    private fun releaseCaptions() {
        if (supportsCaptionsProcessing) {
            SdkLogger.debug("CaptionsProcessor", "Release captions")
            _captionsBottomSheetState.value = CaptionsBottomSheetState.Default
            notifyPlayableCaptionSegment(defaultPlayableCaptionSegment)
            notifyCheckableCaptions(emptyList())
        }
    }

    // Snapshots the current captions for discardCaptionChanges, then pauses and rewinds to the
    // start.
    fun keepCurrentCaptionEffects() {
        savedCaptionsEffects = getCaptionsEffects(currentEffects)
        playCaptions(false)
        seekToCaptionByTime(0)
    }

    fun transcribeCaptions() {
        if (supportsCaptionsProcessing) captionsProcess.transcribe(viewModelScope)
    }

    fun stopCaptions() {
        if (supportsCaptionsProcessing) {
            SdkLogger.debug(TAG, "Stop captions")
            viewModelScope.launch { captionsProcess.stop() }
        }
    }

    // Without a connection, it emits a one-shot error event instead of restarting.
    fun tryAgainCaptionsCreation() {
        if (hasConnection) {
            restartCaptions()
        } else {
            _noInternetConnectionError.value = Event(Unit)
        }
    }

    // Empties the preview list first, then deletes every caption effect from the current list.
    private fun deleteCaptionsEffects() {
        notifyCheckableCaptions(emptyList())
        mutableEffectListData.value?.let { effects ->
            deleteEffects(effects.filter { isCaptionEffect(it) })
        }
    }

    // Equality decides: an identical effect is left alone, a changed one replaces the old entry,
    // and a missing one is added. Both paths through addObjectEffect also select it.
    private fun updateOrAddCaptionEffect(effect: ObjectEffect.TextEffect) {
        val existingEffect = currentEffects.find { it.uuid == effect.uuid }
        if (effect != existingEffect) {
            if (existingEffect != null) {
                deleteEffect(existingEffect)
            }
            addObjectEffect(effect)
        }
    }

    internal fun notifyPlayableCaptionSegment(segment: PlayableCaptionSegment) {
        SdkLogger.debug("CaptionsProcessor", "Playable caption segment is changed = $segment")
        _currentCaptionsSegment.value = segment
    }

    // At position 0 the first segment is returned; otherwise the first caption whose inclusive
    // span contains the position. Its flag is the negation of whether the last preview item is
    // checked. Returns null when the list is empty or no span matches.
    private fun findPlayableCaptionSegmentByTime(position: Int): PlayableCaptionSegment? {
        val captions = _listOfCaptionsPreview.value ?: emptyList()
        if (captions.isNotEmpty()) {
            if (position == 0) {
                return PlayableCaptionSegment(0, false)
            } else {
                captions.forEachIndexed { index, data ->
                    if (position in data.data.startTime..data.data.endTime) {
                        val isLastCaption = isCurrentCaptionSegmentLast()
                        return PlayableCaptionSegment(
                            index,
                            isLastCaption.not()
                        )
                    }
                }
            }
        }
        return null
    }

    // -1 stands for the last item. Example: 5 items maps -1 to 4; a null or empty list gives -1,
    // which getOrNull turns into no match.
    private fun calculatePreviewCaptionsListItemPosition(position: Int) =
        if (position == -1) _listOfCaptionsPreview.value?.size?.minus(1) ?: -1 else position

    private fun isCurrentCaptionSegmentLast() =
        _listOfCaptionsPreview.value?.lastOrNull()?.checked ?: false

    fun selectCaptionByVisiblePosition(position: Int) {
        _listOfCaptionsPreview.value?.getOrNull(calculatePreviewCaptionsListItemPosition(position))
            ?.let { selectPreviewCaptions(it.data) }
    }

    // Keeps exactly one checked caption; reselecting the already checked caption does nothing.
    fun selectPreviewCaptions(caption: CaptionsData) {
        val currentCaptions = _listOfCaptionsPreview.value ?: emptyList()
        val checkedCaption = currentCaptions.find { it.checked }
        if (caption != checkedCaption?.data) {
            val newCaptionsList = currentCaptions.map {
                it.copy(checked = caption == it.data)
            }
            notifyCheckableCaptions(newCaptionsList)
        }
    }

    // Switches the position observer into loop mode for this caption, disables the preview
    // scroller, pauses and jumps to the caption start.
    fun seekToEditingCaption(caption: CaptionsData) {
        SdkLogger.debug("CaptionsProcessor", "Seek to editing caption = $caption")
        enableCaptionPreviewScroller(enable = false)
        editingCaption = caption
        playCaptions(false)
        seekToCaptionByTime(caption.startTime.toInt())
    }

    fun seekToSelectedPreviewCaptionsListItem(captionsPreviewListItemPosition: Int) {
        _listOfCaptionsPreview.value?.getOrNull(calculatePreviewCaptionsListItemPosition(captionsPreviewListItemPosition))
            ?.let { seekToCaptionByTime(it.data.startTime.toInt()) }
    }

    // Points the playable segment at the preview index of the caption being edited; returns from
    // the whole method at the first uuid match.
    fun syncCaptionPreviewAndEditingPosition() {
        editingCaption?.let { caption ->
            _listOfCaptionsPreview.value?.forEachIndexed { index, checkable ->
                if (checkable.data.uuid == caption.uuid) {
                    notifyPlayableCaptionSegment(
                        PlayableCaptionSegment(
                            index,
                            true
                        )
                    )
                    return
                }
            }
        }
    }

    internal fun playCaptions(play: Boolean) {
        SdkLogger.debug("CaptionsProcessor", "Play captions = $play")
        setPlayState(play)
    }

    fun clearEditingCaption() {
        SdkLogger.debug("CaptionsProcessor", "Clear editing caption")
        editingCaption = null
        enableCaptionPreviewScroller(enable = true)
    }

    // Inside the caption (start inclusive, end exclusive) it toggles play and pause. Outside it,
    // or when the position is unknown and read as -1, it seeks to the start and plays.
    fun togglePlayEditableCaption() {
        val position = playerPositionMsData.value ?: -1
        val currentEditingCaption = editingCaption ?: return
        if (position in currentEditingCaption.startTime until currentEditingCaption.endTime) {
            playCaptions(playState.value == false)
        } else {
            seekToCaptionByTime(currentEditingCaption.startTime.toInt())
            playCaptions(true)
        }
    }

    fun changeCaptionsBottomSheetState(captionsBottomSheetState: CaptionsBottomSheetState) {
        _captionsBottomSheetState.value = captionsBottomSheetState
        // Entering ChangeStyle moves the playhead onto a caption so the change is visible at once.
        if (captionsBottomSheetState is CaptionsBottomSheetState.ChangeStyle) {
            seekToClosestCaptionEffect()
        }
    }

    // Removes the selected effect from both caption lists by matching start and end times, not
    // uuid, then deletes the effect through deleteSelectedEffect.
    fun deleteSelectedCaption() {
        selectedEffect.value?.also { effect ->
            _listOfCaptionsForEditing.value =
                _listOfCaptionsForEditing.value?.filter { checkable ->
                    checkable.data.captionsData.endTime != effect.startOnTimelineMs + effect.effectDurationMs || checkable.data.captionsData.startTime != effect.startOnTimelineMs
                }
            _listOfCaptionsPreview.value.also { listOfCaptionsPreview ->
                notifyCheckableCaptions(
                    listOfCaptionsPreview?.filter { checkable ->
                        checkable.data.endTime != effect.startOnTimelineMs + effect.effectDurationMs || checkable.data.startTime != effect.startOnTimelineMs
                    } ?: emptyList()
                )
            }
        }
        deleteSelectedEffect()
    }

    // The editing list is cleared at once with setValue; the preview list is cleared through
    // postValue inside deleteCaptionsEffects.
    fun deleteAllCaptions() {
        _listOfCaptionsForEditing.value = emptyList()
        deleteCaptionsEffects()
    }

    fun containsCaptionsEffects(): Boolean =
        effectListData.value?.any { isCaptionEffect(it) } ?: false

    // Applies edited caption texts keyed by preview entry. A non-empty new text rewraps and
    // re-renders the matching effect in the current style; an empty or missing text keeps the old
    // text. Example: {"helo" to "hello"} updates that effect and that preview entry.
    fun applyCaptionTextChanges(changesMap: Map<CaptionsData, String>) {
        val captions = _listOfCaptionsPreview.value ?: emptyList()
        if (changesMap.isNotEmpty() && captions.isNotEmpty()) {
            val changes = changesMap.map { (caption, newText) -> "${caption.text} -> $newText" }
                .joinToString("\n")
            SdkLogger.debug("CaptionsProcessor", "Apply caption changes = \n$changes")
            val effects = mutableEffectListData.value ?: emptyList()
            val newCaptionsList = captions.map { checkable ->
                val newText = changesMap[checkable.data]
                if (!newText.isNullOrEmpty()) {
                    val textEffect = effects.find {
                        isCaptionEffect(it) && it.uuid.uuid == checkable.data.uuid
                    } as? ObjectEffect.TextEffect
                    if (textEffect != null) {
                        val editedEffect = textEffect.copy(
                            appearanceParams = textEffect.appearanceParams.copy(
                                text = newText,
                                textSegments = splitLongText(newText).toTextSegments()
                            )
                        )
                        val style = currentCaptionsStyle.value ?: buildDefaultCaptionStyle()
                        updateCaptionEffect(editedEffect, style)
                    }
                } else {
                    SdkLogger.debug("CaptionsProcessor", "Cannot find new edited caption text")
                }
                CheckableData(
                    checkable.data.copy(text = if (newText.isNullOrEmpty()) checkable.data.text else newText),
                    checkable.checked
                )
            }
            notifyCheckableCaptions(newCaptionsList)
        } else {
            SdkLogger.debug("CaptionsProcessor", "Captions have no changes")
        }
    }

    // postValue delivers later on the main thread, so reading _listOfCaptionsPreview right after
    // this call still returns the old list.
    private fun notifyCheckableCaptions(list: List<CheckableData<CaptionsData>>) {
        val debugMessage = list.joinToString("\n") { data ->
            "| ${data.data.text}(${data.data.startTime} - ${data.data.endTime} ms), checked = ${data.checked} |"
        }
        SdkLogger.debug("CaptionsProcessor", "Notify checkable captions = \n$debugMessage")
        _listOfCaptionsPreview.postValue(list)
    }

    fun changeLanguageSelection(language: CaptionsLanguage) {
        _listOfLanguages.value = _listOfLanguages.value?.map { item ->
            item.copy(isSelected = language == item.captionsLanguage)
        }
    }

    internal fun enableCaptionPreviewScroller(enable: Boolean) {
        SdkLogger.debug("CaptionsProcessor", "Enable captions preview scroller = $enable")
        _captionsPreviewScrollerAvailableData.postValue(enable)
    }

    // Captions actions are offered only when captions processing is supported and no auto-cut
    // effect exists; each provided action is wrapped with true as the second argument.
    fun getAvailableActions(effectType: Class<out ObjectEffect>): List<TimelineEffectEditorActionButton> {
        val params = ActionProviderParams(
            supportsCaptionsProcessing && !effectsRepository.containsAutoCutEffects()
        )
        return actionsProvider.provide(effectType, params)
            .map { action ->
                TimelineEffectEditorActionButton(
                    action,
                    true
                )
            }
    }

    fun onTimelineActionStarted() {
        makeOneShotVibration(objectEditorConfig.objectEditorVibrateActionDurationMs)
    }

    // A derived LiveData that reapplies filterType to every new effects list.
    fun getEffectListDataForType(effectType: Class<out ObjectEffect>): LiveData<List<ObjectEffect>> =
        effectListData.map { effectList ->
            filterType(effectList, effectType)
        }

    // Rebuilds a CaptionsStyle from the first caption effect, and also moves the style list to
    // that effect's style. With a filled background, the background color is the chosen color,
    // mirroring getCurrentTextColorRes.
    internal fun restoreCaptionsCurrentStyle(effects: List<ObjectEffect>): CaptionsStyle? {
        val caption = effects.find { isCaptionEffect(it) } as ObjectEffect.TextEffect?
        return caption?.let {
            restoreTextStyleList(it.appearanceParams.textStyleId)
            CaptionsStyle(
                alignment = TextOnVideoAlignment.findByIndex(it.appearanceParams.alignmentType),
                typefaceName = it.appearanceParams.textFontName,
                isTextFillBackground = it.appearanceParams.isTextFillBackground,
                selectedColorRes = if (it.appearanceParams.isTextFillBackground) it.appearanceParams.backgroundColorRes else it.appearanceParams.foregroundColorRes,
                textStyleId = it.appearanceParams.textStyleId,
            )
        }
    }

    // Same derivation as restoreCaptionsCurrentStyle, but publishes the result through
    // updateCurrentCaptionsStyle.
    fun restoreSelectedCaptionsStyleSettings() {
        val effects = currentEffects
        effects.find { isCaptionEffect(it) }?.let { captionsEffect ->
            captionsEffect as ObjectEffect.TextEffect
            restoreTextStyleList(captionsEffect.appearanceParams.textStyleId)
            updateCurrentCaptionsStyle(
                CaptionsStyle(
                    alignment = TextOnVideoAlignment.findByIndex(captionsEffect.appearanceParams.alignmentType),
                    typefaceName = captionsEffect.appearanceParams.textFontName,
                    isTextFillBackground = captionsEffect.appearanceParams.isTextFillBackground,
                    selectedColorRes =
                    if (captionsEffect.appearanceParams.isTextFillBackground)
                        captionsEffect.appearanceParams.backgroundColorRes
                    else
                        captionsEffect.appearanceParams.foregroundColorRes,
                    textStyleId = captionsEffect.appearanceParams.textStyleId,
                )
            )
        }
    }

    // Besides publishing the style, it syncs the style list and the font check marks; a null style
    // selects None and leaves the fonts alone.
    internal fun updateCurrentCaptionsStyle(style: CaptionsStyle?) {
        _currentCaptionsStyle.value = style
        restoreTextStyleList(style?.textStyleId ?: TextStyleType.None.id)
        style?.typefaceName?.let { selectedFontName ->
            _textFontsData.value = _textFontsData.value?.map {
                it.copy(checked = it.data.name == selectedFontName)
            }
        }
    }

    fun handleCanceledCaptionsState() {
        if (supportsCaptionsProcessing && captionsProcess.isCanceled()) {
            SdkLogger.debug(TAG, "Previous captions process was canceled. Restart!")
            restartCaptions()
        }
    }

    // Runs in order: pause, rewind to 0, optionally clear the saved snapshot, delete caption
    // effects, stop the running process, upload, transcribe. requireNotNull throws if no language
    // is selected.
    fun restartCaptions(clearSavedCaptions: Boolean = true) {
        if (supportsCaptionsProcessing) {
            viewModelScope.launch {
                SdkLogger.debug("CaptionsProcessor", "Restart captions")
                playCaptions(false)
                seekToCaptionByTime(0)
                if (clearSavedCaptions) {
                    savedCaptionsEffects = emptyList()
                }
                deleteCaptionsEffects()
                captionsProcess.stop()
                captionsProcess.upload(
                    viewModelScope,
                    requireNotNull(selectedCaptionsLanguage.value),
                    videoRanges
                )
                transcribeCaptions()
            }
        }
    }

    // Resets the language list, restores the preview from the snapshot, deletes caption effects
    // added since then together with their files, re-adds the saved ones, and then emits a discard
    // event.
    fun discardCaptionChanges() {
        initSelectedLanguage()
        viewModelScope.launch {
            _listOfCaptionsPreview.postValue(createCheckableEffectsList(savedCaptionsEffects))
            currentEffects.subtract(savedCaptionsEffects)
                .filter { isCaptionEffect(it) }
                .forEach { effect ->
                    deleteEffectFile(effect)
                    deleteEffect(effect)
                }
            savedCaptionsEffects.forEach { effect ->
                updateOrAddCaptionEffect(effect)
            }
            _discardCaptionsEvent.emit(DiscardCaptionsEvent(false))
        }
    }

    // Deletes the files of effects added in this session on IO, restores the initial list on Main,
    // then calls onFinish back on the IO dispatcher.
    fun discardChanges(onFinish: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            currentEffects.subtract(initialObjectEffects).forEach {
                deleteEffectFile(it)
            }
            withContext(Dispatchers.Main) {
                setEffectListInternal(initialObjectEffects)
            }
            onFinish()
        }
    }

    // Remembers the selected text effect, moves the playhead into its span (ends inclusive) when
    // outside, and shows its current style as selected.
    fun onOpenTextStyle() {
        val textEffect = selectedEffect.value as? ObjectEffect.TextEffect ?: return
        val startTimeMs = textEffect.startOnTimelineMs
        val endTimeMs = textEffect.startOnTimelineMs + textEffect.effectDurationMs
        val currentPositionMs = (playerPositionMsData.value ?: 0).toLong()
        if (currentPositionMs !in startTimeMs..endTimeMs) {
            setVideoPosition(startTimeMs.toInt(), true, false)
        }
        previousTextEffect = textEffect

        restoreTextStyleList(textEffect.appearanceParams.textStyleId)
    }

    /**
     * Updates font list after applying text style to the effect:
     * - if style is not None, we need to replace fonts with more limited one
     * - if style is None, we need to restore previous fonts list
     */
    private fun updateTextFontsList(fonts: List<TextOnVideoTypeface>) {
        // The checked font stays checked if the new list contains it; otherwise the first font of
        // the new list is checked, which throws on an empty list.
        val selectedFont = _textFontsData.value?.firstOrNull { it.checked }?.data
        if (fonts.contains(selectedFont)) {
            _textFontsData.value = fonts.map {
                CheckableData(data = it, checked = it == selectedFont)
            }
        } else {
            _textFontsData.value = fonts.map {
                CheckableData(data = it, checked = it == fonts.first())
            }
        }
    }

    // Throws when the font list is null or empty; with nothing checked, the first font's name is
    // returned.
    fun getSelectedTypefaceName(): String =
        (_textFontsData.value?.firstOrNull { it.checked } ?: _textFontsData.value!!.first()).data.name

    fun selectTextFont(textOnVideoTypeface: TextOnVideoTypeface) {
        _textFontsData.value = _textFontsData.value?.map {
            it.copy(checked = it.data == textOnVideoTypeface)
        }
    }

    fun selectTextStyle(textStyle: CheckableData<TextStyleType>) = updateTextStyleSelection(textStyle.data)

    // Checks the chosen group and rebuilds the visible style list for it; the selected style
    // itself does not change.
    fun selectTextStyleGroup(textStyleGroup: TextStyleGroup) {
        selectedTextStyleGroup = textStyleGroup
        _textStyleGroupList.value =
            _textStyleGroupList.value?.map { CheckableData(it.data, it.data == textStyleGroup) }

        updateTextStyleList(selectedTextStyleGroup)
    }

    // The font list is swapped only when moving between None and a real style; moving from one
    // style to another keeps the current fonts.
    private fun updateTextStyleSelection(type: TextStyleType) {
        if (type is TextStyleType.None) {
            // If effect button - None is selected, update fonts
            if (selectedTextStyle != TextStyleType.None) {
                updateTextFontsList(fonts)
            }
        } else {
            // If select style, another than None, we need to replace fonts by preselected fonts
            if (selectedTextStyle is TextStyleType.None) {
                updateTextFontsList(textStyleFonts)
            }
        }
        selectedTextStyle = type

        _textStyleList.value =
            _textStyleList.value?.map { CheckableData(it.data, it.data == selectedTextStyle) }
    }

    fun clearTextStyleSelection() {
        restoreTextStyleList(TextStyleType.None.id)
    }

    fun clearTextStyle() {
        updateTextStyleSelection(TextStyleType.None)
    }

    // Builds, but does not apply, a copy of the selected text effect with the given style. Returns
    // null when no text effect is selected, or when the style font or style settings are missing.
    // A name missing from the style fonts falls back to index 0.
    fun updateSelectedTextEffectWithTextStyle(styleId: Long): ObjectEffect.TextEffect? {
        return (selectedEffect.value as? ObjectEffect.TextEffect)?.let { textEffect ->
            if (styleId == TextStyleType.None.id) {
                val bitmap = createBitmapForTextEffect(textEffect)
                textEffect.copy(
                    appearanceParams = textEffect.appearanceParams.copy(textStyleId = TextStyleType.None.id),
                    bitmap = bitmap
                )
            } else {
                val fontIndex = textStyleFonts.indexOfFirst { it.name == textEffect.appearanceParams.textFontName }
                    .let { if (it != -1) it else 0 }
                val buffer = textStyleFonts.getOrNull(fontIndex)?.toFontBuffer(context)

                val styleSettings = textStyles.mapOfStyles[styleId]?.textRenderSettings

                if (buffer != null && styleSettings != null) {
                    // Styled text resets to the default color without a filled background.
                    val colorRes = getCurrentTextColorRes(
                        false,
                        colorProvider.defaultForegroundColorResource
                    )
                    val (newForegroundColorRes, newBackgroundColorRes) = colorRes
                    textEffect.copy(
                        appearanceParams = textEffect.appearanceParams.copy(
                            foregroundColorRes = newForegroundColorRes,
                            backgroundColorRes = newBackgroundColorRes,
                            typefaceIndex = fontIndex,
                            isTextFillBackground = false,
                            textFontName = textStyleFonts[fontIndex].name,
                            textStyleId = styleId,
                        ),
                        bitmap = textRenderManager.renderBitmap(
                            textEffect.appearanceParams.text,
                            TextOnVideoAlignment.findByIndex(textEffect.appearanceParams.alignmentType),
                            buffer,
                            styleSettings,
                            textEffect.bitmap.height,
                            textEffect.bitmap.width
                        )
                    )
                } else null
            }

        }
    }

    // Renders a plain text effect. The paint size is capped and the cap made up by scale. Example:
    // size 512 gives paint size 256 and scale 2, so the padding is textBackgroundPadding / 2. A
    // size of 0 or less uses DEFAULT_TEXT_SIZE.
    private fun createBitmapForTextEffect(textEffect: ObjectEffect.TextEffect): Bitmap {
        val originalTextSize = if (textEffect.appearanceParams.textFontSize > 0) {
            textEffect.appearanceParams.textFontSize
        } else {
            DEFAULT_TEXT_SIZE
        }
        // Paint text size is limited, the rest is compensated by scaling
        val textSize = min(originalTextSize, 256f)
        val scale = originalTextSize / textSize

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = textSize
            color = ContextCompat.getColor(context, textEffect.appearanceParams.foregroundColorRes)
            typeface = (fonts.firstOrNull { it.name == textEffect.appearanceParams.textFontName }
                ?: fonts.first()).typeface
        }
        val backgroundTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ContextCompat.getColor(context, textEffect.appearanceParams.backgroundColorRes)
        }

        val text = if (textEffect.appearanceParams.link.isNullOrEmpty()) {
            if (textEffect.appearanceParams.textSegments.isEmpty()) {
                splitLongText(textEffect.appearanceParams.text).toMutableList()
            } else {
                // Create separate rows for texts with pre-split segments
                var startIndex = 0
                val segments = mutableListOf<String>()
                // textSegments holds line lengths that cut the text in order. Example:
                // "HelloWorld" with [5, 5] gives "Hello" and "World"; lengths past the text end
                // make substring throw.
                textEffect.appearanceParams.textSegments.forEach { length ->
                    val endIndex = startIndex + length
                    segments.add(textEffect.appearanceParams.text.substring(startIndex, endIndex))
                    startIndex = endIndex
                }
                segments
            }
        } else {
            // A text with a link renders no plain rows; only the link text is passed.
            mutableListOf()
        }

        return multipleTextAsBitmap(
            context,
            text,
            textEffect.appearanceParams.link?.extractTextLink(),
            textPaint,
            backgroundTextPaint,
            textEffect.appearanceParams.isTextFillBackground,
            TextOnVideoAlignment.findByIndex(textEffect.appearanceParams.alignmentType).value,
            textBackgroundPadding / scale,
            15f,
        )
    }

    // A BitmapDrawable returns its own bitmap instead of a copy; any other drawable is drawn at
    // its intrinsic size, and createBitmap throws when that size is not positive.
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun updateTextEffect(effect: ObjectEffect.TextEffect) {
        // The bitmap file is saved before the list update.
        sessionHelper.saveTextBitmap(effect.uuid, effect.bitmap, true)
        updateEffect(effect)
    }

    // update selected text style list regarding group
    private fun updateTextStyleList(group: TextStyleGroup) {
        // None is always first, followed by this group's styles in allTextStylesList order.
        val groupStyleIds = textStyles.mapOfGroups[group] ?: emptySet()
        val displayedTypes = listOf(TextStyleType.None).plus(
            allTextStylesList.filter { groupStyleIds.contains(it.id) }
        )
        _textStyleList.value =
            displayedTypes.map { CheckableData(it, it == selectedTextStyle) }
    }

    // Moves the UI to the group that contains the style id (BASIC if none does), then selects that
    // style within it, or None. Example: an id listed under GRADIENT checks GRADIENT and that
    // style.
    private fun restoreTextStyleList(textStyleId: Long) {
        val foundedGroup = textStyles.mapOfGroups.toList().find { it.second.contains(textStyleId) }?.first ?: TextStyleGroup.BASIC
        selectTextStyleGroup(foundedGroup)
        val foundedStyle = _textStyleList.value?.find {
            it.data.id == textStyleId
        }?.data ?: TextStyleType.None

        updateTextStyleSelection(foundedStyle)
    }

    private fun updateMaskBitmap(effect: ObjectEffect.BlurEffect) {
        // Draws into the effect's existing mask bitmap in place rather than creating a new one.
        effect.maskBitmap.drawBlurMask(effect.coordinatesParams, effect.type)
    }


    private fun createMaskBitmap(
        effectCoordinatesParams: ObjectEffectCoordinatesParams,
        effectType: ObjectEffect.BlurEffect.ShapeType,
    ): Bitmap {
        // ALPHA_8 keeps one alpha byte per pixel at the preferred video size, enough for a mask.
        val bitmap = Bitmap.createBitmap(
            preferredVideoSize.width,
            preferredVideoSize.height,
            Bitmap.Config.ALPHA_8
        )
        bitmap.drawBlurMask(effectCoordinatesParams, effectType)
        return bitmap
    }

    // Returns a copy with new coordinates and a fresh creation timestamp; blur effects also get
    // their mask redrawn. Other types give null and are not updated.
    private fun updateCoordinatesParams(
        effect: ObjectEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
    ): ObjectEffect? {
        return when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.StickerEffect -> effect.copy(
                coordinatesParams = coordinatesParams,
                creationTimestampMs = System.currentTimeMillis()
            )
            is ObjectEffect.BlurEffect -> {
                val blurEffect = effect.copy(
                    coordinatesParams = coordinatesParams,
                    creationTimestampMs = System.currentTimeMillis()
                )
                updateMaskBitmap(blurEffect)
                blurEffect
            }
            else -> null
        }
    }

    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        // Caption effects move as a group: the old and new params go to updateCaptionsCoordinates
        // instead of updating one effect.
        if (isCaptionEffect(effect)) {
            updateCaptionsCoordinates(effect.coordinatesParams, coordinatesParams)
        } else {
            updateCoordinatesParams(effect, coordinatesParams)?.let { updatedEffect ->
                updateEffect(updatedEffect)
            }
        }
    }

    fun loadHiResGif(
        effectUuid: ParcelUuid,
        sourceUri: Uri,
        url: String,
    ) {
        // The download runs on IO; HiResGifLoader switches to Main before updating the effect.
        viewModelScope.launch(Dispatchers.IO) {
            HiResGifLoader(this@ObjectEffectEditorViewModel, sourceUri, url, effectUuid).load()
        }
    }

    // Blocks the calling thread until the files of effects removed during the session are deleted,
    // the effects are serialized and the captions language is saved.
    fun saveEffects() {
        runBlocking {
            initialObjectEffects.subtract(currentEffects).forEach {
                deleteEffectFile(it)
            }
            serializeEffects(currentEffects)
            saveCaptionsLanguage()
        }
    }

    private suspend fun serializeEffects(sources: List<ObjectEffect>) = withContext(CoroutineDispatcherProvider.IO) {
        val sessionParamsFile = sessionHelper.getSessionParamsFile()
        val toSerialized = SessionJsonSerializerHelper.prepareObjectEffectsForSerialization(sources, sessionHelper)
        SessionJsonSerializer.serializeObjectEffects(sessionParamsFile, toSerialized)
    }

    // Compares by identity, position by position. Any copied effect counts as a change even when
    // equal; example: same size, but one effect copied gives true.
    fun containsChanges(): Boolean =
        currentEffects.size != initialObjectEffects.size ||
                (currentEffects.asSequence() zip initialObjectEffects.asSequence()).any { (newEffect, oldEffect) ->
                    newEffect !== oldEffect
                }

    // Marks the sticker as high resolution; does nothing if the uuid no longer matches a sticker
    // effect.
    internal fun handleLoadHiResStickerResult(effectUuid: ParcelUuid) {
        val selected =
            findEffectByUuid(effectUuid) as? ObjectEffect.StickerEffect
                ?: return
        updateEffect(selected.copy(isHiRes = true))
    }

    // Places a sticker at the playhead on a free row, centered in the video. It returns before
    // adding anything when saveGif returns null, and otherwise starts the high-resolution
    // download.
    fun putStickerEffect(params: StickerEffectCreationParams) {
        val position = (playerPositionMsData.value ?: 0).toLong()
        val timelineIndex = calculateTimelineIndex(
            currentEffects,
            position,
            getNewEffectMinDurationMs()
        )
        val coordinates = getCenterEffectCoordinatesParams(
            width = params.width,
            height = params.height,
            videoSize = preferredVideoSize,
        )
        val effectUuid = ParcelUuid(UUID.randomUUID())
        val stickerUri =
            sessionHelper.saveGif(effectUuid.toString(), params.stickerBuffer) ?: return
        addObjectEffect(
            ObjectEffect.StickerEffect(
                effectUuid,
                position,
                getNewEffectMinDurationMs(),
                timelineIndex,
                coordinates,
                uri = stickerUri,
                isHiRes = false,
                title = params.title,
                hiResUrl = params.hiResUrl,
            )
        )
        loadHiResGif(
            effectUuid,
            stickerUri,
            params.hiResUrl,
        )
    }

    // Places a text effect at the playhead with the default duration and centered coordinates
    // scaled by scale; the effect is added before its bitmap is saved.
    fun putTextEffect(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        scale: Float,
    ) {
        val position = (playerPositionMsData.value ?: 0).toLong()
        val timelineIndex = calculateTimelineIndex(
            currentEffects,
            position,
            getNewEffectMinDurationMs()
        )
        val coordinates =
            getCenterEffectCoordinatesParams(
                width = bitmap.width,
                height = bitmap.height,
                videoSize = preferredVideoSize,
                scale = scale,
            )

        val timedEffect = ObjectEffect.TextEffect(
            ParcelUuid(UUID.randomUUID()),
            position,
            getNewEffectMinDurationMs(),
            timelineIndex,
            coordinates,
            appearanceParams = appearanceParams,
            bitmap = bitmap
        )

        addObjectEffect(timedEffect)
        sessionHelper.saveTextBitmap(
            timedEffect.uuid,
            timedEffect.bitmap,
            true
        )
    }

    override fun updateEffect(effect: ObjectEffect): Boolean {
        // Blur effects also refresh their mask in the repository before the list update.
        if (effect is ObjectEffect.BlurEffect) {
            updateInRepository(effect)
        }
        return super.updateEffect(effect)
    }

    override fun deleteSelectedEffect() {
        // Removes the render entry from the repository before the list deletion; with nothing
        // selected, nothing happens.
        val effect = selectedEffectValue ?: return
        effectsRepository.removeEffect(effect.uuid.uuid)
        super.deleteSelectedEffect()
    }

    // Files of effects present at session start are kept, so discarding can still restore them.
    override fun shouldDeleteEffectFile(effect: ObjectEffect) =
        effect !in initialObjectEffects

    private fun initSelectedLanguage() {
        // Every configured language becomes a list item, and only the one matching
        // getInitialCaptionsLanguage is selected.
        _listOfLanguages.value = editorConfig.closedCaptionsTranscribeLanguages.map {
            CaptionsLanguageSelectionItem(
                captionsLanguage = it,
                isSelected = it == getInitialCaptionsLanguage(),
            )
        }
        _selectedCaptionsLanguage.value = getInitialCaptionsLanguage()
    }

    fun resetSelection() {
        // Checks the first font again; throws if the font list is null or empty.
        selectTextFont(_textFontsData.value!!.first().data)
    }

    companion object {
        private const val TAG = "EffectEditorViewModel"
        /**
         * Text size in pixels for caption bitmaps, and the fallback when an effect has no positive
         * font size.
         */
        private const val DEFAULT_TEXT_SIZE = 80f
    }
}

/**
 * File-level wrapper so the check can be passed as the function reference ::isCaptionEffect.
 */
private fun isCaptionEffect(effect: TimedEffect) = effect.isCaptionEffect()

private fun calculateRightCorner(effect: ObjectEffect) = effect.calculateRightCorner()

/**
 * Processor for captions process status results in [ObjectEffectEditorViewModel].
 */
internal class CaptionsStatusCollector(private val model: ObjectEffectEditorViewModel) :
    FlowCollector<CaptionsProcessStatus?> {
    // Records each status on the model. Failures set an error sheet; success fills the preview
    // list unchecked, enables the scroller and adds caption effects. An open ChangeLanguage sheet
    // is never replaced.
    override suspend fun emit(status: CaptionsProcessStatus?) {
        SdkLogger.debug("CaptionsProcessor", "Received new status = $status")
        model.lastCaptionProcessStatus = status
        when (status) {
            // handle failure state, lack of speech data and lack of connection
            CaptionsProcessStatus.Failure,
            CaptionsProcessStatus.NoSpeechRecognized,
            CaptionsProcessStatus.NoInternetConnection -> {

                if (model._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
                    if (status is CaptionsProcessStatus.NoInternetConnection) {
                        model._captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoInternetConnection)
                    } else {
                        model._captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoSpeechRecognized)
                    }
                }
            }

            is CaptionsProcessStatus.InProgress -> {
                SdkLogger.debug("EffectEditorViewModel", "Captions processing is in progress")
            }

            CaptionsProcessStatus.Canceled -> {
                SdkLogger.debug("EffectEditorViewModel", "Caption processing canceled")
            }

            is CaptionsProcessStatus.Success -> {
                model.enableCaptionPreviewScroller(true)

                // reassign captions list
                val listOfCaptions = status.captions.map { CheckableData(it, false) }
                model._listOfCaptionsPreview.postValue(listOfCaptions)

                if (model._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
                    model._captionsBottomSheetState.postValue(CaptionsBottomSheetState.Default)
                }

                model.addCaptionsEffects(status.captions)
            }
            else -> SdkLogger.warning("EffectEditorViewModel", "Unhandled state - $status")
        }
    }
}

/**
 * Suspends for as long as the status flow emits, passing each status to CaptionsStatusCollector.
 */
private suspend fun ObjectEffectEditorViewModel.collectCaptionsStatus() {
    captionsProcess
        .statusFlow
        .collect(CaptionsStatusCollector(this))
}

internal class ConnectionStateCollector(private val model: ObjectEffectEditorViewModel) :
    FlowCollector<ConnectionState> {
    /**
     * Only records whether the state counts as connected.
     */
    override suspend fun emit(state: ConnectionState) {
        model.hasConnection = state.isConnected()
    }
}

/**
 * Suspends while the flow emits; ProgressCollector receives each value.
 */
private suspend fun ObjectEffectEditorViewModel.collectAnimatedProgress() {
    captionsProcess
        .animatedProgressFlow
        .collect(ProgressCollector(this))
}

/**
 * Processor to update progress and state in [ObjectEffectEditorViewModel].
 */
internal class ProgressCollector(private val model: ObjectEffectEditorViewModel) :
    FlowCollector<Int> {
    /**
     * Each progress value replaces the sheet state with Progress unless the language picker is
     * open.
     */
    override suspend fun emit(value: Int) {
        SdkLogger.debug("EffectEditorViewModel", "New state received progress = $value")
        if (model._captionsBottomSheetState.value != CaptionsBottomSheetState.ChangeLanguage) {
            model._captionsBottomSheetState.postValue(
                CaptionsBottomSheetState.Progress(value)
            )
        }
    }
}

internal class HiResGifLoader (
    private val model: ObjectEffectEditorViewModel,
    private val sourceUri: Uri,
    private val url: String,
    private val effectUuid: ParcelUuid
) {
    /**
     * Runs on the caller's dispatcher (IO from loadHiResGif) and switches to Main only to update
     * the effect. toFile requires a file URI; only StickerLoadingException is caught and logged.
     */
    suspend fun load()
    {
        try {
            model.stickerLoader.loadStickerFile(sourceUri.toFile(), url)
            withContext(Dispatchers.Main) {
                HiResStickerResultHandler(model, effectUuid)
                    .handleResult()
            }
        } catch (e: StickerLoadingException) {
            SdkLogger.warning("EffectEditorViewModel", "loadHiResGif", e)
        }
    }
}

internal class HiResStickerResultHandler(
    private val model: ObjectEffectEditorViewModel,
    private val effectUuid: ParcelUuid
) {
    /**
     * Passes the uuid to the model, which marks the matching sticker as high resolution.
     */
    fun handleResult() {
        model.handleLoadHiResStickerResult(effectUuid)
    }
}
