/*
 * Scales a size to fit inside a container while keeping its aspect ratio: first to the container
 * width, then down to the container height if the result is taller.
 */
package com.fenriro.sdk.core.ext

import android.util.Size

fun Size.calculateFitSize(containerSize: Size): Size {
    // A zero dimension on either side returns 0x0 and avoids dividing by zero.
    if (containerSize.height == 0 || containerSize.width == 0 || this.width == 0 || this.height == 0) {
        return Size(0, 0)
    }
    // Example: 1920x1080 in 1000x1000 divides by 1.92 to 1000x562; 500x1000 in the same box is
    // scaled up to 1000x2000, then down to 500x1000.
    val (width, height) = if (this.width >= containerSize.width) {
        val ratioWidth = this.width.toFloat() / containerSize.width
        val refHeight = this.height / ratioWidth
        if (refHeight >= containerSize.height)
            containerSize.width / (refHeight / containerSize.height) to (refHeight / (refHeight / containerSize.height))
        else
            containerSize.width to refHeight
    } else {
        val ratioWidth = containerSize.width.toFloat() / this.width
        val refHeight = this.height * ratioWidth
        if (refHeight >= containerSize.height)
            containerSize.width / (refHeight / containerSize.height) to (refHeight / (refHeight / containerSize.height))
        else
            containerSize.width to refHeight
    }
    return Size(width.toInt(), height.toInt())
}
