/*
 * Text helpers that hide paste from the text action menus, map a view's text alignment to a Layout
 * alignment, strip spans by type, draw one rounded background span behind the whole text, and
 * change text size only when it differs.
 */
package com.fenriro.sdk.core.ext

import android.graphics.Color.TRANSPARENT
import android.text.Editable
import android.text.Layout
import android.text.Layout.Alignment.ALIGN_CENTER
import android.text.Layout.Alignment.ALIGN_NORMAL
import android.text.Layout.Alignment.ALIGN_OPPOSITE
import android.text.Spannable
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.ActionMode
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View.TEXT_ALIGNMENT_CENTER
import android.view.View.TEXT_ALIGNMENT_GRAVITY
import android.view.View.TEXT_ALIGNMENT_TEXT_END
import android.view.View.TEXT_ALIGNMENT_TEXT_START
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import com.fenriro.sdk.core.ui.widget.RoundedBackgroundColorSpan
import androidx.core.content.ContextCompat

/**
 * One callback serves both the cursor-insertion and selection menus, so paste is hidden in each.
 */
fun EditText.disablePasteItem() {
    val callback = object : ActionMode.Callback {

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) = Unit

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // This runs on every prepare, so paste stays hidden each time the menu is rebuilt.
            // Returning false from item clicks lets the other items keep their default actions.
            menu.removeItem(android.R.id.paste)
            return true
        }
    }

    customInsertionActionModeCallback = callback
    customSelectionActionModeCallback = callback
}

fun TextView.getLayoutAlignment(): Layout.Alignment {
    return if (textAlignment == TEXT_ALIGNMENT_GRAVITY) {
        // Horizontal gravity is compared by exact value after masking off vertical bits. LEFT
        // without RELATIVE falls to ALIGN_NORMAL.
        when (gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
            Gravity.CENTER_HORIZONTAL -> {
                ALIGN_CENTER
            }

            Gravity.START -> {
                ALIGN_NORMAL
            }

            Gravity.END -> {
                ALIGN_OPPOSITE
            }

            else -> {
                ALIGN_NORMAL
            }
        }
    } else {
        // Alignments other than text start, text end or center, such as view start or view end,
        // fall back to ALIGN_NORMAL.
        when (textAlignment) {
            TEXT_ALIGNMENT_TEXT_START -> {
                ALIGN_NORMAL
            }

            TEXT_ALIGNMENT_TEXT_END -> {
                ALIGN_OPPOSITE
            }

            TEXT_ALIGNMENT_CENTER -> {
                ALIGN_CENTER
            }

            else -> {
                ALIGN_NORMAL
            }
        }
    }
}

/**
 * Removes every span of type T across the whole text, with T known at runtime through reified
 * generics.
 */
inline fun <reified T : Any> Editable.removeAllSpans() {
    getSpans(0, length, T::class.java).forEach {
        removeSpan(it)
    }
}

/**
 * Set [colorRes], [padding] and [radius] for [EditText] 'text span background'
 */
fun EditText.setTextBackgroundColor(@ColorRes colorRes: Int, padding: Float, radius: Float) {
    val color = ContextCompat.getColor(context, colorRes)

    val editText = this
    val span = RoundedBackgroundColorSpan(color, editText, padding, radius)

    // Earlier rounded spans are removed first so only one background is drawn. The inclusive flags
    // let text typed at either edge fall inside the span.
    editText.text.apply {
        getSpans(0, length, RoundedBackgroundColorSpan::class.java).forEach {
            removeSpan(it)
        }

        setSpan(span, 0, editText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    }

    // Modify TextView shadow layer as text background. Hack :)
    setShadowLayer(padding, 0f, 0f, TRANSPARENT)
}

/**
 * Calls [android.widget.TextView.setTextSize] only if [size] is different from [android.widget.TextView.getTextSize]
 */
fun TextView.setTextSizePx(size: Float) {
    // textSize is already in pixels, so equal values skip a redundant size change and the relayout
    // it requests.
    if (textSize != size) {
        setTextSize(COMPLEX_UNIT_PX, size)
    }
}
