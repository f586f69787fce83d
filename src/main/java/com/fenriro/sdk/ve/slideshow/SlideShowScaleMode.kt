package com.fenriro.sdk.ve.slideshow

/**
 * How slides are fitted to the video size: whole inside with bars, balanced, or filling it.
 */
enum class SlideShowScaleMode {
    SCALE_INSIDE,
    SCALE_BALANCED,
    SCALE_OUTSIDE
}
