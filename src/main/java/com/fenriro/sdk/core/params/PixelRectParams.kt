package com.fenriro.sdk.core.params

/** A rectangle of an image in pixels: its left-top corner and size. */
data class PixelRectParams(val x: Int, val y: Int, val width: Int, val height: Int)
