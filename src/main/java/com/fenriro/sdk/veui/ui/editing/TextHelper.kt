/*
 * Keeps the styling state of a text-on-video editor and turns text into bitmaps that are attached
 * to timeline effects. Colour and typeface choices live in checkable LiveData lists, and every
 * selection change goes through postCurrentEditorTextViewState, which folds them, the alignment
 * and the fill flag into one EditorTextViewStyle. addOrUpdateTextEffect reads that style, renders
 * the edit field's wrapped lines into a bitmap, and then adds, updates or deletes an effect
 * through TimelineManager. Captions are built from CaptionsData with default styling, and can
 * later be restyled or given new text one at a time or in bulk. init must run first: nothing is
 * posted until both lists hold a checked item, and createNewTextAppearanceParams and
 * getResultBitmap dereference the posted style with !!.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.os.ParcelUuid
import android.text.TextPaint
import android.util.Size
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.widget.AutoSizeEditText
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle
import kotlin.math.min
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.veui.ui.getTextOnVideoTypefaceResources

/**
 * Two TextOnVideoColorProvider dependencies are taken. textOnVideoColorProvider supplies the
 * colour list and the paired colour lookups, while colorProvider is read only for the default
 * caption foreground colour.
 */
internal class TextHelper(
    private val context: Context,
    private val timelineEffectsHelper: TimelineManager,
    private val textOnVideoColorProvider: TextOnVideoColorProvider,
    private val typefaceProvider: TextOnVideoTypefaceProvider,
    private val editorConfig: EditorConfig,
    private val colorProvider: TextOnVideoColorProvider,
    private val textStyles: TextStyles,
    private val textRenderManager: TextRenderManager
) {

    /**
     * Holds the indexes into the current typeface and colour lists, as computed from an existing
     * effect by calculateTextActionsViewState.
     */
    data class TextActionsViewState(
        val alignment: TextOnVideoAlignment,
        val isFillBackground: Boolean,
        val selectedTypefaceIndex: Int,
        val selectedColorIndex: Int,
    )

    data class TextToEdit(
        val text: String,
        val textActionsViewState: TextActionsViewState
    )

    /**
     * Holds resolved colour resources rather than the raw selection. When isFillBackground is true
     * the selected colour sits in the background slot and the foreground is derived from it, and
     * the other way round otherwise (see getCurrentTextColorRes).
     */
    data class EditorTextViewStyle(
        val alignment: TextOnVideoAlignment,
        val typeface: Typeface,
        val isFillBackground: Boolean,

        @ColorRes
        val currentForegroundTextColorRes: Int,

        @ColorRes
        val currentBackgroundTextColorRes: Int
    )

    companion object {

        /**
         * Paint size used for captions rendered without a text style; createCaptionTextEffect also
         * stores it as textFontSize.
         */
        private const val DEFAULT_TEXT_SIZE = 80f
    }

    /**
     * Read only by postCurrentEditorTextViewState, so a change reaches the published style only
     * after that method runs.
     */
    private var isFillTextBackground: Boolean = false

    /**
     * Set from outside. When it is non-null, addOrUpdateTextEffect updates or deletes that effect
     * instead of adding a new one.
     */
    var previousTextEffect: ObjectEffect.TextEffect? = null

    private var textAlign: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT

    private val _textColorsList =
        MutableLiveData<List<CheckableData<Int>>>()

    private val _textTypefacesList =
        MutableLiveData<List<CheckableData<TextOnVideoTypeface>>>()

    private val _currentEditorTextViewState = MutableLiveData<EditorTextViewStyle>()
    val currentEditorTextViewState = _currentEditorTextViewState as LiveData<EditorTextViewStyle>

    val textColorList =
        _textColorsList as LiveData<List<CheckableData<Int>>>

    val textTypefacesList =
        _textTypefacesList as LiveData<List<CheckableData<TextOnVideoTypeface>>>

    /**
     * Loaded once at construction. Caption code looks fonts up here by name with first {}, which
     * throws NoSuchElementException when the name is absent.
     */
    private val fonts = typefaceProvider.getTextOnVideoTypefaceResources()

    /**
     * Ratio of the requested text size to the capped paint size, written by getResultBitmap. The
     * add branch of addOrUpdateTextEffect reads it right after rendering.
     */
    private var textScale: Float = 1.0f

    /**
     * Renders caption lines with a plain paint at the given size, the font found by name and the
     * resolved colours, using fixed padding and corner radius of 15.
     */
    private fun createCaptionsBitmap(
        text: List<String>,
        textSize: Float,
        alignment: TextOnVideoAlignment,
        typeFaceName: String,
        isTextFillBackground: Boolean,
        currentForegroundTextColorRes: Int,
        currentBackgroundTextColorRes: Int
    ): Bitmap {

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

        textPaint.apply {
            this.textSize = textSize
            color = ContextCompat.getColor(context, currentForegroundTextColorRes)
            typeface = fonts.first { it.name == typeFaceName }.typeface
        }

        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = ContextCompat.getColor(context, currentBackgroundTextColorRes)

        return multipleTextAsBitmap(
            context = context,
            text = text,
            link = null,
            textPaint = textPaint,
            backgroundPaint = backgroundPaint,
            isTextFillBackground = isTextFillBackground,
            gravity = alignment.value,
            padding = 15f,
            radius = 15f
        )
    }

    /**
     * Renders through TextRenderManager using the settings registered for textStyleId, at the size
     * of the existing caption bitmap. The !! throws if the id is not in mapOfStyles.
     */
    private fun createCaptionsBitmapWithTextStyle(
        text: String,
        textStyleId: Long,
        alignment: TextOnVideoAlignment,
        font: TextOnVideoTypeface,
        height: Int,
        width: Int
    ): Bitmap {
        val textStyle = textStyles.mapOfStyles[textStyleId]?.textRenderSettings
        val fontBuffer = font.toFontBuffer(context)
        return textRenderManager.renderBitmap(
            text = text,
            alignment = alignment,
            font = fontBuffer,
            textRenderSettings = textStyle!!,
            height = height,
            width = width
        )
    }

    /**
     * Rebuilds a caption effect for a new style. The text is re-rendered with either the style
     * renderer or the plain caption renderer, and only the style fields, the bitmap size and the
     * bitmap are replaced; x, y, scale and rotation carry over.
     */
    private fun createNewCaptionsEffect(
        captionEffect: ObjectEffect.TextEffect,
        captionsStyle: CaptionsStyle
    ): ObjectEffect.TextEffect {

        val (currentForegroundTextColorRes, currentBackgroundTextColorRes) = getCurrentTextColorRes(
            isTextFillBackground = captionsStyle.isTextFillBackground,
            selectedColor = captionsStyle.selectedColorRes
        )

        val oldAppearanceParams = captionEffect.appearanceParams

        // TextStyleType.None selects the plain path, which wraps the text with splitLongText. Any
        // other id keeps the text as one string and lets the style renderer lay it out.
        val bitmap = if (captionsStyle.textStyleId != TextStyleType.None.id) {
            val font = fonts.first { it.name == captionsStyle.typefaceName }
            createCaptionsBitmapWithTextStyle(
                captionEffect.appearanceParams.text,
                captionsStyle.textStyleId,
                captionsStyle.alignment,
                font = font,
                height = captionEffect.bitmap.height,
                width = captionEffect.bitmap.width
            )
        } else {
            createCaptionsBitmap(
                text = splitLongText(captionEffect.appearanceParams.text),
                textSize = DEFAULT_TEXT_SIZE,
                alignment = captionsStyle.alignment,
                typeFaceName = captionsStyle.typefaceName,
                isTextFillBackground = captionsStyle.isTextFillBackground,
                currentForegroundTextColorRes = currentForegroundTextColorRes,
                currentBackgroundTextColorRes = currentBackgroundTextColorRes
            )
        }

        // The width and height are taken from the new bitmap so that the effect bounds match what
        // is drawn.
        return captionEffect.copy(
            coordinatesParams = captionEffect.coordinatesParams.copy(
                width = bitmap.width.toFloat(),
                height = bitmap.height.toFloat()
            ),
            appearanceParams = oldAppearanceParams.copy(
                alignmentType = captionsStyle.alignment.index,
                foregroundColorRes = currentForegroundTextColorRes,
                backgroundColorRes = currentBackgroundTextColorRes,
                typefaceIndex = fonts.indexOfFirst {
                    it.name == captionsStyle.typefaceName
                },
                isTextFillBackground = captionsStyle.isTextFillBackground,
                textFontName = captionsStyle.typefaceName,
                textStyleId = captionsStyle.textStyleId
            ),
            bitmap = bitmap
        )
    }

    /**
     * Builds params from the posted editor style. When extractTextLink finds something, text holds
     * the extracted value and link holds the full input. textFontSize and textSegments are
     * placeholders that getResultBitmap overwrites on this same object.
     */
    private fun createNewTextAppearanceParams(
        text: String
    ): TextOnVideoAppearanceParams {

        val extractedUrl = text.extractTextLink()
        val editorTextViewState = _currentEditorTextViewState.value!!

        // Matches by Typeface against the posted style; it falls back to 0 only when the list
        // itself is unset.
        val typefaceIndex = _textTypefacesList.value?.indexOfFirst {
            it.data.typeface == editorTextViewState.typeface
        } ?: 0

        return TextOnVideoAppearanceParams(
            text = extractedUrl ?: text,
            link = if (extractedUrl != null) text else null,
            alignmentType = editorTextViewState.alignment.index,
            textFontSize = 0f,
            textSegments = intArrayOf(),
            foregroundColorRes = editorTextViewState.currentForegroundTextColorRes,
            backgroundColorRes = editorTextViewState.currentBackgroundTextColorRes,
            typefaceIndex = typefaceIndex,
            isTextFillBackground = editorTextViewState.isFillBackground,
            textFontName = _textTypefacesList.value?.get(typefaceIndex)?.data?.name ?: "",
            isCaptionEffect = false,
            textStyleId = TextStyleType.None.id
        )
    }

    /**
     * Returns the pair (foreground, background). With fill on, the selected colour is the
     * background and the foreground comes from findColorResource(selected, false); with fill off,
     * the selected colour is the foreground and the background comes from
     * findColorResource(selected, true).
     */
    private fun getCurrentTextColorRes(
        isTextFillBackground: Boolean,
        selectedColor: Int
    ): Pair<Int, Int> {

        return if (isTextFillBackground) {
            textOnVideoColorProvider.findColorResource(selectedColor, false) to selectedColor
        } else {
            selectedColor to textOnVideoColorProvider.findColorResource(selectedColor, true)
        }
    }

    /**
     * Renders the EditText's current lines into a bitmap using the posted style. As a side effect
     * it sets textScale and writes the font size and line segments into the given params.
     */
    private fun getResultBitmap(
        view: EditText,
        textSize: Float,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float,
        textOnVideoAppearanceParams: TextOnVideoAppearanceParams
    ): Bitmap {

        val lineText = mutableListOf<String>()
        val layout = view.layout
        val extractedUrl = view.text.toString().extractTextLink()

        //Collect text information line-by-line
        for (lineIndex in 0 until view.lineCount) {

            // Line bounds come from the view's Layout, so the bitmap keeps the same soft wrapping
            // as the screen. The newline is dropped because getLineEnd includes it.
            val lineStart = layout.getLineStart(lineIndex)
            val lineEnd = layout.getLineEnd(lineIndex)
            val lineString = view.text
                ?.subSequence(lineStart, lineEnd)?.toString()
                ?.replace("\n", "")
                ?: continue
            lineText.add(lineString)
        }

        val editorTextViewState = _currentEditorTextViewState.value!!

        //Restrict user input text size to not exceeding the MAX allowed!
        val restrictedTextSize = min(textSize, 256f)
        // Example: a requested size of 320 is capped to 256, which gives textScale 1.25. Any size
        // at or below 256 gives 1.0.
        textScale = textSize / restrictedTextSize

        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.apply {
            this.textSize = restrictedTextSize
            color = ContextCompat.getColor(context, editorTextViewState.currentForegroundTextColorRes)
            typeface = editorTextViewState.typeface
        }

        // The uncapped size is stored, not restrictedTextSize, and the segments match the lines
        // drawn into the bitmap.
        textOnVideoAppearanceParams.textFontSize = textSize
        textOnVideoAppearanceParams.textSegments = lineText.toTextSegments()

        val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = ContextCompat.getColor(context, editorTextViewState.currentBackgroundTextColorRes)

        // Padding and radius are shrunk by the same textScale as the paint. For example, 60 with
        // textScale 1.25 becomes 48. verticalPadding holds the radius and is passed as radius.
        val horizontalPadding = textBackgroundPadding / textScale
        val verticalPadding = textBackgroundRadius / textScale

        return multipleTextAsBitmap(
            context = context,
            text = lineText,
            textPaint = textPaint,
            backgroundPaint = backgroundPaint,
            isTextFillBackground = editorTextViewState.isFillBackground,
            gravity = editorTextViewState.alignment.value,
            padding = horizontalPadding,
            radius = verticalPadding,
            link = extractedUrl
        )
    }

    /**
     * Publishes a new style only when both lists have a checked item; otherwise it returns without
     * changing the current value.
     */
    private fun postCurrentEditorTextViewState() {

        val checkedTypeface =
            _textTypefacesList.value?.firstOrNull { it.checked }?.data?.typeface ?: return

        val checkedForegroundTextColor =
            _textColorsList.value?.firstOrNull { it.checked }?.data ?: return

        val (currentForegroundTextColorRes, currentBackgroundTextColorRes) = getCurrentTextColorRes(
            isTextFillBackground = isFillTextBackground,
            selectedColor = checkedForegroundTextColor
        )

        _currentEditorTextViewState.value = EditorTextViewStyle(
            alignment = textAlign,
            typeface = checkedTypeface,
            isFillBackground = isFillTextBackground,
            currentForegroundTextColorRes = currentForegroundTextColorRes,
            currentBackgroundTextColorRes = currentBackgroundTextColorRes
        )
    }

    /**
     * Greedily packs space-separated words into lines of at most 20 characters, so a single longer
     * word stays whole on its own line. Example: "hello world foo bar baz" builds "hello world foo
     * bar" (19 characters); adding "baz" would give 23, so the result is ["hello world foo bar",
     * "baz"]. Empty input yields [""].
     */
    private fun splitLongText(
        text: String
    ): List<String> {

        val lineBreakWordCount = 20

        val resultLines = mutableListOf<String>()
        val linesBuilder = StringBuilder()

        text.split(" ").forEach { word ->

            if (linesBuilder.isEmpty()) {
                linesBuilder.append(word)
                return@forEach
            }

            // The +1 accounts for the space that would join the word to the line.
            if (linesBuilder.length + word.length + 1 > lineBreakWordCount) {

                resultLines.add(linesBuilder.toString())
                linesBuilder.clear()
                linesBuilder.append(word)

            } else {

                linesBuilder.append(" $word")
            }
        }

        //If text not break - add last collected line
        resultLines.add(linesBuilder.toString())

        return resultLines
    }

    /**
     * Creates new TextEffect in timeline or changes parameters and appearance of the previously created TextEffect.
     */
    fun addOrUpdateTextEffect(
        autoSizeEditText: AutoSizeEditText,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float,
        preferredVideoSize: Size
    ) {

        // Builds the params before any rendering; an empty result sends control to the delete
        // branch below.
        val text = autoSizeEditText.text?.toString() ?: ""
        val textParams = createNewTextAppearanceParams(text)
        var textSize = autoSizeEditText.textSize

        // When extractTextLink finds something in the text, biggestTextSize from AutoSizeEditText
        // is used instead of the current textSize.
        if (autoSizeEditText.text.toString().extractTextLink() != null)
			textSize = autoSizeEditText.biggestTextSize

        // The property is a var, so this local copy is what allows the smart cast to non-null in
        // the branches below.
        val previousTextEffect = previousTextEffect

        when {

            //Remove TextEffect from the Timeline if no any characters exists
            textParams.text.isEmpty() -> {

                // With no previous effect and empty text, nothing happens.
                if (previousTextEffect != null) {
                    timelineEffectsHelper.deleteSelectedEffect()
                }
            }

            //Update previously added TextEffect with the latest editing parameters
            previousTextEffect != null -> {

                // Text, padding and radius are rendered at four times the field's values. New
                // effects offset this with scale textScale * 0.25, while updates keep the old
                // scale.
                val bitmap = getResultBitmap(
                    view = autoSizeEditText,
                    textSize = textSize * 4f,
                    textBackgroundPadding = textBackgroundPadding * 4f,
                    textBackgroundRadius = textBackgroundRadius * 4f,
                    textOnVideoAppearanceParams = textParams
                )

                val oldCoordinatesParams = previousTextEffect.coordinatesParams
                val bitmapWidth = bitmap.width.toFloat()
                val bitmapHeight = bitmap.height.toFloat()

                //Compensate for changes in width and height
                var newXOffset = oldCoordinatesParams.x
                // Keeps the horizontal centre fixed as the width changes. Example: x 100 with
                // width 200 becomes x 50 when the new width is 300; y is treated the same way.
                newXOffset -= (bitmapWidth - oldCoordinatesParams.width) / 2f

                //Calculate vertical coordinate
                val newYOffset = oldCoordinatesParams.y - (bitmapHeight - oldCoordinatesParams.height) / 2f

                //Scale correction for cases where the text exceeds the max width
                var scaleCorrection = 1.0f

                // The correction is considered only when the recentred bitmap's left edge goes
                // negative and neither value would divide by zero.
                if (newXOffset < 0 && bitmapWidth != 0f && oldCoordinatesParams.scale != 0f) {

                    // Example: for a video 1080 wide, maxWidth is 864; a 1200-wide bitmap at scale
                    // 1.0 gives a correction of 864 / 1200 = 0.72, so the new scale is 0.72.
                    val maxWidth = preferredVideoSize.width * 0.8f
                    if(bitmapWidth > maxWidth) {

                        //Calculate Scale correction multiplier
                        scaleCorrection =  maxWidth * 1f / (bitmapWidth * oldCoordinatesParams.scale)
                    }
                }

                val updatedTextEffect = previousTextEffect.copy(
                    coordinatesParams = ObjectEffectCoordinatesParams(
                        x = newXOffset,
                        y = newYOffset,
                        width = bitmapWidth,
                        height = bitmapHeight,
                        scale = oldCoordinatesParams.scale * scaleCorrection,
                        rotation = oldCoordinatesParams.rotation
                    ),
                    appearanceParams = textParams,
                    bitmap = bitmap
                )

                // Passes a copy with a fresh bitmap, recentred coordinates and the newly built
                // params.
                timelineEffectsHelper.updateEffect(updatedTextEffect)
            }

            //Add TextEffect to the Timeline
            else -> timelineEffectsHelper.addTextEffect(
                bitmap = getResultBitmap(
                    view = autoSizeEditText,
                    textSize = textSize * 4f,
                    textBackgroundPadding = textBackgroundPadding * 4f,
                    textBackgroundRadius = textBackgroundRadius * 4f,
                    textOnVideoAppearanceParams = textParams
                ),
                params = textParams,
                scale = textScale * 0.25f
            )
        }
    }

    /**
     * Marks the effect's font and colour as checked in the lists and returns their indexes,
     * without posting a new editor style. indexOfFirst gives -1 when nothing matches, and 0 only
     * when a list is null.
     */
    fun calculateTextActionsViewState(
        effect: ObjectEffect.TextEffect
    ): TextActionsViewState {

        _textTypefacesList.value
            ?.map { item ->
                item.copy(checked = item.data.name == effect.appearanceParams.textFontName)
            }
            .let { _textTypefacesList.value = it }

        // The colour that counts as selected is the background one when fill is on and the
        // foreground one otherwise, mirroring getCurrentTextColorRes.
        val colorIndex =
            if (effect.appearanceParams.isTextFillBackground) {
                effect.appearanceParams.backgroundColorRes
            } else {
                effect.appearanceParams.foregroundColorRes
            }.let { selectedColorRes ->

                _textColorsList.value
                    ?.map { item ->
                        item.copy(checked = item.data == selectedColorRes)
                    }
                    .let { _textColorsList.value = it }

                _textColorsList.value?.indexOfFirst { it.checked } ?: 0
            }

        return TextActionsViewState(
            TextOnVideoAlignment.findByIndex(effect.appearanceParams.alignmentType),
            effect.appearanceParams.isTextFillBackground,
            _textTypefacesList.value?.indexOfFirst { it.checked } ?: 0,
            colorIndex
        )
    }

    /**
     * The new alignment is stored first because postCurrentEditorTextViewState reads it from the
     * field.
     */
    fun changeTextAlign(
        currentTextAlignment: TextOnVideoAlignment
    ) {
        textAlign = currentTextAlignment
        postCurrentEditorTextViewState()
    }

    /**
     * The flag is stored before reposting, so the colour pair is recomputed for the new fill mode.
     */
    fun changeTextFillBackground(
        isFillBackground: Boolean
    ) {
        isFillTextBackground = isFillBackground
        postCurrentEditorTextViewState()
    }

    /**
     * Builds a caption effect with default styling: the first font, the default alignment and the
     * default foreground colour, with fill taken from EditorConfig. It is centred in the video at
     * scale 1 and timed from the caption's start and end.
     */
    fun createCaptionTextEffect(
        caption: CaptionsData,
        preferredVideoSize: Size
    ): ObjectEffect.TextEffect {

        // Captions use their own timeline index, computed by the timeline manager.
        val captionsTimelineIndex = timelineEffectsHelper.calculateTimelineIndexForCaptions()
        val isTextFillBackground = editorConfig.isTextBackgroundColorAppliedByDefault

        val (currentForegroundTextColorRes, currentBackgroundTextColorRes) = getCurrentTextColorRes(
            isTextFillBackground = isTextFillBackground,
            selectedColor = colorProvider.defaultForegroundColorResource
        )

        val textAlignment: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT
        // The same split lines feed both textSegments and the bitmap, so the two stay consistent.
        val splitText = splitLongText(caption.text)

        val appearanceParams = TextOnVideoAppearanceParams(
            text = caption.text,
            link = null,
            alignmentType = textAlignment.index,
            textFontSize = DEFAULT_TEXT_SIZE,
            textSegments = splitText.toTextSegments(),
            foregroundColorRes = currentForegroundTextColorRes,
            backgroundColorRes = currentBackgroundTextColorRes,
            typefaceIndex = 0,
            isTextFillBackground = isTextFillBackground,
            textFontName = fonts.first().name,
            isCaptionEffect = true,
            textStyleId = TextStyleType.None.id
        )

        val bitmap = createCaptionsBitmap(
            text = splitText,
            textSize = DEFAULT_TEXT_SIZE,
            alignment = textAlignment,
            typeFaceName = fonts.first().name,
            isTextFillBackground = isTextFillBackground,
            currentForegroundTextColorRes = currentForegroundTextColorRes,
            currentBackgroundTextColorRes = currentBackgroundTextColorRes
        )

        val coordinatesParams = getCenterEffectCoordinatesParams(
            width = bitmap.width.toFloat(),
            height = bitmap.height.toFloat(),
            videoSize = preferredVideoSize,
            scale = 1.0f
        )

        // Reusing the caption uuid is what lets updateCaptionText find this effect again.
        return ObjectEffect.TextEffect(
            uuid = ParcelUuid(caption.uuid),
            startOnTimelineMs = caption.startTime,
            effectDurationMs = caption.endTime - caption.startTime,
            timelineIndex = captionsTimelineIndex,
            coordinatesParams = coordinatesParams,
            appearanceParams = appearanceParams,
            bitmap = bitmap,
            isCaption = true
        )
    }

    /**
     * Initialize Text Colors and Text Typeface default values
     */
    fun init() {

        //The first color selected by default
        _textColorsList.value = textOnVideoColorProvider
            .textColorResourcesList
            .map { CheckableData(it) }
        // On the first call the typeface list is still unset, so this selection marks the colour
        // but posts nothing; the style is first posted by selectTypeface below.
        _textColorsList.value
            ?.firstOrNull()
            ?.data
            ?.also(::selectTextColor)

        //The first font selected by default
        _textTypefacesList.value = typefaceProvider.getTextOnVideoTypefaceResources()
            .map { CheckableData(it) }
        _textTypefacesList.value
            ?.firstOrNull()
            ?.data
            ?.also(::selectTypeface)
    }

    /**
     * Marks exactly the entries equal to color as checked, then reposts the style.
     */
    fun selectTextColor(@ColorRes color: Int) {

        _textColorsList.value
            ?.map { item ->
                item.copy(checked = item.data == color)
            }
            .let { _textColorsList.value = it }

        postCurrentEditorTextViewState()
    }

    /**
     * Compares whole TextOnVideoTypeface values, then reposts the style.
     */
    fun selectTypeface(textOnVideoTypeface: TextOnVideoTypeface) {

        _textTypefacesList.value
            ?.map { item ->
                item.copy(checked = item.data == textOnVideoTypeface)
            }
            .let { _textTypefacesList.value = it }

        postCurrentEditorTextViewState()
    }

    /**
     * The fields are reset before the selections so that the posts triggered by selectTextColor
     * and selectTypeface already carry the default alignment and fill.
     */
    fun setDefaultTextStyle() {

        isFillTextBackground = false
        textAlign = TextOnVideoAlignment.DEFAULT

        _textColorsList.value?.firstOrNull()?.data?.also {
            selectTextColor(it)
        }

        _textTypefacesList.value?.firstOrNull()?.data?.also {
            selectTypeface(it)
        }
    }

    /**
     * All captions are re-rendered first and handed to the timeline together in one
     * updateAllCaptions call.
     */
    fun updateAllCaptionEffects(
        captionEffects: List<ObjectEffect.TextEffect>,
        captionsStyle: CaptionsStyle
    ) {

        val newEffects = captionEffects.map { captionEffect ->
            createNewCaptionsEffect(captionEffect, captionsStyle)
        }
        timelineEffectsHelper.updateAllCaptions(newEffects)
    }

    fun updateCaptionEffect(
        captionEffect: ObjectEffect.TextEffect,
        captionsStyle: CaptionsStyle
    ) {

        val newEffect = createNewCaptionsEffect(captionEffect, captionsStyle)
        timelineEffectsHelper.updateEffect(newEffect)
    }

    fun updateCaptionText(
        captionsData: CaptionsData,
        newText: String,
        captionsStyle: CaptionsStyle
    ) {

        // Looks only among caption text effects in the timeline's current data and returns
        // silently when none has the caption's uuid.
        val captionEffect = timelineEffectsHelper
            .effectsData
            .value
            ?.filterIsInstance<ObjectEffect.TextEffect>()
            ?.filter { it.isCaptionEffect() }
            ?.firstOrNull { captionEffect ->
                captionEffect.uuid.uuid == captionsData.uuid
            } ?: return

        // The segments are recomputed for the new text. createNewCaptionsEffect then re-renders
        // the bitmap from this text and the given style.
        val newAppearanceParams = captionEffect.appearanceParams.copy(
            text = newText,
            textSegments = splitLongText(newText).let { lines ->
                lines.toTextSegments()
            }
        )
        val newEffect = captionEffect.copy(
            appearanceParams = newAppearanceParams
        )
        updateCaptionEffect(newEffect, captionsStyle)
    }

    /**
     * Re-posts the current value of the edit text view parameter holder (currentEditorTextViewState)
     */
    fun updateCurrentEditorTextViewState() {

        // Assigning the same value to MutableLiveData still notifies observers, which forces a
        // redraw with unchanged style.
        _currentEditorTextViewState.value = _currentEditorTextViewState.value
    }

    /**
     * Initialize and post initial value for the edit text view parameter holder (currentEditorTextViewState)
     * using values from the specified TextEffect, which can be used for editing in the TextEditor
     *
     * @param effect TextEffect, that is being edited in TextEditor
     */
    fun updateCurrentEditorTextViewState(effect: ObjectEffect.TextEffect) {

        val alignment =
            TextOnVideoAlignment.findByIndex(effect.appearanceParams.alignmentType)
        val background = effect.appearanceParams.backgroundColorRes
        val foreground = effect.appearanceParams.foregroundColorRes
        val isFillBackground = effect.appearanceParams.isTextFillBackground
        // Falls back to the provider's first typeface when the effect's font name is not in the
        // list. The checked flags in the lists are left untouched.
        val typeface = _textTypefacesList.value
            ?.firstOrNull { selectableTypeface ->
                selectableTypeface.data.name == effect.appearanceParams.textFontName
            }?.data?.typeface
            ?: typefaceProvider.textOnVideoTypefaceResources.first().typeface

        _currentEditorTextViewState.value = EditorTextViewStyle(
            alignment = alignment,
            typeface = typeface,
            isFillBackground = isFillBackground,
            currentForegroundTextColorRes = foreground,
            currentBackgroundTextColorRes = background
        )
    }
}
