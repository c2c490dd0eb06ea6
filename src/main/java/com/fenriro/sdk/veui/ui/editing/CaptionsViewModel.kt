/*
 * Drives the captions editing screen, starting from `captionsProcess`, which uploads and
 * transcribes the video; the `statusFlow` and connection flows are mirrored into plain fields
 * here. The resulting captions go into `_listOfCaptionsPreview`, whose checked item marks the
 * selected caption, and a MediatorLiveData combines that list with the play state into the editing
 * list. Player position updates either move the current playable segment or hold playback inside
 * the caption being edited. Style, font and text-style choices feed `textHelper`, which rewrites
 * caption effects that `timelineEffectsHelper` holds. `setInitialCaptionStyle` must run before
 * `revertCaptionStyleChanges` or `updateAllCaptionsStyle`, and `onClear` undoes the forever
 * observer registered in `init`.
 */
package com.fenriro.sdk.veui.ui.editing

import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.data.captions.calculateRightCorner
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import com.fenriro.sdk.veui.ui.captions.data.CaptionsEditingData
import com.fenriro.sdk.veui.ui.captions.data.CaptionsLanguageSelectionItem
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle
import com.fenriro.sdk.veui.ui.captions.data.DiscardCaptionsEvent
import com.fenriro.sdk.veui.ui.captions.data.PlayableCaptionSegment
import com.fenriro.sdk.veui.ui.captions.data.defaultPlayableCaptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Holds the screen state as LiveData and routes every timeline change through the injected helpers
 * rather than editing effects itself.
 */
internal class CaptionsViewModel(
    val editorConfig: EditorConfig,
    private val sessionHelper: EditorSessionHelper,
    private val captionsProcess: CaptionsProcess,
    private val videoTimeline: VideoTimeline,
    private val connectionManager: ConnectionManager,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    private val textStyles: TextStyles,
    private val typefaceProvider: TextOnVideoTypefaceProvider,
    private val colorProvider: TextOnVideoColorProvider,
    internal val textHelper: TextHelper,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    internal val timelineEffectsHelper: TimelineManager,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val textRenderManager: TextRenderManager,
    private val captionsUtils: CaptionsUtils
) : ViewModel() {

    companion object {
        private const val TAG = "CaptionsViewModel"
    }

    /**
     * Starts as Default and is written by `changeCaptionsBottomSheetState` and `selectLanguage`;
     * `updateCurrentCaptionEffect` only restyles while it equals ChangeStyle.
     */
    internal val _captionsBottomSheetState =
        MutableLiveData<CaptionsBottomSheetState>(CaptionsBottomSheetState.Default)
    val captionsBottomSheetState: LiveData<CaptionsBottomSheetState>
        get() = _captionsBottomSheetState

    /**
     * Stays null until `statusFlow` first emits; `selectLanguage` maps it to the bottom sheet
     * state it shows.
     */
    internal var lastCaptionProcessStatus: CaptionsProcessStatus? = null

    /**
     * Snapshot of the caption effects that already existed when processing was prepared;
     * `discardCaptionChanges` puts these back, and `restartCaptions` empties it unless told to
     * keep it.
     */
    private var savedCaptionsEffects: List<ObjectEffect.TextEffect> = emptyList()


    /**
     * At most one item is expected to be checked, and that item is the selected caption; writes
     * mostly go through postValue, so readers may see the old list briefly.
     */
    internal val _listOfCaptionsPreview =
        MutableLiveData<List<CheckableData<CaptionsData>>>()
    val listOfCaptionsPreview: LiveData<List<CheckableData<CaptionsData>>>
        get() = _listOfCaptionsPreview

    private val _listOfLanguages = MutableLiveData<List<CaptionsLanguageSelectionItem>>()
    val listOfLanguages: LiveData<List<CaptionsLanguageSelectionItem>>
        get() = _listOfLanguages

    private val _textStyleList =
        MutableLiveData<List<CheckableData<TextStyleType>>>(emptyList())
    val textStyleList: LiveData<List<CheckableData<TextStyleType>>>
        get() = _textStyleList

    /**
     * Evaluated during construction, so the starting language is the saved one if the config
     * allows it.
     */
    private val _selectedCaptionsLanguage = MutableLiveData(getInitialCaptionsLanguage())
    val selectedCaptionsLanguage: LiveData<CaptionsLanguage>
        get() = _selectedCaptionsLanguage

    private val _noInternetConnectionError =
        MutableLiveData<Event<Unit>>()
    val noInternetConnectionError: LiveData<Event<Unit>>
        get() = _noInternetConnectionError

    /**
     * Shared with the player helper; the editing list reads it to set `isPlaying` on the checked
     * caption.
     */
    val playState: LiveData<Boolean> = videoPlayerHelper.playingData

    private val _captionsPreviewScrollerAvailableData = MutableLiveData(false)
    val captionsPreviewScrollerAvailableData: LiveData<Boolean>
        get() = _captionsPreviewScrollerAvailableData

    /**
     * Recomputed on every read, by resolving the optimal editor resolution against the 9:16 aspect
     * ratio.
     */
    val preferredVideoSize: Size
        get() {
            val resolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
            return mediaSizeResolver.resolveSize(resolution, EditorAspectSettings._9_16.aspectRatio)
        }

    /**
     * Full font list, shown while no text style is selected.
     */
    private val availableTextFonts =
        typefaceProvider.textOnVideoTypefaceResources

    /**
     * Reduced font list, shown while a text style is selected; if it is empty, no text styles are
     * offered at all.
     */
    private val availableTextFontsForStyles =
        availableTextFonts.getTextStyleFonts()

    private val _textFontsData =
        MutableLiveData<List<CheckableData<TextOnVideoTypeface>>>(emptyList())
    val textFontsData: LiveData<List<CheckableData<TextOnVideoTypeface>>>
        get() = _textFontsData

    /**
     * Falls back to the first font when none is checked, so it needs a non-null, non-empty font
     * list.
     */
    val selectedTypefaceName: String
        get() {
            val selectedFont = _textFontsData.value?.find { it.checked }
                ?: _textFontsData.value!!.first()
            return selectedFont.data.name
        }

    private val _currentCaptionsStyle = MutableLiveData<CaptionsStyle?>(null)
    val currentCaptionsStyle: LiveData<CaptionsStyle?>
        get() = _currentCaptionsStyle

    /**
     * Set only by `setInitialCaptionStyle`; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var initialCaptionStyle: CaptionsStyle

    /**
     * Whether this is None or a Style decides which of the two font lists `_textFontsData` holds.
     */
    var selectedTextStyle: TextStyleType = TextStyleType.None
        private set

    private var allTextStylesList: List<TextStyleType.Style> = emptyList()

    /**
     * Declared before `_textStyleGroupList`, so that list starts with BASIC checked.
     */
    private var selectedTextStyleGroup = TextStyleGroup.BASIC

    /**
     * Derived list: it is rebuilt whenever the preview list or the play state changes.
     */
    private val _listOfCaptionsForEditing =
        MediatorLiveData<List<CheckableData<CaptionsEditingData>>>()
    val listOfCaptionsForEditing: LiveData<List<CheckableData<CaptionsEditingData>>>
        get() = _listOfCaptionsForEditing

    /**
     * Kept as a field so that `onClear` removes the same observer instance it added.
     */
    private val captionPlayerPositionObserver = Observer<Long> { onCaptionPlayerPosition(it) }

    /**
     * When non-null, position updates no longer track segments and instead stop playback at this
     * caption's end.
     */
    private var editingCaption: CaptionsData? = null

    private val _currentCaptionsSegment = MutableLiveData(defaultPlayableCaptionSegment)
    val currentCaptionsSegment: LiveData<PlayableCaptionSegment>
        get() = _currentCaptionsSegment

    private val _textStyleGroupList = MutableLiveData(
        listOf(
            CheckableData(selectedTextStyleGroup, true),
            CheckableData(TextStyleGroup.MULTICOLOR, false),
            CheckableData(TextStyleGroup.GRADIENT, false),
        )
    )
    val textStyleGroupList: LiveData<List<CheckableData<TextStyleGroup>>>
        get() = _textStyleGroupList

    /**
     * Assumed true until the connection flow first emits.
     */
    internal var hasConnection = true

    /**
     * No replay, so a discard event emitted while nothing collects is lost.
     */
    private val _discardCaptionsEvent = MutableSharedFlow<DiscardCaptionsEvent>()
    val discardCaptionsEvent: SharedFlow<DiscardCaptionsEvent>
        get() = _discardCaptionsEvent

    // Kept so that the observer is removed from the same LiveData it was added to
    private val playerPositionLiveData = videoPlayerHelper.playerPositionFlow.asLiveData()

    init {
        // Copies each preview item into editing data; only the checked item can be playing. For
        // example, preview [A checked, B] with playState true gives [A playing, B not playing].
        _listOfCaptionsForEditing.addSource(_listOfCaptionsPreview) { checkableCaptions ->
            _listOfCaptionsForEditing.value = checkableCaptions
                .map { captionsData ->
                    CheckableData(
                        CaptionsEditingData(
                            captionsData = captionsData.data,
                            isPlaying = if (captionsData.checked) {
                                playState.value ?: false
                            } else {
                                false
                            }
                        ),
                        checked = captionsData.checked
                    )
                }
        }

        // Rebuilds from the current editing list rather than the preview list, so a play/pause
        // refreshes `isPlaying` without a new preview emission; a null list yields an empty one.
        fun buildEditingData(
            checkableEditingData: List<CheckableData<CaptionsEditingData>>?
        ): List<CheckableData<CaptionsEditingData>> {
            return buildList {
                checkableEditingData?.forEach { checkableData ->
                    add(
                        CheckableData(
                            CaptionsEditingData(
                                captionsData = checkableData.data.captionsData,
                                isPlaying = if (checkableData.checked) {
                                    playState.value ?: false
                                } else {
                                    false
                                }
                            ),
                            checked = checkableData.checked
                        )
                    )
                }
            }
        }
        // Play state changes only recompute `isPlaying` flags; selection and captions stay as they
        // are.
        _listOfCaptionsForEditing.addSource(playState) { isPlaying ->
            _listOfCaptionsForEditing.value =
                buildEditingData(_listOfCaptionsForEditing.value)
        }
        // Checks the first font; an empty font list gives an empty selection list.
        _textFontsData.value = availableTextFonts.map { textFont ->
            CheckableData(textFont, textFont == availableTextFonts.firstOrNull())
        }

        viewModelScope.launch {
            captionsProcess.animatedProgressFlow.collect {}
        }

        // Cached so `selectLanguage` can pick a sheet state synchronously.
        viewModelScope.launch {
            captionsProcess.statusFlow.collect { status ->
                lastCaptionProcessStatus = status
            }
        }

        // Cached so `tryAgainCaptionsCreation` can decide without suspending.
        viewModelScope.launch {
            connectionManager.hasConnection.collect { isConnected ->
                hasConnection = isConnected.isConnected()
            }
        }

        // observeForever is not bound to any lifecycle, so `onClear` must remove this observer.
        playerPositionLiveData
            .observeForever(captionPlayerPositionObserver)

        // Runs last in `init`, after every property it reads has been initialized.
        initAvailableTextStyles()
    }

    /**
     * Looks up each preview item by equality in `changesMap`. A found, non-empty text updates the
     * timeline effect with the current or default style, and the item is copied with the new text
     * and keeps its checked flag. For example, {A -> "hi"} over [A checked, B] calls `textHelper`
     * once and posts [A("hi") checked, B].
     */
    fun applyCaptionTextChanges(changesMap: Map<CaptionsData, String>) {
        val currentCaptionsList = (_listOfCaptionsPreview.value ?: emptyList())
        // Nothing is logged as a change or posted when there are no edits or no captions.
        if (changesMap.isEmpty() || currentCaptionsList.isEmpty()) {
            SdkLogger.debug("CaptionsProcessor", "Captions have no changes")
            return
        }

        SdkLogger.debug("CaptionsProcessor", "Apply caption changes = \n${changesMap.map { entry ->
            "${entry.key.text} -> ${entry.value}"
        }.joinToString("\n")}")
        currentCaptionsList.map { caption ->
            val changedText = changesMap[caption.data]
            // An empty replacement counts as no change, so a caption's text can never be cleared
            // here.
            if (changedText.isNullOrEmpty()) {
                SdkLogger.debug("CaptionsProcessor", "Cannot find new edited caption text")
            } else {
                val captionsStyle = _currentCaptionsStyle.value ?: buildDefaultCaptionStyle()
                textHelper.updateCaptionText(
                    captionsData = caption.data,
                    newText = changedText,
                    captionsStyle = captionsStyle
                )
            }
            CheckableData(
                data = caption.data.copy(text = if (changedText.isNullOrEmpty()) {
                    caption.data.text
                } else {
                    changedText
                }),
                checked = caption.checked
            )
        }.let { newCaptionsList ->
            notifyCheckableCaptions(newCaptionsList)
        }
    }


    /**
     * Entering ChangeStyle seeks to a caption effect, so one is under the playhead for
     * `updateCurrentCaptionEffect` to restyle.
     */
    fun changeCaptionsBottomSheetState(captionsBottomSheetState: CaptionsBottomSheetState) {
        _captionsBottomSheetState.value = captionsBottomSheetState
        if (captionsBottomSheetState is CaptionsBottomSheetState.ChangeStyle) {
            seekToClosestCaptionEffect()
        }
    }

    /**
     * Only moves the radio selection; the language is committed later by `selectLanguage`.
     */
    fun changeLanguageSelection(language: CaptionsLanguage) {
        _listOfLanguages.value = _listOfLanguages.value?.map {
            it.copy(
                isSelected = language == it.captionsLanguage
            )
        }
    }

    fun changePlayState() {
        videoPlayerHelper.togglePlay()
    }

    /**
     * Undoes the scroller lock set in `seekToEditingCaption` and ends bounded playback.
     */
    fun clearEditingCaption() {
        SdkLogger.debug("CaptionsProcessor", "Clear editing caption")
        editingCaption = null
        enableCaptionPreviewScroller(true)
    }

    /**
     * Selecting None swaps the fonts back to the full list if a style was active.
     */
    fun clearTextStyle() = updateTextStyleSelection(TextStyleType.None)

    /**
     * Resolves None's group (BASIC if it belongs to none) and then selects None in that group's
     * list.
     */
    fun clearTextStyleSelection() = restoreTextStyleList(TextStyleType.None.id)

    /**
     * Clears the editing list directly; the next preview emission rebuilds it.
     */
    fun deleteAllCaptions() {
        _listOfCaptionsForEditing.value = emptyList()
        timelineEffectsHelper.deleteAllCaptions()
    }

    /**
     * Method to discard caption changes
     */
    fun discardCaptionChanges() {
        // Resets the language list and selection to the saved or default language before the
        // timeline is restored.
        initSelectedLanguage()
        viewModelScope.launch {
            // Deletes before re-adding, so the timeline ends up with exactly the saved snapshot.
            timelineEffectsHelper.deleteAllCaptions()
            timelineEffectsHelper.addCaptions(savedCaptionsEffects)
            // closeCaptionsScreen = false tells the collector to stay on the captions screen.
            _discardCaptionsEvent.emit(
                DiscardCaptionsEvent(
                    closeCaptionsScreen = false
                )
            )
        }
    }

    /**
     * Stops processing, detaches the forever observer and releases the renderer that `prepare`
     * initialized.
     */
    fun onClear() {
        stopCaptions()
        playerPositionLiveData
            .removeObserver(captionPlayerPositionObserver)
        textRenderManager.release()
    }

    internal fun playCaptions(shouldPlay: Boolean) {
        SdkLogger.debug("CaptionsProcessor", "Play captions = $shouldPlay")
        videoPlayerHelper.playVideo(play = shouldPlay)
    }

    fun prepare() {
        textRenderManager.init()
    }

    /**
     * With captions already on the timeline, it snapshots them for a later discard; otherwise it
     * starts transcription. The cast relies on `isCaptionEffect` selecting only text effects.
     */
    @Suppress("UNCHECKED_CAST")
    fun prepareCaptionsProcessing() {
        initSelectedLanguage()
        val containsCaptions = timelineEffectsHelper.containsCaptions()
        SdkLogger.debug("CaptionsProcessor", "Prepare captions processing: contains = $containsCaptions")
        if (containsCaptions) {
            savedCaptionsEffects =
                (timelineEffectsHelper.effectsData.value?.filter { it.isCaptionEffect() }
                    ?: emptyList()) as List<ObjectEffect.TextEffect>
        } else {
            transcribeCaptions()
        }
    }

    /**
     * Checks the first font; this needs a non-null, non-empty font list.
     */
    fun resetSelection() = selectTextFont(_textFontsData.value!!.first().data)

    /**
     * Rebuilds the style from the first caption effect in the timeline list; with none, nothing
     * changes.
     */
    fun restoreSelectedCaptionsStyleSettings() {
        getCurrentEffects().find {
            it.isCaptionEffect()
        }?.let { item ->
            item as ObjectEffect.TextEffect
            restoreTextStyleList(item.appearanceParams.textStyleId)
            val captionsStyle = CaptionsStyle(
                alignment = TextOnVideoAlignment.findByIndex(item.appearanceParams.alignmentType),
                typefaceName = item.appearanceParams.textFontName,
                isTextFillBackground = item.appearanceParams.isTextFillBackground,
                selectedColorRes = if (item.appearanceParams.isTextFillBackground) {
                    item.appearanceParams.backgroundColorRes
                } else {
                    item.appearanceParams.foregroundColorRes
                },
                textStyleId = item.appearanceParams.textStyleId
            )
            updateCurrentCaptionsStyle(captionsStyle)
        }
    }

    /**
     * Reverts the current caption effect to the initial style if the style was changed
     *
     * @param currentCaptionsStyle applied captions style
     */
    fun revertCaptionStyleChanges(currentCaptionsStyle: CaptionsStyle) {
        // Uses data equality, so an unchanged style leaves the effect untouched.
        if (currentCaptionsStyle != initialCaptionStyle) {
            updateCurrentCaptionEffect(initialCaptionStyle)
        }
    }

    /**
     * Sets `editingCaption` before pausing and seeking, so position updates from then on are
     * bounded by this caption.
     */
    fun seekToEditingCaption(caption: CaptionsData) {
        SdkLogger.debug("CaptionsProcessor", "Seek to editing caption = $caption")
        enableCaptionPreviewScroller(false)
        editingCaption = caption
        playCaptions(false)
        seekToCaptionByTime(caption.startTime.toInt())
    }

    /**
     * Position -1 seeks to the last preview caption; an out-of-range position does nothing.
     */
    fun seekToSelectedPreviewCaptionsListItem(captionsPreviewListItemPosition: Int) {
        _listOfCaptionsPreview.value?.getOrNull(
            calculatePreviewCaptionsListItemPosition(captionsPreviewListItemPosition)
        )?.let { caption ->
            seekToCaptionByTime(caption.data.startTime.toInt())
        }
    }

    fun selectCaptionByVisiblePosition(position: Int) {
        _listOfCaptionsPreview.value?.getOrNull(
            calculatePreviewCaptionsListItemPosition(position)
        )?.let { caption ->
            selectPreviewCaptions(caption.data)
        }
    }

    /**
     * Picks the caption effect with the smallest timeline start; with no captions, nothing is
     * selected.
     */
    fun selectFirstCaption() {
        getCurrentEffects().filter { it.isCaptionEffect() }
            .minByOrNull { it.startOnTimelineMs }?.let { timelineEffectsHelper.selectEffect(it) }
    }

    fun selectLanguage() {
        // Failure is shown the same way as NoSpeechRecognized; a null status falls through to
        // Default.
        _captionsBottomSheetState.value =
            if (lastCaptionProcessStatus == CaptionsProcessStatus.NoSpeechRecognized
                || lastCaptionProcessStatus == CaptionsProcessStatus.Failure
            ) {
                CaptionsBottomSheetState.NoSpeechRecognized
            } else if (lastCaptionProcessStatus == CaptionsProcessStatus.NoInternetConnection) {
                CaptionsBottomSheetState.NoInternetConnection
            } else {
                CaptionsBottomSheetState.Default
            }

        _listOfLanguages.value?.find {
            it.isSelected
        }?.let {
            // Transcription restarts only when the selected language actually changed, and it
            // keeps the saved snapshot so a discard can still restore the original captions.
            if (_selectedCaptionsLanguage.value != it.captionsLanguage) {
                _selectedCaptionsLanguage.value = it.captionsLanguage
                SdkLogger.debug(TAG, "Language changed to = ${it.captionsLanguage}")
                restartCaptions(clearSavedCaptions = false)
            }
        }
    }


    /**
     * Selection compares by equality; re-selecting the current caption posts nothing.
     */
    fun selectPreviewCaptions(caption: CaptionsData) {
        val currentItems = _listOfCaptionsPreview.value ?: emptyList()
        val selectedItem = currentItems.find { it.checked }
        if (caption != selectedItem?.data) {
            val newItems = currentItems.map { currentItem ->
                currentItem.copy(checked = caption == currentItem.data)
            }
            notifyCheckableCaptions(newItems)
        }
    }

    fun selectTextFont(textOnVideoTypeface: TextOnVideoTypeface) {
        _textFontsData.value =
            _textFontsData.value?.map { it.copy(checked = it.data == textOnVideoTypeface) }
    }

    fun selectTextStyle(textStyle: CheckableData<TextStyleType>) =
        updateTextStyleSelection(textStyle.data)


    /**
     * The rebuilt style list keeps the current style checked only if it belongs to the new group.
     */
    fun selectTextStyleGroup(textStyleGroup: TextStyleGroup) {
        selectedTextStyleGroup = textStyleGroup
        _textStyleGroupList.value = _textStyleGroupList.value?.map {
            it.copy(checked = it.data == textStyleGroup)
        }
        updateTextStyleList(selectedTextStyleGroup)
    }

    /**
     * Also syncs the style group and list with the first caption effect's text style.
     */
    fun setInitialCaptionStyle(captionsStyle: CaptionsStyle) {
        initialCaptionStyle = captionsStyle
        getCurrentEffects().find {
            it.isCaptionEffect()
        }?.let {
            restoreTextStyleList((it as ObjectEffect.TextEffect).appearanceParams.textStyleId)
        }
    }

    /**
     * Matches by uuid, not equality, so a caption whose text was edited is still found; the
     * segment is marked with true.
     */
    fun syncCaptionPreviewAndEditingPosition() {
        editingCaption?.let { caption ->
            _listOfCaptionsPreview.value?.withIndex()
                ?.find { it.value.data.uuid == caption.uuid }
                ?.let { (position, _) ->
                    notifyPlayableCaptionSegment(PlayableCaptionSegment(position, true))
                }
        }
    }

    /**
     * Outside [start, end) it seeks to the start and plays; inside, it toggles play. For example,
     * with a caption spanning 1000 to 2500 ms and the position at 2500, it seeks to 1000 and
     * plays.
     */
    fun togglePlayEditableCaption() {
        val currentPlayerPositionMs = videoPlayerHelper.playerPositionFlow.value
        editingCaption?.let { caption ->
            if (currentPlayerPositionMs !in caption.startTime until caption.endTime) {
                seekToCaptionByTime(caption.startTime.toInt())
                playCaptions(true)
            } else {
                playCaptions(playState.value?.not() ?: false)
            }
        }
    }

    /**
     * Without a connection it only signals an error event; the process is left as it is.
     */
    fun tryAgainCaptionsCreation() {
        if (hasConnection) {
            restartCaptions()
        } else {
            _noInternetConnectionError.value = Event(Unit)
        }
    }

    /**
     * Skipped when the style equals the initial one, so an unchanged style never rewrites all
     * effects.
     */
    fun updateAllCaptionsStyle(captionsStyle: CaptionsStyle) {
        if (captionsStyle != initialCaptionStyle) {
            updateCurrentCaptionsStyle(captionsStyle)
            textHelper.updateAllCaptionEffects(getCurrentEffects().filter {
                it.isCaptionEffect()
            }.filterIsInstance<ObjectEffect.TextEffect>(), captionsStyle)
        }
    }

    /**
     * Restyles only a caption effect under the playhead, and only while the sheet is in
     * ChangeStyle.
     */
    fun updateCurrentCaptionEffect(captionsStyle: CaptionsStyle) {
        getCurrentCaptionsEffect()?.let { captionEffect ->
            if (_captionsBottomSheetState.value == CaptionsBottomSheetState.ChangeStyle &&
                captionEffect.isCaptionEffect()
            ) {
                textHelper.updateCaptionEffect(
                    captionEffect = captionEffect as ObjectEffect.TextEffect,
                    captionsStyle = captionsStyle
                )
            }
        }
    }

    /**
     * Resets the text style and applies the default style before posting; the first caption starts
     * checked.
     */
    internal fun addCaptionsEffects(captions: List<CaptionsData>) {
        clearTextStyleSelection()
        updateCurrentCaptionsStyle(buildDefaultCaptionStyle())
        viewModelScope.launch(Dispatchers.IO) {
            _listOfCaptionsPreview.postValue(
                captions.mapIndexed { index, caption -> CheckableData(caption, index == 0) }
            )
        }
    }

    /**
     * Uses postValue, so callers on any thread may set this and it applies on the main thread
     * later.
     */
    internal fun enableCaptionPreviewScroller(enable: Boolean) {
        SdkLogger.debug("CaptionsProcessor", "Enable captions preview scroller = $enable")
        _captionsPreviewScrollerAvailableData.postValue(enable)
    }

    internal fun seekToCaptionByTime(time: Int) {
        SdkLogger.debug("CaptionsProcessor", "Seek to caption = $time ms")
        videoPlayerHelper.seekToPosition(time)
    }

    // Position -1 stands for the last item of the preview list
    private fun calculatePreviewCaptionsListItemPosition(captionPosition: Int): Int {
        return if (captionPosition == -1) {
            _listOfCaptionsPreview.value?.size?.minus(1) ?: -1
        } else {
            captionPosition
        }
    }

    /**
     * With an end time of 3000 ms, position 3000 pauses, and 3040 pauses and seeks back to 3000.
     */
    private fun onCaptionPlayerPosition(time: Long) {
        val position = time.toInt()
        val editedCaption = editingCaption
        if (editedCaption == null) {
            val segment = findPlayableCaptionSegmentByTime(position)
            val currentSegment = _currentCaptionsSegment.value
            // A time outside every caption gives null, which keeps the current segment instead of
            // clearing it.
            if (segment != null && currentSegment != segment) {
                SdkLogger.debug("CaptionsProcessor", "Playable segment is changed: position = $position ms, " +
                    "new = $segment, previous = $currentSegment")
                _currentCaptionsSegment.postValue(segment)
            }
        } else {
            val captionToEndTime = editedCaption.endTime.toInt()
            if (position == captionToEndTime) {
                playCaptions(false)
            }
            if (position > captionToEndTime) {
                playCaptions(false)
                seekToCaptionByTime(captionToEndTime)
            }
        }
    }

    /**
     * Both bounds are inclusive and the first match wins, so a shared boundary picks the earlier
     * caption; time 0 always maps to index 0.
     */
    private fun findPlayableCaptionSegmentByTime(time: Int): PlayableCaptionSegment? {
        val captions = _listOfCaptionsPreview.value ?: emptyList()
        if (captions.isNotEmpty()) {
            if (time == 0) {
                return PlayableCaptionSegment(0, false)
            }
            captions.forEachIndexed { index, caption ->
                if (caption.data.startTime <= time && caption.data.endTime >= time) {
                    // The flag is false only when the last preview caption is the checked one.
                    return PlayableCaptionSegment(
                        index,
                        !isCurrentCaptionSegmentLast()
                    )
                }
            }
        }
        return null
    }

    /**
     * Needs at least one font, and takes the text style id from the current selection.
     */
    private fun buildDefaultCaptionStyle(): CaptionsStyle {
        return CaptionsStyle(
            alignment = TextOnVideoAlignment.DEFAULT,
            typefaceName = availableTextFonts.first().name,
            isTextFillBackground = editorConfig.isTextBackgroundColorAppliedByDefault,
            selectedColorRes = colorProvider.defaultForegroundColorResource,
            textStyleId = selectedTextStyle.id
        )
    }

    /**
     * `isCaptionEffect` is checked first, so the cast only runs on caption effects; the span
     * includes both ends.
     */
    private fun getCurrentCaptionsEffect(): ObjectEffect? {
        val currentPlayerPosition = videoPlayerHelper.playerPositionFlow.value
        return getCurrentEffects().find {
            it.isCaptionEffect()
                && currentPlayerPosition >= it.startOnTimelineMs
                && currentPlayerPosition <= (it as ObjectEffect.TextEffect).calculateRightCorner()
        } as ObjectEffect?
    }

    private fun getCurrentEffects(): List<TimedEffect> {
        return timelineEffectsHelper.effectsData.value.orEmpty()
    }

    /**
     * Falls back from the saved language to the first configured language, and then to English if
     * the config lists none.
     */
    private fun getInitialCaptionsLanguage(): CaptionsLanguage {
        var language = sessionHelper.deserializeCaptionsLanguage()
        if (language !in editorConfig.closedCaptionsTranscribeLanguages) {
            language = editorConfig.closedCaptionsTranscribeLanguages.firstOrNull()
                ?: CaptionsLanguage.ENGLISH
        }
        return language
    }

    private fun initAvailableTextStyles() {
        if (availableTextFontsForStyles.isNotEmpty()) {
            // Turns each style map entry into a Style with a Long id and its preview resource.
            allTextStylesList = textStyles.mapOfStyles.toList().map {
                TextStyleType.Style(
                    id = it.first.toLong(),
                    textStylePreview = it.second.textStyleRes
                )
            }
            updateTextStyleList(selectedTextStyleGroup)
        }
    }

    private fun initSelectedLanguage() {
        // Checks only the starting language, dropping any selection that was never committed.
        _listOfLanguages.value = editorConfig.closedCaptionsTranscribeLanguages.map { language ->
            CaptionsLanguageSelectionItem(language, language == getInitialCaptionsLanguage())
        }
        _selectedCaptionsLanguage.value = getInitialCaptionsLanguage()
    }

    /**
     * An empty or missing list counts as not last.
     */
    private fun isCurrentCaptionSegmentLast(): Boolean {
        val lastCaption = _listOfCaptionsPreview.value?.lastOrNull()
        return lastCaption?.checked ?: false
    }

    private fun notifyCheckableCaptions(captions: List<CheckableData<CaptionsData>>) {
        val debugMessage = captions.joinToString(separator = "\n") {
            "${it.data.text} (checked = ${it.checked})"
        }
        SdkLogger.debug("CaptionsProcessor", "Notify checkable captions = \n$debugMessage")
        _listOfCaptionsPreview.postValue(captions)
    }

    internal fun notifyPlayableCaptionSegment(caption: PlayableCaptionSegment) {
        SdkLogger.debug("CaptionsProcessor", "Playable caption segment is changed = $caption")
        _currentCaptionsSegment.value = caption
    }

    /**
     * Pauses and rewinds, clears existing captions and stops the old process before uploading with
     * the selected language; `requireNotNull` throws if no language is set.
     */
    private fun restartCaptions(clearSavedCaptions: Boolean = true) {
        viewModelScope.launch {
            SdkLogger.debug("CaptionsProcessor", "Restart captions")
            playCaptions(false)
            seekToCaptionByTime(0)
            if (clearSavedCaptions) {
                savedCaptionsEffects = emptyList()
            }
            timelineEffectsHelper.deleteAllCaptions()
            captionsProcess.stop()
            captionsProcess.upload(
                viewModelScope,
                requireNotNull(selectedCaptionsLanguage.value),
                videoTimeline.videoRecords
            )
            transcribeCaptions()
        }
    }

    /**
     * Selects the group first, so `_textStyleList` holds that group's styles when the matching
     * style is looked up; an unknown id falls back to BASIC and None.
     */
    private fun restoreTextStyleList(textStyleId: Long) {
        val textGroup =
            textStyles.mapOfGroups.toList().find { it.second.contains(textStyleId) }?.first
                ?: TextStyleGroup.BASIC
        selectTextStyleGroup(textGroup)
        updateTextStyleSelection(
            _textStyleList.value?.firstOrNull {
                it.data.id == textStyleId
            }?.data ?: TextStyleType.None
        )
    }

    private fun saveCaptionsLanguage() {
        _selectedCaptionsLanguage.value?.let { sessionHelper.saveCaptionsLanguage(it) }
    }

    /**
     * Seeks only when the helper finds a caption effect for the current position.
     */
    private fun seekToClosestCaptionEffect() {
        val position = videoPlayerHelper.playerPositionFlow.value
        val captionEffect = captionsUtils.findClosestSeekPosition(
            currentPosition = position.toInt(),
            currentEffects = getCurrentEffects().filterIsInstance<ObjectEffect>()
        )

        captionEffect?.let { seekToCaptionByTime(time = it.startOnTimelineMs.toInt()) }
    }

    private fun stopCaptions() {
        SdkLogger.debug(TAG, "Stop captions")
        viewModelScope.launch {
            captionsProcess.stop()
        }
    }

    private fun transcribeCaptions() {
        captionsProcess.transcribe(viewModelScope)
    }

    /**
     * A null style selects None and leaves the fonts as they are.
     */
    private fun updateCurrentCaptionsStyle(captionsStyle: CaptionsStyle?) {
        _currentCaptionsStyle.value = captionsStyle
        restoreTextStyleList(captionsStyle?.textStyleId ?: TextStyleType.None.id)
        val newTypeFace = captionsStyle?.typefaceName ?: return
        _textFontsData.value = _textFontsData.value?.map {
            it.copy(checked = it.data.name == newTypeFace)
        }
    }

    /**
     * Keeps the checked font if the new list contains it, otherwise checks the first one; an empty
     * list gives an empty result without calling `first`.
     */
    private fun updateTextFontsList(newAvailableTextFontsList: List<TextOnVideoTypeface>) {
        val checkedFont = _textFontsData.value?.firstOrNull {
            it.checked
        }
        if (checkedFont?.data in newAvailableTextFontsList) {
            _textFontsData.value = newAvailableTextFontsList.map { textFont ->
                CheckableData(
                    textFont,
                    textFont == checkedFont?.data
                )
            }
        } else {
            _textFontsData.value = newAvailableTextFontsList.map { textFont ->
                CheckableData(textFont, textFont == newAvailableTextFontsList.first())
            }
        }
    }

    /**
     * None always heads the list, followed by the styles in this group.
     */
    private fun updateTextStyleList(textStyleGroup: TextStyleGroup) {
        val stylesInGroup = textStyles.mapOfGroups[textStyleGroup] ?: emptySet()
        val filteredStyles = mutableListOf<TextStyleType>().apply {
            add(TextStyleType.None)
            addAll(allTextStylesList.filter {
                it.id in stylesInGroup
            })
        }
        _textStyleList.value = filteredStyles.map { style ->
            CheckableData(style, style == selectedTextStyle)
        }
    }

    private fun updateTextStyleSelection(textStyleType: TextStyleType) {
        // Runs before the assignment, because the font list swaps only on a change between None
        // and a Style.
        if (textStyleType is TextStyleType.None) {
            if (selectedTextStyle != TextStyleType.None) {
                updateTextFontsList(availableTextFonts)
            }
        } else {
            if (selectedTextStyle is TextStyleType.None) {
                updateTextFontsList(availableTextFontsForStyles)
            }
        }

        selectedTextStyle = textStyleType

        _textStyleList.value = _textStyleList.value?.map {
            it.copy(checked = it.data == selectedTextStyle)
        }
    }
}
