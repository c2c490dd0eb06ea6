/*
 * Singleton callback with an empty body; invoking it has no effect.
 */
package com.fenriro.sdk.ve.flow

internal object ConfirmationDialogNegativeAction : () -> Unit {
    override operator fun invoke() {}
}
