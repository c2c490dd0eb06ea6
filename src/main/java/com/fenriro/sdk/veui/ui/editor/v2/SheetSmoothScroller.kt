/*
 * Smooth scroller that snaps its target to the start and adjusts the scroll distance by the
 * sheet's vertical padding.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller

class SheetSmoothScroller(private val sheet: VideoCaptionsV2BottomSheet, context: Context) :
    LinearSmoothScroller(context) {

    override fun calculateDyToMakeVisible(view: View, snapPreference: Int): Int =
        super.calculateDyToMakeVisible(view, snapPreference).run {
            // With a padding of 24, a distance of -200 becomes -176, 200 becomes 176, and 0
            // becomes 24.
            if (this <= 0) plus(sheet.paddingVertical) else minus(sheet.paddingVertical)
        }

    /**
     * At 440 dpi this is about 0.34 ms per pixel.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float = 150F / displayMetrics.densityDpi

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
