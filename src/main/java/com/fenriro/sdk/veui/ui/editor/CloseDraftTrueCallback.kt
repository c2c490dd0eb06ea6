/*
 * Wraps the given closeDraft function as a no-argument callback that always passes true.
 */
package com.fenriro.sdk.veui.ui.editor

private class CloseDraftTrueCallback(private val closeDraft: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() = closeDraft(true)
}
