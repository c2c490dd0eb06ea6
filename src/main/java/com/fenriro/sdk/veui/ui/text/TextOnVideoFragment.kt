/*
 * A fragment for editing one text overlay on a video. It works with the shared EditorViewModel to
 * load fonts and render styled text, and reports results to a handler found in onAttach. Setup
 * runs in a fixed order: onViewCreated restores the controls from previousEffect, and
 * onActivityCreated starts the font observer that picks the initial typeface. processText turns
 * the text into appearance params and a bitmap, then places that bitmap around the old effect's
 * centre. textScale is shared state: getResultBitmap writes it, and processText reads it
 * afterwards when it adds a new effect.
 */
package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.InputFilter
import android.text.TextPaint
import android.view.View
import android.widget.EditText
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.utils.calculateBitmapSize
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ext.toTextSegments
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import kotlin.math.min
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import androidx.core.content.ContextCompat

class TextOnVideoFragment : AbstractTextFragment() {

    private val editorViewModel: EditorViewModel by sharedViewModel()

    var previousEffect: ObjectEffect.TextEffect? = null
    private var textChangeHandler: OnTextEffectChangeHandler? = null

    /**
     * Written by getResultBitmap as the ratio between the requested text size and the capped paint
     * size. It is read only after the bitmap is built, so the value always matches the latest
     * render.
     */
    private var textScale: Float = 1f
    override fun getSupportsAppearanceParams(): Boolean =
        true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context. If neither implements the
        // handler, the reason is logged and the handler stays null, so the done, add, change and
        // remove callbacks do nothing.
        textChangeHandler = when {
            parentFragment is OnTextEffectChangeHandler -> parentFragment as OnTextEffectChangeHandler
            getContext() is OnTextEffectChangeHandler -> getContext() as OnTextEffectChangeHandler
            else -> {
                when (getContext()) {
                    null -> SdkLogger.error(
                        this::class.java.simpleName,
                        "Fragment not attached to host"
                    )
                    else -> SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${OnTextEffectChangeHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        textChangeHandler = null
    }

    override fun onDone() {
        closeTextFragment()
        textChangeHandler?.onTextEditorDone()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        editorViewModel.loadTextFonts(previousEffect)
        initTextParams()
        invalidateState()
    }

    private fun initTextParams() = binding.run {
        // The config's background fill default applies only when a new effect is being created,
        // never when an existing one is edited.
        if (previousEffect == null && editorViewModel.editorConfig.isTextBackgroundColorAppliedByDefault) {
            editorTextActionsView.fillBackground()
        }

        previousEffect?.appearanceParams?.let { textOnVideoAppearanceParams ->
            // change text for display in the text input field
            val edText = textOnVideoAppearanceParams.link ?: textOnVideoAppearanceParams.text

            binding.editorTextInputText.run {
                setText(edText)
                setSelection(edText.length)
            }

            // Alignment, colours and fill are restored only for the plain style. Any other style
            // id turns off the setting controls and opens the typeface picker instead.
            if (previousEffect?.appearanceParams?.textStyleId == TextStyleType.None.id) {
                editorTextActionsView.currentTextAlignment = (
                    TextOnVideoAlignment.findByIndex(
                        textOnVideoAppearanceParams.alignmentType
                    )
                )
                currentForegroundTextColorRes = textOnVideoAppearanceParams.foregroundColorRes
                currentBackgroundTextColorRes = textOnVideoAppearanceParams.backgroundColorRes
                editorTextActionsView.isTextFillBackground = textOnVideoAppearanceParams.isTextFillBackground
            } else {
                editorTextActionsView.setSupportsSettingParams(false)
                toggleTypefaceContainer(true)
            }
        }
    }

    private fun initView() {
        val editorConfig = editorViewModel.editorConfig
        // A value of -1 means no limit. The length filter is appended, so any filters already on
        // the input stay in place.
        if (editorConfig.textOnVideoMaxSymbols != -1) {
            val filterLength = InputFilter.LengthFilter(editorConfig.textOnVideoMaxSymbols)
            binding.editorTextInputText.filters =
                    binding.editorTextInputText.filters.plus(filterLength)
        }
    }

    private fun observeData() {
        editorViewModel.textFontsData.nonNull().observe(viewLifecycleOwner) { data ->
            typefaceAdapter.submitList(data) {
                // This runs once the adapter has committed the list. If the list is empty, no
                // typeface is applied, but the list is still scrolled.
                if (data.isNotEmpty()) {
                    val fontName = previousEffect?.appearanceParams?.textFontName ?: ""
                    // A saved font name is matched case-insensitively and falls back to the first
                    // font. Otherwise the saved index is clamped into range, so index 7 with 5
                    // fonts selects index 4.
                    if (fontName.isNotEmpty()) {
                        val typeface =
                            data.find { it.name.equals(fontName.toString(), ignoreCase = true) }
                        applySelectedTypeface(typeface ?: data[0])
                    } else {
                        val typefaceIndex = previousEffect?.appearanceParams?.typefaceIndex ?: 0
                        applySelectedTypeface(
                            data[typefaceIndex.coerceIn(0, data.lastIndex)]
                        )
                    }
                }
                scrollFontsToCurrentPosition()
            }
        }
    }

    override fun processText() {
        val effect = previousEffect
        val textAppearanceParams = createNewTextAppearanceParams()

        // Empty text removes the effect being edited. For a new effect it simply returns without
        // adding anything.
        if (textAppearanceParams.text.isEmpty()) {
            effect?.let { textChangeHandler?.onTextEditorEffectRemoved(it) }
            return
        }

        val textSize = binding.editorTextInputText.textSize
        // When extractTextLink finds a link, the view's biggestTextSize is used in place of its
        // plain textSize.
        val biggestTextSize = when(binding.editorTextInputText.text.toString().extractTextLink()) {
            null -> textSize
            else -> binding.editorTextInputText.biggestTextSize
        }
        // Radius, padding and text size all get the same factor of 4. A new effect's initial scale
        // later multiplies textScale by 0.25. For example, a text size of 80 becomes 320, the
        // paint size is capped at 256, textScale is 1.25 and the starting scale is 0.3125.
        val textBackgroundRadius = 4f * binding.editorTextInputText.getTextBackgroundRadius()
        val textBackgroundPadding = 4f * textBackgroundPadding

        val bitmap = getResultBitmap(
            view = binding.editorTextInputText,
            textSize = 4f * biggestTextSize,
            textBackgroundPadding = textBackgroundPadding,
            textBackgroundRadius = textBackgroundRadius,
            textOnVideoAppearanceParams = textAppearanceParams,
            textEffect = effect
        )
        effect?.let {
            val oldCoordinatesParams = effect.coordinatesParams
            val newWidth = bitmap.width.toFloat()
            val newHeight = bitmap.height.toFloat()
            // This keeps the horizontal centre fixed while the size changes. With old x 100, old
            // width 200 and new width 300, the new x is 50. y is handled the same way with
            // heights.
            val newX = oldCoordinatesParams.x - (newWidth - oldCoordinatesParams.width) / 2f
            val preferredWidth = 0.8f * editorViewModel.preferredVideoSize.width

            // The effect shrinks only when it would overflow the left edge and is wider than 80%
            // of the preferred video width. The non-zero checks stop a division by zero. With a
            // preferred width of 1000 (so 800), a new width of 1200 and an old scale of 1, the
            // factor is about 0.667, so the scaled width equals 800.
            val scale = if (newX < 0f
                && newWidth != 0f
                && oldCoordinatesParams.scale != 0f
                && newWidth > preferredWidth)
                preferredWidth / (newWidth * oldCoordinatesParams.scale)
            else 1f

            val newCoordinatesParams = ObjectEffectCoordinatesParams(
                x = newX,
                y = oldCoordinatesParams.y - (newHeight - oldCoordinatesParams.height) / 2f,
                width = newWidth,
                height = newHeight,
                scale = oldCoordinatesParams.scale * scale,
                rotation = oldCoordinatesParams.rotation
            )
            val newEffect = effect.copy(
                appearanceParams = textAppearanceParams,
                bitmap = bitmap,
                coordinatesParams = newCoordinatesParams
            )

            textChangeHandler?.onTextEditorEffectChanged(newEffect)
        } ?: textChangeHandler?.onTextEditorEffectAdded(bitmap, textAppearanceParams, textScale * 0.25f)
    }

    private fun getResultBitmap(
        view: EditText,
        textSize: Float,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float,
        textOnVideoAppearanceParams: TextOnVideoAppearanceParams,
        textEffect: ObjectEffect.TextEffect?
    ): Bitmap {
        // Each visual line, as wrapped by the EditText's layout, becomes one segment with its
        // newline removed. This relies on the view already having a layout.
        val textSegments = mutableListOf<String>()
        val layout = view.layout
        val originalTextLink = view.text.toString().extractTextLink()
        val lineCount = view.lineCount

        for (i in 0 until lineCount) {
            val lineStart = layout.getLineStart(i)
            val lineEnd = layout.getLineEnd(i)
            view.text?.subSequence(lineStart, lineEnd)?.toString()
                ?.replace("\n", "")
                ?.let { line -> textSegments.add(line) }
        }

        // The paint size is capped at 256, and textScale holds the rest. Padding and radius are
        // divided by textScale so they stay in proportion to the capped paint, while textFontSize
        // keeps the full size.
        val baseFontSize = min(textSize, 256f)
        textScale = textSize / baseFontSize
        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        textPaint.textSize = baseFontSize
        textPaint.color = binding.editorTextInputText.currentTextColor
        textPaint.typeface = binding.editorTextInputText.typeface
        textOnVideoAppearanceParams.textFontSize = textSize
        // This overwrites the zero font size and the empty segment array that
        // createNewTextAppearanceParams puts into the params.
        textOnVideoAppearanceParams.textSegments = textSegments.toTextSegments()

        val textBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textBackgroundPaint.color =
            ContextCompat.getColor(requireContext(), currentBackgroundTextColorRes)

        // New effects and plain-styled effects are drawn locally with the chosen alignment and
        // fill. Styled effects get a size from calculateBitmapSize, and the view model renders
        // them with the pair's second element passed before its first.
        return if (textEffect == null || textEffect.appearanceParams.textStyleId == TextStyleType.None.id) {
            multipleTextAsBitmap(
                context = requireContext(),
                text = textSegments,
                link = originalTextLink,
                textPaint = textPaint,
                backgroundPaint = textBackgroundPaint,
                isTextFillBackground = binding.editorTextActionsView.isTextFillBackground,
                gravity = binding.editorTextActionsView.currentTextAlignment.value,
                padding = textBackgroundPadding / textScale,
                radius = textBackgroundRadius / textScale
            )
        } else {
            val dimensions = calculateBitmapSize(
                textPaint = textPaint,
                padding = textBackgroundPadding / textScale,
                iconSpace = 0,
                targetTextLines = textSegments
            )

            editorViewModel.renderTextBitmapWithStyle(
                dimensions.second.toInt(),
                dimensions.first.toInt(),
                view.text.toString(),
                typefaceAdapter.getCurrentFontName(),
                textEffect
            )
        }
    }

    /**
     * When a link is found, the first argument is the link and the second is the typed text.
     * Without a link, the first is the text and the second is null. The style id is carried over
     * from the effect being edited, and defaults to the plain style.
     */
    private fun createNewTextAppearanceParams(): TextOnVideoAppearanceParams =
        with(text) {
            val displayedText = this
            val textLink = this.extractTextLink()
            TextOnVideoAppearanceParams(
                textLink ?: displayedText,
                if (textLink == null) null else displayedText,
                binding.editorTextActionsView.currentTextAlignment.index,
                0f,
                intArrayOf(),
                currentForegroundTextColorRes,
                currentBackgroundTextColorRes,
                typefaceAdapter.checkedTypefaceIndex,
                binding.editorTextActionsView.isTextFillBackground,
                typefaceAdapter.getCurrentFontName(),
                false,
                previousEffect?.appearanceParams?.textStyleId ?: TextStyleType.None.id
            )
        }

    /**
     * Holds a tag string and a factory that returns a fragment with no arguments; previousEffect
     * is set separately after creation.
     */
    companion object {
        const val TAG = "TextOnVideoFragment"

        @JvmStatic
        fun newInstance(): TextOnVideoFragment = TextOnVideoFragment()
    }
}
