package ly.img.android.pesdk.backend.model.constant

/** Where a result goes: a temporary file, the gallery, or a uri the app gives. */
enum class OutputType {
    TEMP,
    GALLERY_URI,
    USER_URI,
}
