package ly.img.android.pesdk.backend.frame

/** Which frame sides own the corners: the horizontal (top, bottom) or the vertical (left, right) ones. */
enum class FrameLayoutMode {
    HorizontalInside,
    VerticalInside,
}
