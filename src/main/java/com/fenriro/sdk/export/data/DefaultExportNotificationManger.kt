/*
 * Shows export status in the system notification shade on a channel that is created when the
 * manager is constructed. Started, failed and successful states share one notification id, so each
 * new notification replaces the one before it. Only the success notification can be tapped: it
 * opens an activity with the exported result attached.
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

class DefaultExportNotificationManger(
    private val context: Context,
    private val notificationManager: NotificationManager
) : ExportNotificationManager {

    companion object {
        private const val PROGRESS_MAX = 100
        private const val PROGRESS_INIT = 0
        private const val EXPORT_ID_NOTIFICATION = 1
        private const val CHANNEL_ID = "ExportService"
        private const val CHANNEL_NAME = "ExportServiceChannelId"
    }

    /**
     * On API 26 and above, notifications need a channel, so it is created here before any notify
     * call can post to CHANNEL_ID. Older versions ignore channels.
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

    private fun createBaseNotification(content: String): NotificationCompat.Builder {

        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_export_notification)
            .setContentTitle(content)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setShowWhen(false)

    }

    override fun showExportStartedNotification() {
        val content = context.getString(R.string.export_notification_started)

        // Passing true for indeterminate shows an animated bar with no percentage, so PROGRESS_MAX
        // and PROGRESS_INIT only fill the required arguments here.
        val notification = createBaseNotification(content)
            .setProgress(PROGRESS_MAX, PROGRESS_INIT, true)
            .build()

        notificationManager.notify(EXPORT_ID_NOTIFICATION, notification)
    }

    override fun showFailedExportExportNotification() {
        val content = context.getString(R.string.export_notification_fail)

        // A max of 0 with determinate progress removes the progress bar left over from the started
        // notification.
        val notification = createBaseNotification(content).setProgress(PROGRESS_INIT, PROGRESS_INIT, false).build()

        notificationManager.notify(EXPORT_ID_NOTIFICATION, notification)
    }

    override fun showSuccessfulExportNotification(result: ExportResult.Success) {
        // The intent action is a formatted string resource filled in with the package name. The
        // flags are needed to start an activity from a non-activity context, and they clear any
        // existing task.
        val intent = Intent(context.getString(R.string.export_action_name, context.packageName))
            .putExtra("EXTRA_EXPORTED_SUCCESS", result)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // With FLAG_UPDATE_CURRENT, an existing pending intent with the same request code 2 gets
        // the new extras, so a tap delivers the latest result.
        val contentPendingIntent = PendingIntent.getActivity(
            context,
            2,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val content = context.getString(R.string.export_notification_success)

        val notification = createBaseNotification(content).setProgress(PROGRESS_INIT, PROGRESS_INIT, false)
            .setContentIntent(contentPendingIntent)
            .setAutoCancel(true).build()

        notificationManager.notify(EXPORT_ID_NOTIFICATION, notification)
    }
}
