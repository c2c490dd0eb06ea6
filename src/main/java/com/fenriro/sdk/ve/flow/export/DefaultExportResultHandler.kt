/*
 * Finishes the activity once an export completes, returning any successful result to the caller as
 * an intent extra.
 */
package com.fenriro.sdk.ve.flow.export

import android.app.Activity.RESULT_OK
import android.content.Intent
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.ve.flow.ExportResultHandler
import androidx.appcompat.app.AppCompatActivity

class DefaultExportResultHandler : ExportResultHandler {

    override fun doAction(activity: AppCompatActivity, result: ExportResult.Success?) {
        // A null result finishes without calling setResult, so the caller receives the activity's
        // default RESULT_CANCELED.
        if (result == null) {
            activity.finish()
            return
        }

        val data = Intent().apply {
            putExtra("EXTRA_EXPORTED_SUCCESS", result)
        }

        activity.setResult(RESULT_OK, data)

        activity.finish()
    }
}
