/*
 * Places a watermark of a given size inside a screen of a given size. Each alignment fixes the
 * watermark to one corner with pixel margins, or centres it with no margins. rectParams turns the
 * alignment into the watermark's four corner points. Each case passes its eight values as x,y
 * pairs for the top-left, top-right, bottom-left and bottom-right corners, in that order. Margins
 * push the watermark inward from the edges they name.
 */
package com.fenriro.sdk.ve.effects.watermark

import android.util.Size

import com.fenriro.sdk.core.effects.RectParams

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

    object Center : WatermarkAlignment()

    /**
     * Screen and watermark sizes are integer pixels, and the result is in float pixels. Nothing
     * clamps the result, so a watermark larger than the screen, or large margins, give coordinates
     * outside the screen.
     */
    fun rectParams(screenSize: Size, waterSize: Size): RectParams {
        return when (this) {
            is TopLeft -> {
                RectParams(
                    this.marginLeftPx,
                    this.marginTopPx,
                    this.marginLeftPx + waterSize.width,
                    this.marginTopPx,
                    this.marginLeftPx,
                    this.marginTopPx + waterSize.height,
                    this.marginLeftPx + waterSize.width,
                    this.marginTopPx + waterSize.height
                )
            }

            is TopRight -> {
                // For example, a 1920x1080 screen, a 480x120 watermark, marginTop 20 and
                // marginRight 30 give left x 1410, right x 1890, top y 20 and bottom y 140.
                RectParams(
                    (screenSize.width - waterSize.width) - this.marginRightPx,
                    this.marginTopPx,
                    screenSize.width - this.marginRightPx,
                    this.marginTopPx,
                    (screenSize.width - waterSize.width) - this.marginRightPx,
                    this.marginTopPx + waterSize.height,
                    screenSize.width - this.marginRightPx,
                    this.marginTopPx + waterSize.height
                )
            }

            is BottomLeft -> {
                // The top edge is measured up from the screen bottom: the bottom margin plus the
                // watermark height.
                RectParams(
                    this.marginLeftPx,
                    (screenSize.height - waterSize.height) - this.marginBottomPx,
                    this.marginLeftPx + waterSize.width,
                    (screenSize.height - waterSize.height) - this.marginBottomPx,
                    this.marginLeftPx,
                    screenSize.height - this.marginBottomPx,
                    this.marginLeftPx + waterSize.width,
                    screenSize.height - this.marginBottomPx
                )
            }

            is BottomRight -> {
                RectParams(
                    (screenSize.width - waterSize.width) - this.marginRightPx,
                    (screenSize.height - waterSize.height) - this.marginBottomPx,
                    screenSize.width - this.marginRightPx,
                    (screenSize.height - waterSize.height) - this.marginBottomPx,
                    (screenSize.width - waterSize.width) - this.marginRightPx,
                    screenSize.height - this.marginBottomPx,
                    screenSize.width - this.marginRightPx,
                    screenSize.height - this.marginBottomPx
                )
            }

            is Center -> {
                // The integer difference is divided by 2f, so an odd difference gives half-pixel
                // edges. For example, a 1920x1080 screen and a 480x120 watermark span x 720 to
                // 1200 and y 480 to 600.
                RectParams(
                    (screenSize.width - waterSize.width) / 2f,
                    (screenSize.height - waterSize.height) / 2f,
                    screenSize.width - ((screenSize.width - waterSize.width) / 2f),
                    (screenSize.height - waterSize.height) / 2f,
                    (screenSize.width - waterSize.width) / 2f,
                    screenSize.height - ((screenSize.height - waterSize.height) / 2f),
                    screenSize.width - ((screenSize.width - waterSize.width) / 2f),
                    screenSize.height - ((screenSize.height - waterSize.height) / 2f)
                )
            }

        }
    }
}
