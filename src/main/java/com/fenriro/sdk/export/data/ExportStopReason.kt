package com.fenriro.sdk.export.data

/**
 * Why an export was stopped.
 */
enum class ExportStopReason {
    CANCEL
}
