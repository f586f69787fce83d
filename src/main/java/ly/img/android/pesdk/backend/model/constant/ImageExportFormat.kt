package ly.img.android.pesdk.backend.model.constant

/** The export formats of the photo editor. */
enum class ImageExportFormat(val exportFormat: ExportFormat) {
    AUTO(ExportFormat.AUTO),
    JPEG(ExportFormat.IMAGE_JPEG),
    PNG(ExportFormat.IMAGE_PNG),
}
