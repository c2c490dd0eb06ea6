package com.fenriro.sdk.veui.ext

import android.animation.Animator
import android.content.Context
import android.graphics.Matrix
import android.graphics.Shader
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatSeekBar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.core.ext.hideKeyboard
import androidx.core.content.ContextCompat

/**
 * Create Shadow like drawable for views similar to elevation property,
 * with custom shadow styling like color, gravity, elevation. etc..
 *
 * @param bgColorRes Background drawable color property
 * @param cornerRadiusRes Size of corners in rounding drawable
 * @param shadowColorRes Shadow color property
 * @param elevationRes Size of shadow in every direction
 * @param shadowGravity Distribution type of shadow like TOP, BOTTOM, CENTER
 */
fun View.createInteractionShadowDrawable(
    @ColorRes bgColorRes: Int,
    @DimenRes cornerRadiusRes: Int,
    @ColorRes shadowColorRes: Int,
    @DimenRes elevationRes: Int,
    shadowGravity: Int
): Drawable {
    val cornerRadius = context.resources.getDimensionPixelSize(cornerRadiusRes).toFloat()
    val elevation = context.resources.getDimensionPixelSize(elevationRes)

    val bgColor = ContextCompat.getColor(context, bgColorRes)
    val shadowColor = ContextCompat.getColor(context, shadowColorRes)

    // Eight values give the x and y radius for each of the four corners.
    val outerRadius = floatArrayOf(
        cornerRadius, cornerRadius, cornerRadius,
        cornerRadius, cornerRadius, cornerRadius,
        cornerRadius, cornerRadius
    )
    val roundRectShape = RoundRectShape(outerRadius, null, null)

    val offsetX = 0
    // The shadow is shifted by a third of the elevation. For example, 12px gives -4 for TOP and +4
    // otherwise. Below 3px the integer division gives 0. Any gravity other than TOP or CENTER
    // counts as bottom.
    val offsetY = when (shadowGravity) {
        Gravity.TOP -> elevation / 3 * -1
        Gravity.CENTER -> 0
        else -> elevation / 3
    }
    // Now give padding on all sides based on above calculation
    val padding = if (shadowGravity == Gravity.CENTER) {
        Rect(elevation, elevation, elevation, elevation)
    } else {
        when (shadowGravity) {
            // The side the shadow falls toward gets double padding. For example, 12px elevation
            // with TOP gives top 24 and the other sides 12.
            Gravity.TOP -> Rect(elevation, elevation * 2, elevation, elevation)
            else -> Rect(elevation, elevation, elevation, elevation * 2)
        }
    }

    val shapeDrawable = ShapeDrawable()
    shapeDrawable.setPadding(padding)
    shapeDrawable.paint.color = bgColor
    // The blur radius follows the corner radius, not the elevation.
    shapeDrawable.paint.setShadowLayer(
        cornerRadius / 3,
        offsetX.toFloat(),
        offsetY.toFloat(),
        shadowColor
    )
    shapeDrawable.shape = roundRectShape

    val backgroundDrawable = LayerDrawable(arrayOf(shapeDrawable))
    // Always 1× elevation on the left and right and 2× on the top and bottom, whatever the
    // gravity, so the shadow stays inside the bounds.
    backgroundDrawable.setLayerInset(
        0,
        elevation,
        elevation * 2,
        elevation,
        elevation * 2
    )

    return backgroundDrawable
}

/**
 * Compat seekbar extensions on appcompat widget
 */
fun AppCompatSeekBar.setAnimatedProgress(progress: Int, animate: Boolean) =
    this.setProgress(progress, animate)

/**
 * Extension method to set view new height and apply.
 *
 * @param height the new distance
 */
fun View.setHeight(height: Int): View = apply {
    // Fails with NullPointerException if the view has no layout params yet.
    layoutParams.height = height
    requestLayout()
}

/**
 * Extension method to view and animate the view to new bottom margin [margin] with the specific animator and interpolator.
 * Apply the bottom margin to the current view to support get current animator from tag, cancel it, start a new animation from previous value.
 *
 * @param margin the target bottom margin.
 * @return the running animator that provide an ability to listen for result.
 */
fun View.updateBottomMarginWithAnimation(margin: Int): Animator {
    // search is there are active animators
    val currentAnimator = getTag(R.id.tag_current_animator) as? Animator
    // cancel all the active animators if they exist
    currentAnimator?.cancel()

    // Starts from the current bottom margin, or 0 when the params carry no margins.
    val animator = bottomMarginAnimator(
        from = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
        to = margin
    )
    animator.start()
    return animator
}

/**
 * Lets the user type in the field: focuses it, puts the cursor at the end and shows the keyboard.
 */
fun EditText.startEdit() {
    isEnabled = true
    requestFocus()
    setSelection(text.length)
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, 0)
}

/**
 * Ends typing in the field: drops its focus and hides the keyboard.
 */
fun EditText.finishEdit() {
    clearFocus()
    context.hideKeyboard(this)
}

/**
 * Turns the shader by the given degrees about its origin and returns it.
 */
fun <T : Shader> T.withRotation(degrees: Float): T = apply {
    setLocalMatrix(Matrix().apply { setRotate(degrees) })
}
