/*
 * Callback object whose invoke does nothing and simply returns Unit.
 */
package com.fenriro.sdk.cameraui.ui

internal object UseMaskAlertDoOnBack : () -> Unit {
    override fun invoke() = Unit
}
