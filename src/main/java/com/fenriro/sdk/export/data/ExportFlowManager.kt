/*
 * Sets out how an export is started, stopped or made inactive, with results observed through
 * LiveData, and fixes the metadata and preview file names.
 */
package com.fenriro.sdk.export.data

import androidx.lifecycle.LiveData

interface ExportFlowManager {
    companion object {
        const val EXPORT_META_FILE_NAME = "exported_meta.txt"
        const val EXPORT_PREVIEW_FILE_NAME = "exported_preview.png"
    }

    val resultData: LiveData<ExportResult>

    /**
     * Whether export is provided in background
     */
    val provideExportInBackground: Boolean
    fun startExport(taskParams: ExportTaskParams)
    fun setInactive()
    fun stopExport(stopReason: ExportStopReason)
}
