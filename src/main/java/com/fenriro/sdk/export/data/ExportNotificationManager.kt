package com.fenriro.sdk.export.data

/**
 * [ExportNotificationManager] - Manager to show export notification
 */
interface ExportNotificationManager {
    /**
     * Show notification about export started
     */
    fun showExportStartedNotification()

    /**
     * Show notification about error
     */
    fun showFailedExportExportNotification()

    /**
     * Show notification with successful export result
     */
    fun showSuccessfulExportNotification(result: ExportResult.Success)
}
