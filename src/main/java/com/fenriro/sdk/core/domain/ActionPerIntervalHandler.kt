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
    /** When the last action ran, in SystemClock.elapsedRealtime() ms. */
    var lastTimeClicked: Long

    fun isLastTimeClickGreaterInterval(): Boolean

    fun onActionPerIntervalClick(view: View, onClick: (View) -> Unit)
}

class ActionPerIntervalHandler(
    private val intervalMs: Long = ClickIntervalProvider.obtainInterval().milliseconds
) : ActionHandler {

    override var lastTimeClicked = 0L

    override fun isLastTimeClickGreaterInterval(): Boolean =
        lastTimeClicked == 0L || SystemClock.elapsedRealtime() - lastTimeClicked >= intervalMs

    override fun onActionPerIntervalClick(view: View, onClick: (View) -> Unit) {
        if (!isLastTimeClickGreaterInterval()) return
        lastTimeClicked = SystemClock.elapsedRealtime()
        onClick(view)
    }
}
