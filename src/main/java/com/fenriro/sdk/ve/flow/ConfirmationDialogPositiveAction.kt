/*
 * Shared zero-argument callback whose empty body means calling it changes nothing.
 */
package com.fenriro.sdk.ve.flow

internal object ConfirmationDialogPositiveAction : () -> Unit {
    override operator fun invoke() {}
}
