/*
 * Handles close and back on the sharing screen by cancelling an export that is still running and
 * then finishing the activity.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity

import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler

internal class VideoSharingActionHandler(
    private val exportFlowManager: ExportFlowManager
) : SharingActionHandler {

    override fun onClose(activity: Activity, result: ExportResult.Success?) {
        // Stops the export only while its latest state is Progress, so a finished or inactive
        // export is left as it is.
        if (exportFlowManager.resultData.value is ExportResult.Progress) {
            exportFlowManager.stopExport(ExportStopReason.CANCEL)
        }
        activity.finish()
    }

    /**
     * Does the same as onClose for the back action.
     */
    override fun onBack(activity: Activity) {
        if (exportFlowManager.resultData.value is ExportResult.Progress) {
            exportFlowManager.stopExport(ExportStopReason.CANCEL)
        }
        activity.finish()
    }
}
