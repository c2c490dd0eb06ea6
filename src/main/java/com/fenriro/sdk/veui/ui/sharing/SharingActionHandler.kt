/*
 * Callbacks a sharing screen uses to leave its activity on back or close.
 */
package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity
import com.fenriro.sdk.export.data.ExportResult

internal interface SharingActionHandler {
    fun onBack(activity: Activity)
    fun onClose(activity: Activity, result: ExportResult.Success? = null)
}
