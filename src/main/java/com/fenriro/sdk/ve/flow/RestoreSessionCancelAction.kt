/*
 * Callback that delegates to discardRestoreAction on the held VideoCreationActivity.
 */
package com.fenriro.sdk.ve.flow

internal class RestoreSessionCancelAction(private val activity: VideoCreationActivity) :
    () -> Unit {
    override operator fun invoke() = activity.discardRestoreAction()
}
