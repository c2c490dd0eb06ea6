/*
 * Zero-argument callback forwarding each call to startApplicationSettings on its
 * VideoCreationActivity.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.ext.startApplicationSettings

internal class GalleryPermissionsSettingsAction(private val activity: VideoCreationActivity) :
    () -> Unit {
    override operator fun invoke() = activity.startApplicationSettings()
}
