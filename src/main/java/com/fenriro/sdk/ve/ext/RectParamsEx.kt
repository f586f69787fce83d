/*
 * Maps a rectangle through a scale and then a rotation about its own centre and stores the four
 * transformed corners via set.
 */
package com.fenriro.sdk.ve.ext

import android.graphics.Matrix

import com.fenriro.sdk.core.effects.RectParams

fun RectParams.setCoordinates(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    scale: Float,
    rotation: Float,
    transformationMatrix: Matrix = Matrix()
) {
    // Corners go top-left, top-right, bottom-left, bottom-right, and set receives them in that
    // order.
    val coords = FloatArray(8)
    coords[0] = x
    coords[1] = y

    coords[2] = x + width
    coords[3] = y

    coords[4] = x
    coords[5] = y + height

    coords[6] = x + width
    coords[7] = y + height

    // Reset clears any transform on a passed-in matrix; e.g. x=0, width=10, scale 2 gives corners
    // at -5 and 15.
    transformationMatrix.reset()
    val centerX = x + width / 2f
    val centerY = y + height / 2f
    transformationMatrix.postScale(scale, scale, centerX, centerY)
    transformationMatrix.postRotate(rotation, centerX, centerY)
    transformationMatrix.mapPoints(coords)

    set(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5], coords[6], coords[7])
}
