/*
 * Builds the watermark drawable placed by the given alignment, or null.
 */
package com.fenriro.sdk.ve.effects.watermark

interface WatermarkBuilder {
    fun buildWatermarkObject(alignment: WatermarkAlignment): WatermarkObjectDrawable?
}
