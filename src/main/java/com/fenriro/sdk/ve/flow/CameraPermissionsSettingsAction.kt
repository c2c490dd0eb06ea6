/*
 * Zero-argument callback that calls startApplicationSettings on the VideoCreationActivity it was
 * built with.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.ext.startApplicationSettings

internal class CameraPermissionsSettingsAction(
    private val activity: VideoCreationActivity
) : () -> Unit {
    override operator fun invoke() = activity.startApplicationSettings()
}
