package ui

import android.graphics.drawable.Drawable

/**
 * One handle of the range bar: index 0 is the start, 1 the end. [position] is in pixels from the
 * bar's left edge, [value] the same place as a percentage of the video.
 */
class Thumb(val index: Int, val drawable: Drawable) {
    val width: Int = drawable.intrinsicWidth
    var position = 0f
    var value = 0f
}
