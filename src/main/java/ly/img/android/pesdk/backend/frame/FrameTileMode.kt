package ly.img.android.pesdk.backend.frame

/** How a side image fills its side: stretched or repeated. */
enum class FrameTileMode {
    Stretch,
    Repeat,
}
