/*
 * Stateless no-op action; invoking it has no effect at all.
 */
package com.fenriro.sdk.veui.ui.editor

object ConfirmationDialogSecondCallback : () -> Unit { override fun invoke() {} }
