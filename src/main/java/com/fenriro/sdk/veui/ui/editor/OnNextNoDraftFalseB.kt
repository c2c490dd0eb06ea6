package com.fenriro.sdk.veui.ui.editor

/**
 * A class that passes a false paramater to the noDraftAction method
 */
internal class OnNextNoDraftFalseB(
    private val noDraftAction: (Boolean) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Always passes false, the same as the A and C variants.
        noDraftAction.invoke(false)
    }
}
