package com.fenriro.sdk.ve.effects.watermark

import android.util.Size

import com.fenriro.sdk.core.effects.RectParams

/**
 * Placement of a watermark at a corner or the center. Margins are pixel offsets from the named
 * edges and default to 0.
 */
sealed class WatermarkAlignment {
    class TopLeft(
        val marginTopPx: Float = 0f,
        val marginLeftPx: Float = 0f
    ) : WatermarkAlignment()

    class TopRight(
        val marginTopPx: Float = 0f,
        val marginRightPx: Float = 0f
    ) : WatermarkAlignment()

    class BottomLeft(
        val marginBottomPx: Float = 0f,
        val marginLeftPx: Float = 0f
    ) : WatermarkAlignment()

    class BottomRight(
        val marginBottomPx: Float = 0f,
        val marginRightPx: Float = 0f
    ) : WatermarkAlignment()

    /**
     * Takes no margins and leaves equal space on opposite sides.
     */
    object Center : WatermarkAlignment()

    /**
     * Returns the four corners in pixels, with y growing down from the top edge, so the top
     * corners have the smaller y. Sizes are not checked: a watermark larger than the screen gives
     * negative coordinates.
     */
    fun rectParams(screenSize: Size, waterSize: Size): RectParams {
        return when (this) {
            is TopLeft -> {
                RectParams(
                    leftTopX = this.marginLeftPx,
                    leftTopY = this.marginTopPx,
                    rightTopX = this.marginLeftPx + waterSize.width,
                    rightTopY = this.marginTopPx,
                    leftBottomX = this.marginLeftPx,
                    leftBottomY = this.marginTopPx + waterSize.height,
                    rightBottomX = this.marginLeftPx + waterSize.width,
                    rightBottomY = this.marginTopPx + waterSize.height
                )
            }

            is TopRight -> {
                // The right edge sits marginRightPx left of the screen edge. Example: a 270 px
                // watermark on a 1080 px screen with a 20 px margin spans x 790..1060.
                RectParams(
                    leftTopX = (screenSize.width - waterSize.width) - this.marginRightPx,
                    leftTopY = this.marginTopPx,
                    rightTopX = screenSize.width - this.marginRightPx,
                    rightTopY = this.marginTopPx,
                    leftBottomX = (screenSize.width - waterSize.width) - this.marginRightPx,
                    leftBottomY = this.marginTopPx + waterSize.height,
                    rightBottomX = screenSize.width - this.marginRightPx,
                    rightBottomY = this.marginTopPx + waterSize.height
                )
            }

            is BottomLeft -> {
                // Example: a 100 px high watermark on a 1920 px screen with a 30 px margin spans y
                // 1790..1890.
                RectParams(
                    leftTopX = this.marginLeftPx,
                    leftTopY = (screenSize.height - waterSize.height) - this.marginBottomPx,
                    rightTopX = this.marginLeftPx + waterSize.width,
                    rightTopY = (screenSize.height - waterSize.height) - this.marginBottomPx,
                    leftBottomX = this.marginLeftPx,
                    leftBottomY = screenSize.height - this.marginBottomPx,
                    rightBottomX = this.marginLeftPx + waterSize.width,
                    rightBottomY = screenSize.height - this.marginBottomPx
                )
            }

            is BottomRight -> {
                // Uses the horizontal placement of TopRight and the vertical placement of
                // BottomLeft.
                RectParams(
                    leftTopX = (screenSize.width - waterSize.width) - this.marginRightPx,
                    leftTopY = (screenSize.height - waterSize.height) - this.marginBottomPx,
                    rightTopX = screenSize.width - this.marginRightPx,
                    rightTopY = (screenSize.height - waterSize.height) - this.marginBottomPx,
                    leftBottomX = (screenSize.width - waterSize.width) - this.marginRightPx,
                    leftBottomY = screenSize.height - this.marginBottomPx,
                    rightBottomX = screenSize.width - this.marginRightPx,
                    rightBottomY = screenSize.height - this.marginBottomPx
                )
            }

            is Center -> {
                // Integer sizes are subtracted first, then halved as floats. Example: 270x100 on
                // 1080x1920 spans x 405..675 and y 910..1010.
                RectParams(
                    leftTopX = (screenSize.width - waterSize.width) / 2f,
                    leftTopY = (screenSize.height - waterSize.height) / 2f,
                    rightTopX = screenSize.width - ((screenSize.width - waterSize.width) / 2f),
                    rightTopY = (screenSize.height - waterSize.height) / 2f,
                    leftBottomX = (screenSize.width - waterSize.width) / 2f,
                    leftBottomY = screenSize.height - ((screenSize.height - waterSize.height) / 2f),
                    rightBottomX = screenSize.width - ((screenSize.width - waterSize.width) / 2f),
                    rightBottomY = screenSize.height - ((screenSize.height - waterSize.height) / 2f)
                )
            }

        }
    }
}
