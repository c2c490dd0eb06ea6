/*
 * Sizes and styles dialog windows: one helper sets the width as a share of the screen, the other
 * clears the background and title bar.
 */
package com.fenriro.sdk.core.ui.ext

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.view.WindowManager

fun Window.setWidthPercent(percentage: Int) {
    val screenWidth = Resources.getSystem().displayMetrics.widthPixels

    val percent = percentage.toFloat()
    // Example: a 1080 px wide screen at 80 percent gives 1080 * 0.8 = 864 px; the float division
    // keeps 80 / 100 from truncating to zero.
    val dialogWindowWidth = (screenWidth * (percent / 100)).toInt()
    setLayout(dialogWindowWidth, WindowManager.LayoutParams.WRAP_CONTENT)
}

fun Window.setupAlertDialogWindow() {
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // The platform throws if requestFeature runs after the window's content has been set.
    requestFeature(Window.FEATURE_NO_TITLE)
}
