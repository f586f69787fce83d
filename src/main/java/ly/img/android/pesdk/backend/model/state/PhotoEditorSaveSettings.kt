package ly.img.android.pesdk.backend.model.state

import android.os.Parcel
import android.os.Parcelable

import ly.img.android.pesdk.annotations.BrivatixEvents
import ly.img.android.pesdk.backend.exif.modes.ExifMode
import ly.img.android.pesdk.backend.exif.modes.ExifModeCopyAll
import ly.img.android.pesdk.backend.model.constant.ImageExportFormat
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.backend.model.state.manager.BrivatixSettings

/**
 * State for the editor save operation.
 */
open class PhotoEditorSaveSettings : SaveSettings {
    /**
     * Defines how to handle the EXIF data of the exported image.
     */
    var exifMode: ExifMode by BrivatixSettings.ValueImp(
        ExifModeCopyAll() as ExifMode,
        ExifMode::class.java,
        RevertStrategy.NONE,
        true,
        emptyArray<String>(),
        null, null, null, null, null
    )

    /**
     * jpegQuality for the jpeg image export. Value will not be used for other Exports.
     * Valid value from 0 - 100
     */
    var jpegQuality: Int by BrivatixSettings.ValueImp(
        80,
        Int::class.javaObjectType,
        RevertStrategy.NONE,
        true,
        arrayOf(Event.JPEG_QUALITY),
        null, null, null, null, null
    )

    /**
     * Sets the image export format.
     *
     * @param imageExportFormat the format to export.
     */
    fun setExportFormat(imageExportFormat: ImageExportFormat) {
        // Forwards the format's exportFormat value to the inherited setter, so both overloads
        // store the same thing.
        exportFormat = imageExportFormat.exportFormat
    }

    /**
     * Copy Constructor
     *
     * @param source - The Source to copy a instance
     */
    @JvmOverloads
    constructor(source: Parcel? = null) : super(source)

    /**
     * Overridden only to make clone public; it returns whatever the superclass copy produces.
     */
    @Suppress("RedundantOverride")
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * Event ids.
     */
    @BrivatixEvents
    object Event {
        private const val CLASS = "EditorSaveState"
        /**
         * JPEG quality has changed
         */
        const val JPEG_QUALITY = "AbstractSaveSettings.JPEG_QUALITY"

        /**
         * Output URI
         */
        const val OUTPUT_URI = "AbstractSaveSettings.OUTPUT_URI"

        /**
         * Save/Export operation started.
         */
        const val EXPORT_START = "$CLASS.EXPORT_START"

        /**
         * Save/Export operation is done.
         */
        const val EXPORT_DONE = "$CLASS.EXPORT_DONE"

        // Prefixes only EXPORT_START and EXPORT_DONE, giving "EditorSaveState.EXPORT_DONE";
        // JPEG_QUALITY and OUTPUT_URI carry the literal "AbstractSaveSettings." prefix instead.
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoEditorSaveSettings> = object : Parcelable.Creator<PhotoEditorSaveSettings> {
            override fun createFromParcel(source: Parcel): PhotoEditorSaveSettings = PhotoEditorSaveSettings(source)

            // Slots start null; the framework fills them.
            override fun newArray(size: Int): Array<PhotoEditorSaveSettings?> = arrayOfNulls(size)
        }
    }


}
