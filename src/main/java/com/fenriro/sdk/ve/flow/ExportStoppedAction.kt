/*
 * Callback that calls onExportStopped on the optional OnExportHandler, but only if the captured
 * previous ViewState was ExportVideo.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.ve.flow.VideoCreationActivity.ViewState
import com.fenriro.sdk.veui.ui.OnExportHandler

internal class ExportStoppedAction(
    private val prevState: ViewState?,
    private val fragment: OnExportHandler?
) : () -> Unit {
    override operator fun invoke() {
        // A null or any other previous state falls to the empty branch.
        when (prevState) {
            is ViewState.ExportVideo -> {
                fragment?.onExportStopped()
            }

            else -> {}
        }
    }

}
