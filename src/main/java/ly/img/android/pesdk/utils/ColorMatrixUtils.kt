package ly.img.android.pesdk.utils

import android.graphics.ColorMatrix

/** Colour matrices for adjustments given as -1..1 (0 is unchanged). */
object ColorMatrixUtils {
    /** Saturation: -1 is grey, 0 unchanged, positive more colourful. */
    @JvmStatic
    fun generateSaturationMatrix(saturation: Float): ColorMatrix = ColorMatrix().apply { setSaturation(1f + saturation) }

    /** Contrast around the middle grey: -1 is flat grey, 0 unchanged. */
    @JvmStatic
    fun generateContrastMatrix(contrast: Float): ColorMatrix {
        val scale = 1f + contrast
        val shift = 127.5f * (1f - scale)
        return ColorMatrix(
            floatArrayOf(
                scale, 0f, 0f, 0f, shift,
                0f, scale, 0f, 0f, shift,
                0f, 0f, scale, 0f, shift,
                0f, 0f, 0f, 1f, 0f,
            )
        )
    }
}
