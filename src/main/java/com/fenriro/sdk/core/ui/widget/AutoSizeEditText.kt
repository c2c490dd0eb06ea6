package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.text.Editable
import android.text.StaticLayout
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

/**
 * Text input whose text shrinks (down to a third of [biggestTextSize]) so that it fits the height
 * set by [setMaxTextHeight].
 */
class AutoSizeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /** The text size before any shrinking, in px. */
    val biggestTextSize: Float = textSize

    private var maxTextHeight = Int.MAX_VALUE

    /** Runs after fitting the text changed its size. */
    var onTextSizeChanged: () -> Unit = {}
    private var onKeyboardClose: () -> Unit = {}

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = fitText()
        })
    }

    fun setMaxTextHeight(height: Int) {
        maxTextHeight = height
        fitText()
    }

    /**
     * [listener] runs when the user closes the keyboard with Back.
     */
    fun setOnKeyboardClose(listener: () -> Unit) {
        onKeyboardClose = listener
    }

    /**
     * Corner radius of a background drawn behind the text: a quarter of the text size.
     */
    fun getTextBackgroundRadius(): Float = textSize / TEXT_BACKGROUND_RADIUS_COEFFICIENT

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onKeyboardClose()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw) fitText()
    }

    private fun fitText() {
        val width = width - paddingLeft - paddingRight
        if (width <= 0 || maxTextHeight == Int.MAX_VALUE) return
        // textSize reads the paint, which the loop below changes.
        val currentSize = textSize
        var size = biggestTextSize
        val minSize = biggestTextSize / MIN_SIZE_DIVIDER
        while (size > minSize) {
            paint.textSize = size
            val content: CharSequence = text ?: ""
            val height = StaticLayout.Builder.obtain(content, 0, content.length, paint, width).build().height
            if (height + paddingTop + paddingBottom <= maxTextHeight) break
            size -= SIZE_STEP_PX
        }
        val newSize = size.coerceAtLeast(minSize)
        paint.textSize = currentSize
        if (newSize != currentSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize)
            onTextSizeChanged()
        }
    }

    private companion object {
        private const val TEXT_BACKGROUND_RADIUS_COEFFICIENT = 4f
        private const val MIN_SIZE_DIVIDER = 3f
        private const val SIZE_STEP_PX = 2f
    }
}
