/*
 * Wraps the given closeDraft function as a no-argument callback that always passes false.
 */
package com.fenriro.sdk.veui.ui.editor

private class CloseDraftFalseCallback(private val closeDraft: (Boolean) -> Unit) : () -> Unit {
    override fun invoke() = closeDraft(false)
}
