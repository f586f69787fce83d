package org.daldazo.vision.fenriro

/** The video-creation session that the plugin started. */
object ExportSession {
    /** The video-creation screen has returned: the plugin holds no video activity any more. */
    fun onExportFinished() {
        VisionFenriroPlugin.instance?.videoActivity = null
    }
}
