package com.fenriro.sdk.export.data

/** Cleans up what the editing session kept once its video is exported. */
interface ExportSessionHelper {
    fun cleanSessionData()
}

/** Keeps the session's data. */
class EmptyExportSessionHelper : ExportSessionHelper {
    override fun cleanSessionData() {
    }
}
