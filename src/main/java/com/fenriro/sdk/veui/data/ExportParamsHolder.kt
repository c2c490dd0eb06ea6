package com.fenriro.sdk.veui.data

import com.fenriro.sdk.export.data.ExportTaskParams

/**
 * Simple class used for storing export task params
 */
class ExportParamsHolder {
    /**
     * Stays null until params are stored, so readers must handle null.
     */
    var exportTaskParams: ExportTaskParams? = null
}
