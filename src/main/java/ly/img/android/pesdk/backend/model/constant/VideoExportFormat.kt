package ly.img.android.pesdk.backend.model.constant

/** The export formats of the video editor. */
enum class VideoExportFormat(val exportFormat: ExportFormat) {
    AUTO(ExportFormat.AUTO),
    VIDEO_MP4(ExportFormat.VIDEO_MP4),
}
