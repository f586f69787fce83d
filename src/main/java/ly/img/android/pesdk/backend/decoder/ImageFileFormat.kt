package ly.img.android.pesdk.backend.decoder

/** The file format of an image source, from the mime type its decoder reports. */
enum class ImageFileFormat {
    JPEG,
    PNG,
    WEBP,
    GIF,
    HEIF,
    UNSUPPORTED;

    companion object {
        @JvmStatic
        fun fromMimeType(mimeType: String?): ImageFileFormat = when (mimeType?.lowercase()) {
            "image/jpeg", "image/jpg" -> JPEG
            "image/png" -> PNG
            "image/webp" -> WEBP
            "image/gif" -> GIF
            "image/heif", "image/heic" -> HEIF
            else -> UNSUPPORTED
        }
    }
}
