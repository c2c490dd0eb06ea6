/*
 * Passes an already built video creation Intent to the Activity Result API and turns the returned
 * result code and extras into an ExportResult.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.fenriro.sdk.export.data.ExportResult

import androidx.activity.result.contract.ActivityResultContract

/**
 * Contract that passes the given video creation [Intent] through
 * and receives the export result.
 */
class VideoExportResultContract : ActivityResultContract<Intent?, ExportResult?>() {

    override fun createIntent(context: Context, input: Intent?): Intent {
        // A null input throws IllegalStateException, because there is no Intent to launch.
        return input ?: error("Can not create Intent for video creation")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): ExportResult? {
        return when (resultCode) {
            // Only RESULT_OK reads the success extra, and a missing or non-Success extra gives
            // null; any other code, including cancel, maps to Inactive.
            Activity.RESULT_OK -> {
                (intent?.getParcelableExtra("EXTRA_EXPORTED_SUCCESS") as? ExportResult.Success)
            }

            else -> ExportResult.Inactive
        }
    }
}
