package com.fenriro.sdk.core.ui

import android.os.SystemClock
import android.view.View

/**
 * Passes a click on only when [interval] ms have gone by since the last one passed on.
 */
class OneFirePerIntervalClickListener(
    private val interval: Long,
    private val onClick: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < interval) return
        lastClickTime = now
        onClick.invoke(v)
    }
}
