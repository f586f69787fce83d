/*
 * Wraps the provider's bitmap in a drawable with the chosen alignment, or returns null when the
 * provider has no bitmap.
 */
package com.fenriro.sdk.ve.effects.watermark

class BitmapWatermarkBuilder(private val watermarkProvider: WatermarkProvider) : WatermarkBuilder {
    override fun buildWatermarkObject(alignment: WatermarkAlignment): WatermarkObjectDrawable? {
        val watermark = watermarkProvider.getWatermarkBitmap()
        return watermark?.let {
            WatermarkObjectDrawable(it, alignment)
        }
    }
}
