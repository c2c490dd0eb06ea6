/*
 * Posts export status notifications on one channel, all under the same notification id, so each
 * new state replaces the previous one on screen. The constructor registers the channel before any
 * show method runs. Each show method then starts from a shared builder carrying the icon, text and
 * progress category. The started notification shows an indeterminate bar, failure removes the bar,
 * and success adds a tap action that opens an activity carrying the result.
 */
package com.fenriro.sdk.export.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.fenriro.sdk.export.R

internal class DefaultExportNotificationManger(
        private val context: Context,
        private val notificationManager: NotificationManager
) : ExportNotificationManager {

    /**
     * Notification channels exist only from API 26 (O); on older versions notifications are posted
     * without registering one.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    NotificationChannel(
                            CHANNEL_ID,
                            CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_DEFAULT
                    )
            )
        }
    }

    private fun createBaseNotification(notificationContentText: String) =
            NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_export_notification)
                    .setContentText(notificationContentText)
                    .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                    .setShowWhen(false)

    override fun showExportStartedNotification() {
        val notification = createBaseNotification(context.getString(R.string.export_notification_started))
                .setProgress(PROGRESS_MAX, PROGRESS_INIT, true)
                .build()

        notificationManager.notify(
                EXPORT_ID_NOTIFICATION,
                notification
        )
    }

    override fun showFailedExportExportNotification() {
        val notification = createBaseNotification(context.getString(R.string.export_notification_fail))
                .setProgress(PROGRESS_INIT, PROGRESS_INIT, false)
                .build()

        notificationManager.notify(
                EXPORT_ID_NOTIFICATION,
                notification
        )
    }

    override fun showSuccessfulExportNotification(result: ExportResult.Success) {
        // Implicit intent whose action is a string resource formatted with this package name; the
        // activity declaring that action receives it.
        val intent = Intent(context.getString(R.string.export_action_name, context.packageName))
        // The receiving activity must read the result under this exact key.
        intent.putExtra("EXTRA_EXPORTED_SUCCESS", result)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pendingIntent =
                PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notification = createBaseNotification(context.getString(R.string.export_notification_success))
                .setProgress(PROGRESS_INIT, PROGRESS_INIT, false)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()

        notificationManager.notify(
                EXPORT_ID_NOTIFICATION,
                notification
        )
    }

    companion object {
        private const val CHANNEL_ID = "ExportService"
        private const val CHANNEL_NAME = "ExportServiceChannelId"
        private const val EXPORT_ID_NOTIFICATION = 1
        private const val PROGRESS_MAX = 100
        private const val PROGRESS_INIT = 0
    }
}
