package com.fenriro.sdk.core.ext

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner

/**
 * Perform [block] when and only when this [Fragment]'s view is at least in the specified [state] state.
 */
inline fun Fragment.whenStateAtLeast(state: Lifecycle.State, crossinline block: () -> Unit) {
    // Reading viewLifecycleOwner throws when the fragment has no view, so the view has to be
    // checked first.
    if (view != null) {
        viewLifecycleOwner.lifecycle.run {
            // The block runs once, right now, or not at all. It is never queued until the state is
            // reached.
            if (currentState.isAtLeast(state)) {
                block()
            }
        }
    }
}

/**
 * Perform [block] when and only when this [View]'s [ViewTreeLifecycleOwner] is at least in the specified
 * [state] state.
 */
inline fun View.whenStateAtLeast(state: Lifecycle.State, crossinline block: () -> Unit) {
    // If no lifecycle owner is set on this view or its parents, the block is skipped.
    findViewTreeLifecycleOwner()?.lifecycle?.run {
        if (currentState.isAtLeast(state)) {
            block()
        }
    }
}
