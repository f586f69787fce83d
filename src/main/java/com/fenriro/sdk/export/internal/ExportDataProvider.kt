package com.fenriro.sdk.export.internal

import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportResultData
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedPreview
import kotlinx.coroutines.Deferred as v0_2

/**
 * Export and preview requests run asynchronously and return their results wrapped in v0_2.
 */
interface ExportDataProvider {
    /**
     * Starts export process and return result data
     */
    fun requestExportAsync(
        params: ExportTaskParams,
        progressListener: ExportProgressListener
    ): v0_2<List<ExportResultData>>

    /**
     * Generate preview frame as result data
     */
    fun requestPreviewAsync(params: ExportTaskParams): v0_2<Result<ExportedPreview>>

    /**
     * Asks the export started by requestExportAsync to stop.
     */
    fun requestStopExport()
}
