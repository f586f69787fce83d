/*
 * Holds an object effect's position, size, scale and rotation, and places effects on a video.
 * recalculateEffectCoordinates refits an existing effect when its bounding area changes.
 * getCenterEffectCoordinatesParams builds starting coordinates, centering along any unspecified
 * axis within an 80% working width shifted right by a 10% margin.
 */
package com.fenriro.sdk.veui.domain

import android.util.Size
import android.os.Parcelable
import androidx.annotation.Keep
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class ObjectEffectCoordinatesParams(
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val scale: Float = 0f,
    val rotation: Float = 0f,
) : Parcelable {

    companion object {
        /**
         * When x or y equals this value, getCenterEffectCoordinatesParams centers the effect along
         * that axis.
         */
        const val UNSPECIFIED_COORDINATE = -1f
        const val SCALE_FACTOR_MIN = 0.2f
        const val SCALE_FACTOR_MAX = 10f
        const val SCALE_FACTOR_WIDTH = 0.8f
        const val SCALE_FACTOR_WIDTH_INDENT = 0.1f
        const val SCALE_FACTOR_DEFAULT = 1f
        const val ROTATION_DEFAULT = 0f
        const val SCALE_FACTOR_TEXT_MIN = 0.05f
        const val SCALE_FACTOR_TEXT_MAX = 4f

        // Scales the effect by the width ratio and centers it inside the new coordinates
        fun recalculateEffectCoordinates(
            effect: ObjectEffect,
            previousCoordinatesParams: ObjectEffectCoordinatesParams,
            newCoordinatesParams: ObjectEffectCoordinatesParams,
        ): ObjectEffectCoordinatesParams {
            // Only width sets the ratio, so the aspect ratio is kept. For example, previous width
            // 200 and new width 100 turn a 50x40 effect into 25x20, and x becomes newX + (100 -
            // 25) / 2.
            val widthRatio = newCoordinatesParams.width / previousCoordinatesParams.width
            val newWidth = effect.coordinatesParams.width * widthRatio
            val newHeight = effect.coordinatesParams.height * widthRatio
            return newCoordinatesParams.copy(
                x = newCoordinatesParams.x + (newCoordinatesParams.width - newWidth) / 2,
                y = newCoordinatesParams.y + (newCoordinatesParams.height - newHeight) / 2,
                width = newWidth,
                height = newHeight
            )
        }
    }
}

fun getCenterEffectCoordinatesParams(
    x: Float = ObjectEffectCoordinatesParams.UNSPECIFIED_COORDINATE,
    y: Float = ObjectEffectCoordinatesParams.UNSPECIFIED_COORDINATE,
    effectWidth: Int,
    effectHeight: Int,
    videoSize: Size,
    scale: Float = ObjectEffectCoordinatesParams.SCALE_FACTOR_DEFAULT,
    rotation: Float = ObjectEffectCoordinatesParams.ROTATION_DEFAULT
): ObjectEffectCoordinatesParams {
    // For example, video width 1000 gives a working width of 800. A 300-wide effect then starts at
    // (800 - 300) / 2 = 250, and the returned x is 250 + 100 = 350.
    val videoWidth = (videoSize.width * ObjectEffectCoordinatesParams.SCALE_FACTOR_WIDTH)
    val effectStartX = if (x == ObjectEffectCoordinatesParams.UNSPECIFIED_COORDINATE) ((videoWidth - effectWidth) / 2) else x
    // A negative start means the effect is wider than the working width. Scale is then refit: an
    // effect 1000 wide with scale 1 against 800 gives autoScale 0.8.
    val autoScale = if (effectStartX < 0 && effectWidth != 0 && scale != 0F) (videoWidth / (effectWidth * scale)) else 1F
    val effectStartY = if (y == ObjectEffectCoordinatesParams.UNSPECIFIED_COORDINATE) ((videoSize.height.toFloat() - effectHeight) / 2) else y
    return ObjectEffectCoordinatesParams(
        effectStartX + videoSize.width * ObjectEffectCoordinatesParams.SCALE_FACTOR_WIDTH_INDENT,
        effectStartY,
        effectWidth.toFloat(),
        effectHeight.toFloat(),
        scale * autoScale,
        rotation
    )
}
