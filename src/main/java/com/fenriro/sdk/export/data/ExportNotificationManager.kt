/*
 * Contract for posting export started, failed and succeeded notifications, visible only within
 * this module.
 */
package com.fenriro.sdk.export.data

internal interface ExportNotificationManager {
    fun showExportStartedNotification()

    fun showFailedExportExportNotification()

    fun showSuccessfulExportNotification(result: ExportResult.Success)
}
