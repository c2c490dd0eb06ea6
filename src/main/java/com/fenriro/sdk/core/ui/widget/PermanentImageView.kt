/*
 * A single flag, changed through setPermanentState, guards four setter overrides. While it is
 * true, each of them returns before reaching the superclass, so the image and background stay as
 * they were.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that ignores image and background updates while its permanent state is set.
 */
class PermanentImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Defaults to false, so the view acts as a normal image view. Updates dropped while the flag
     * was set are not replayed when it is cleared.
     */
    private var permanentState = false

    fun getPermanentState(): Boolean = permanentState

    fun setPermanentState(state: Boolean) {
        permanentState = state
    }

    /**
     * Only this background setter is guarded; others, such as setBackgroundColor, still apply.
     */
    override fun setBackgroundResource(resId: Int) {
        if (permanentState) return
        super.setBackgroundResource(resId)
    }

    override fun setImageBitmap(bm: Bitmap?) {
        if (permanentState) return
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (permanentState) return
        super.setImageDrawable(drawable)
    }

    override fun setImageResource(resId: Int) {
        if (permanentState) return
        super.setImageResource(resId)
    }
}
