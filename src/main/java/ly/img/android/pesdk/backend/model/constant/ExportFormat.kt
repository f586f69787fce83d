package ly.img.android.pesdk.backend.model.constant

/** The file format of an export; AUTO lets the editor choose from the source. */
enum class ExportFormat {
    AUTO,
    IMAGE_JPEG,
    IMAGE_PNG,
    VIDEO_MP4,
}
