/*
 * Declares the entry points for running an export, stopping it and producing a preview, with each
 * asynchronous result returned as a Deferred.
 */
package com.fenriro.sdk.export.internal

import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportResultData
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedPreview
import kotlinx.coroutines.Deferred

interface ExportDataProvider {
    fun requestExportAsync(
        params: ExportTaskParams,
        progressListener: ExportProgressListener
    ): Deferred<List<ExportResultData>>

    /**
     * Only issues a stop request and returns no result.
     */
    fun requestStopExport()

    /**
     * The outcome is wrapped in a Result, so callers check for success or failure after awaiting
     * it.
     */
    fun requestPreviewAsync(params: ExportTaskParams): Deferred<Result<ExportedPreview>>
}
