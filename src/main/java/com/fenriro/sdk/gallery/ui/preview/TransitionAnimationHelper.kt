/*
 * Animates a view between a thumbnail rectangle and its own screen position by scaling and
 * translating it around its top-left corner. animateAppearance computes the offsets and scales,
 * stores them in one shared field and animates from them back to identity. animateDisappearance
 * replays the stored values in reverse, then calls onEnd. Appearance must run first, and each
 * later call replaces the stored values.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

internal object TransitionAnimationHelper {

    data class ViewTransformation(
        val leftDelta: Float,
        val topDelta: Float,
        val widthScale: Float,
        val heightScale: Float,
    )

    private var viewTransformation: ViewTransformation? = null

    fun animateAppearance(view: View, initialPosRect: Rect, durationMs: Long) {
        val locationOnScreen = IntArray(2)
        view.getLocationOnScreen(locationOnScreen)
        val (viewLeft, viewTop) = locationOnScreen

        // The offsets move the view's corner onto the rect's corner: with the rect's left at 100
        // and the view's left at 20, the view starts shifted 80 px to the right.
        viewTransformation = ViewTransformation(
            leftDelta = (initialPosRect.left - viewLeft).toFloat(),
            topDelta = (initialPosRect.top - viewTop).toFloat(),
            widthScale = initialPosRect.right.toFloat() / view.width,
            heightScale = initialPosRect.bottom.toFloat() / view.height,
        )
        with(requireNotNull(viewTransformation)) {
            // A top-left pivot stops scaling from moving that corner, so the translation alone
            // sets where the corner lands.
            view.pivotX = 0.0f
            view.pivotY = 0.0f
            view.scaleX = widthScale
            view.scaleY = heightScale
            view.translationX = leftDelta
            view.translationY = topDelta

            view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0.0f)
                .translationY(0.0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(durationMs)
        }
    }

    fun animateDisappearance(
        view: View,
        durationMs: Long,
        onEnd: () -> Unit,
    ) {
        // If no appearance has run, nothing animates and onEnd is never called.
        val transformation = viewTransformation ?: return
        with(transformation) {
            view.pivotX = 0.0f
            view.pivotY = 0.0f

            view.animate()
                .scaleX(widthScale)
                .scaleY(heightScale)
                .translationX(leftDelta)
                .translationY(topDelta)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(durationMs)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) = onEnd()
                })
        }
    }
}
