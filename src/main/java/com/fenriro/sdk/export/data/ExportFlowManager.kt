package com.fenriro.sdk.export.data

import androidx.lifecycle.LiveData

/**
 * resultData redelivers the latest ExportResult to new observers. setInactive clears a finished
 * result so it is not delivered again.
 */
interface ExportFlowManager {

    /**
     * These file names are constant, so consumers can find the preview and meta files by name.
     */
    companion object {
        /**
         * Name of file for preview saving
         */
        const val EXPORT_PREVIEW_FILE_NAME = "exported_preview.png"

        /**
         * Name of file for meta saving
         */
        const val EXPORT_META_FILE_NAME = "exported_meta.txt"
    }

    /**
     * Info about current exporting state
     */
    val resultData: LiveData<ExportResult>

    /**
     * Info about provide export in background
     */
    val provideExportInBackground: Boolean

    /**
     * Start exporting video
     */
    fun startExport(exportTaskParams: ExportTaskParams)

    /**
     * Set status as inactive to clean finished single event
     */
    fun setInactive()

    /**
     * Stops video exporting
     */
    fun stopExport(reason: ExportStopReason)
}
