/*
 * Tints a drawable with one solid color by picking the color setter that fits its concrete type.
 */
package com.fenriro.sdk.core.ui.ext

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.VectorDrawable

fun Drawable.applyColor(color: Int) {
    // Drawable types not listed match no branch and are left unchanged; vector drawables get a
    // SRC_IN color filter instead of a fill color.
    when (this) {
        is ShapeDrawable -> paint.color = color
        is GradientDrawable -> setColor(ColorStateList.valueOf(color))
        is ColorDrawable -> setColor(color)
        is VectorDrawable -> colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

}
