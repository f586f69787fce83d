package com.fenriro.sdk.ve.effects.watermark

import android.graphics.Bitmap

/**
 * Supplies the watermark image; null means no watermark.
 */
interface WatermarkProvider {
    fun getWatermarkBitmap(): Bitmap?
}
