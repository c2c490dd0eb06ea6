/*
 * Object with an empty zero-argument invoke, so calling it does nothing.
 */
package com.fenriro.sdk.ve.flow

internal object NoOpRestoreSessionAction : () -> Unit {
    override operator fun invoke() {}
}
