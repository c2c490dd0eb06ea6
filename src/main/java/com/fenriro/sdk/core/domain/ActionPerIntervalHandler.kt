package com.fenriro.sdk.core.domain

import android.view.View

/**
 * A null handler still replaces any existing click listener, but onClick is then never run.
 */
fun View.handleOneActionPerInterval(handler: ActionHandler?, onClick: (View) -> Unit) = setOnClickListener {
    handler?.onActionPerIntervalClick(it, onClick)
}
