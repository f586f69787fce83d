package com.fenriro.sdk.core.ext

import android.graphics.Rect
import android.view.View

/** The view's bounds in screen coordinates. */
fun View.getLocationRect(): Rect {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}
