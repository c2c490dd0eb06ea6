package com.fenriro.sdk.core.domain

import android.os.SystemClock
import android.view.View
import com.fenriro.sdk.core.ui.ClickIntervalProvider

/**
 * A null handler still replaces any existing click listener, but onClick is then never run.
 */
fun View.handleOneActionPerInterval(handler: ActionHandler?, onClick: (View) -> Unit) = setOnClickListener {
    handler?.onActionPerIntervalClick(it, onClick)
}

/**
 * Runs actions at most once per click interval, so a double tap does not start an action twice.
 */
interface ActionHandler {
    fun onActionPerIntervalClick(view: View, onClick: (View) -> Unit)
}

class ActionPerIntervalHandler(
    private val intervalMs: Long = ClickIntervalProvider.obtainInterval().milliseconds
) : ActionHandler {

    private var lastActionTime = 0L

    override fun onActionPerIntervalClick(view: View, onClick: (View) -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastActionTime != 0L && now - lastActionTime < intervalMs) return
        lastActionTime = now
        onClick(view)
    }
}
