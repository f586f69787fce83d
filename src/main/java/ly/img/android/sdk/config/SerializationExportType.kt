package ly.img.android.sdk.config

/** How a serialization of the editor settings is handed back: as a file url or as an object. */
enum class SerializationExportType {
    FILE_URL,
    OBJECT,
}
