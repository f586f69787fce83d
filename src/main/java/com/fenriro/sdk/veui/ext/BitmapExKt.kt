/*
 * Draws circle or square blur masks into alpha-only bitmaps and scales oversized bitmaps down.
 * createBlurMaskBitmap allocates an ALPHA_8 bitmap and passes it to drawBlurMask, which can also
 * redraw into an existing bitmap.
 */
package com.fenriro.sdk.veui.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect.ShapeType
import kotlin.math.min

fun createBlurMaskBitmap(
    width: Int,
    height: Int,
    coordinates: ObjectEffectCoordinatesParams,
    type: ShapeType,
): Bitmap {
    val maskBitmap = Bitmap.createBitmap(
        width,
        height,
        Bitmap.Config.ALPHA_8
    )
    drawBlurMask(maskBitmap, coordinates, type)
    return maskBitmap
}

fun drawBlurMask(
    maskBitmap: Bitmap,
    coordinates: ObjectEffectCoordinatesParams,
    type: ShapeType
) {
    val maskPaint = Paint().apply {
        color = Color.WHITE
    }
    Canvas(maskBitmap).apply {
        // Clearing lets a reused bitmap drop its old shape; the white paint gives full alpha
        // inside the shape and none elsewhere.
        drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        when (type) {
            is ShapeType.Circle -> {
                // The circle fits the shorter side and is centred in the box, e.g. a 100x60 box
                // gives radius 30.
                val radius = min(coordinates.width, coordinates.height) / 2f
                drawCircle(
                    coordinates.x + coordinates.width / 2,
                    coordinates.y + coordinates.height / 2,
                    radius,
                    maskPaint
                )
            }
            is ShapeType.Square -> {
                // The square also uses the shorter side but is anchored at the top-left corner, so
                // a wide box loses its right part.
                val size = min(coordinates.width, coordinates.height)
                val left = coordinates.x
                val top = coordinates.y
                val right = left + size
                val bottom = top + size
                drawRect(RectF(left, top, right, bottom), maskPaint)
            }
        }
    }
}

private const val MAX_BITMAP_SIZE = 4096

fun Bitmap.scaleToMaxSize(): Bitmap {
    return if (width > MAX_BITMAP_SIZE || height > MAX_BITMAP_SIZE) {
        // The smaller ratio keeps the aspect ratio, e.g. 8192x2048 gives 0.5 and becomes
        // 4096x1024; bitmaps within the limit are returned as the same instance.
        val scalingRatio = min(MAX_BITMAP_SIZE / width.toFloat(), MAX_BITMAP_SIZE / height.toFloat())
        val matrix = Matrix()
        matrix.postScale(scalingRatio, scalingRatio)
        Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    } else {
        this
    }
}
