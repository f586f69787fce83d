package com.fenriro.sdk.veui.data

import com.fenriro.sdk.export.data.ExportTaskParams

/**
 * Holds the export params the editor prepared, until the cover screen or the flow starts the
 * export.
 */
class ExportParamsHolder {
    var exportTaskParams: ExportTaskParams? = null
}
