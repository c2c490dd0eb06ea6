package com.fenriro.sdk.veui.ui.editor

/**
 * A class that passes a false parameter to the noDraftAction method
 */
internal class OnNextNoDraftFalseA(
    private val noDraftAction: (Boolean) -> Unit
) : () -> Unit {
    override operator fun invoke() {
        // Always passes false, the same as the B and C variants.
        noDraftAction.invoke(false)
    }
}
