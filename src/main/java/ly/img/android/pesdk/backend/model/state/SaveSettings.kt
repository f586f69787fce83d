package ly.img.android.pesdk.backend.model.state

import android.net.Uri
import android.os.Parcel
import ly.img.android.pesdk.backend.model.constant.ExportFormat
import ly.img.android.pesdk.backend.model.constant.OutputType
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/** Where and in which format the editor exports. */
abstract class SaveSettings(parcel: Parcel? = null) : BrivatixSettings(parcel) {

    var exportFormat: ExportFormat by ValueImp(ExportFormat.AUTO, ExportFormat::class.java, RevertStrategy.NONE, true)

    var outputType: OutputType by ValueImp(OutputType.TEMP, OutputType::class.java, RevertStrategy.NONE, true)
        private set

    var outputUri: Uri? by ValueImp<Uri?>(null, Uri::class.java, RevertStrategy.NONE, true, "AbstractSaveSettings.OUTPUT_URI")
        private set

    /** Exports to a file the editor makes in the app's cache. */
    fun setOutputToTemp() {
        outputType = OutputType.TEMP
        outputUri = null
    }

    /** Exports to the uri. */
    fun setOutputToUri(uri: Uri?) {
        outputType = OutputType.USER_URI
        outputUri = uri
    }

    override fun hasNonDefaults(): Boolean = false
}
