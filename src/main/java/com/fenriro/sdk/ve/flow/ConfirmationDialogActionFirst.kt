package com.fenriro.sdk.ve.flow

/**
 * Dialog callback with no effect; invoking it changes nothing.
 */
internal object ConfirmationDialogActionFirst : () -> Unit {
    override operator fun invoke() {}
}
