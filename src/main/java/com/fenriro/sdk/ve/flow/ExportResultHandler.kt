package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.export.data.ExportResult
import androidx.appcompat.app.AppCompatActivity

/**
 * Simple interface to handle export action
 */
interface ExportResultHandler {
    /**
     * Do something on export completion
     *
     * @param activity instance which will be used as activity
     * @param result [ExportResult.Success] instance with export result data required to prepare export action, or null
     */
    fun doAction(activity: AppCompatActivity, result: ExportResult.Success? = null)
}
