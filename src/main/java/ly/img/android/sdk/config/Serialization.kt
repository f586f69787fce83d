package ly.img.android.sdk.config

/**
 * Defines the serialization options for the currently edited state.
 */
class Serialization {
    /**
     * Enable serialization.
     */
    var enabled: Boolean? = null

    /**
     * If true, the selected source image will be embedded in the serialized state.
     */
    var embedSourceImage: Boolean? = null

    /**
     * If set, the serialized state will be saved to this filename.
     */
    var filename: String? = null

    /**
     * Defines how the serialized state is exported.
     */
    var exportType: SerializationExportType = SerializationExportType.FILE_URL
}
