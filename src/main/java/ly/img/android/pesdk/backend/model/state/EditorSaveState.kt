package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import java.io.File
import ly.img.android.BRIVATIX
import ly.img.android.BRIVATIXProduct
import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.state.manager.BrivatixState
import ly.img.android.pesdk.backend.operator.rox.saver.AbstractRoxSaver

/** The state of an export: whether one runs, its saver, its format and the file it writes. */
open class EditorSaveState : BrivatixState() {

    @Volatile
    var isInExportMode = false
        private set

    /** The saver of the running export. */
    @Volatile
    var currentSaver: AbstractRoxSaver? = null

    /** The uri the running export writes; a temporary file unless the save settings name one. */
    var outputUri: Uri? = null
        private set

    /** Starts an export: the render chain's save operation takes it from here. */
    fun startExport() {
        val saveSettings = getStateModel(SaveSettings::class.java)
        outputUri = if (saveSettings.outputType == OutputType.TEMP || saveSettings.outputUri == null) {
            val extension = if (determineExportFormat() == ExportFormat.IMAGE_JPEG) "jpg" else if (determineExportFormat() == ExportFormat.VIDEO_MP4) "mp4" else "png"
            Uri.fromFile(File.createTempFile("brivatix_export_", ".$extension", BRIVATIX.getAppContext().cacheDir))
        } else {
            saveSettings.outputUri
        }
        isInExportMode = true
        dispatchEvent(Event.EXPORT_START)
    }

    /** The format of the export: the save settings' format, or for AUTO PNG when the result has transparency, else JPEG; MP4 for video. */
    fun determineExportFormat(): ExportFormat {
        val format = getStateModel(SaveSettings::class.java).exportFormat
        if (format != ExportFormat.AUTO) return format
        if (product == BRIVATIXProduct.VESDK) return ExportFormat.VIDEO_MP4
        return if (getStateModel(EditorShowState::class.java).outputWithTransparency()) ExportFormat.IMAGE_PNG else ExportFormat.IMAGE_JPEG
    }

    fun notifyExportDone() {
        isInExportMode = false
        dispatchEvent(Event.EXPORT_DONE)
    }

    @BrivatixEvents
    object Event {
        private const val CLASS = "EditorSaveState"
        const val EXPORT_START = "$CLASS.EXPORT_START"
        const val EXPORT_START_IN_BACKGROUND = "$CLASS.EXPORT_START_IN_BACKGROUND"
        const val EXPORT_DONE = "$CLASS.EXPORT_DONE"
    }
}
