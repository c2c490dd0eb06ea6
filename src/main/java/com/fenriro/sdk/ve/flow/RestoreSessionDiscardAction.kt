/*
 * Invoking it forwards directly to the activity's discardRestoreAction method.
 */
package com.fenriro.sdk.ve.flow

internal class RestoreSessionDiscardAction(private val activity: VideoCreationActivity) :
    () -> Unit {
    override operator fun invoke() = activity.discardRestoreAction()
}
