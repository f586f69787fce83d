/*
 * Computes where each of two video sources is drawn, and how it is clipped, for four
 * picture-in-picture editor layouts: split top/bottom, split left/right, floating and react. Each
 * subclass holds mutable layout state that handleAction changes in place. Its composition getter
 * wraps that state in two PiPParamsSource entries, one CAMERA and one EXTRA. Each entry carries a
 * lambda that turns a draw size and an image size into a PiPParamsSourceDrawData holding a pixel
 * clip rect and an optional PathShape. The lambdas read the state when they are invoked, so
 * toggles made after composition was fetched still affect the result.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.shapes.PathShape
import android.util.Size
import androidx.annotation.Px
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.cameraui.domain.PipLayoutSettings
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.pip.params.PiPParamsComposition
import com.fenriro.sdk.core.pip.params.PiPParamsSource
import com.fenriro.sdk.core.pip.params.PiPParamsSourceDrawData
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType

/**
 * Base of the editor layouts. It carries the icon and label resources, and equality is decided by
 * those two ints alone.
 */
sealed class EditorPipLayoutSettings constructor(
    override val iconRes: Int,
    override val stringRes: Int
) : PipLayoutSettings {

    /**
     * Splits the draw area into two halves stacked vertically, with the camera in one half and the
     * extra source in the other. isCameraAlignTop picks the starting half for the camera.
     */
    class TopBottom(
        isCameraAlignTop: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList()
    ) : EditorPipLayoutSettings(R.drawable.ic_pip_layout_top_bottom, R.string.pip_mode_top_bottom) {

        private val allAvailableActions =
            setOf(
                EditorPipLayoutAction.SwitchVertical,
                EditorPipLayoutAction.Original,
                EditorPipLayoutAction.Centered
            )

        /**
         * When false, the camera takes the top half and the extra source the bottom. A
         * SwitchVertical action flips both at once.
         */
        private var isSwitchApplied = !isCameraAlignTop

        /**
         * Decides only how the extra source is scaled. Centered crops it to fill its half, while
         * any other stored action fits it inside the half.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Centered

        // All actions except the currently applied one and the excluded ones
        override val availableActions
            get() = allAvailableActions - appliedRectAction - excludeActions

        /**
         * SwitchVertical toggles the halves, and any other action replaces appliedRectAction. The
         * same instance is returned, so callers that hold the old reference see the change.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchVertical) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }

            return this
        }

        /**
         * The camera is always cropped to fill its half. The extra source gets the opposite
         * alignment flag, so the two never share a half.
         */
        override val composition
            get() = PiPParamsComposition(
                listOf(
                    PiPParamsSource(
                        PiPParamsSourceType.CAMERA,
                        { drawSize, imageSize ->
                            calculateDrawParams(drawSize, imageSize, true, isSwitchApplied)
                        }
                    ),
                    PiPParamsSource(
                        PiPParamsSourceType.EXTRA,
                        { drawSize, imageSize ->
                            calculateDrawParams(
                                drawSize,
                                imageSize,
                                appliedRectAction == EditorPipLayoutAction.Centered,
                                !isSwitchApplied
                            )
                        }
                    )
                )
            )

        /**
         * Builds the rect for one source inside a half-height slot of width drawSize.width. The
         * image is scaled by one side, centered in the slot, and then given a clip path that keeps
         * only the slot-sized window. The result's clipRect may extend past the draw area when the
         * image overflows.
         */
        private fun calculateDrawParams(
            drawSize: Size,
            imageSize: Size,
            centerCrop: Boolean,
            alignBottom: Boolean
        ): PiPParamsSourceDrawData {
            val drawHeight = drawSize.height / 2f
            val drawWidth = drawSize.width.toFloat()

            val resultWidth: Float
            val resultHeight: Float

            // Only the image orientation picks the branch, not its ratio against the slot. A
            // landscape image that is cropped, or a portrait image that is fitted, is scaled to
            // the slot height. Every other case is scaled to the slot width.
            if (imageSize.width >= imageSize.height && centerCrop ||
                imageSize.width < imageSize.height && !centerCrop
            ) {
                // For a 1080x1920 draw area and a 1920x1080 camera frame with cropping, the slot
                // is 1080x960. The result is 960/1080*1920 ≈ 1706.67 wide and 960 high.
                resultWidth = drawHeight / imageSize.height * imageSize.width
                resultHeight = drawHeight
            } else {
                resultHeight = drawWidth / imageSize.width * imageSize.height
                resultWidth = drawWidth
            }

            val sourceDrawRect = RectF(0f, 0f, resultWidth, resultHeight)
            // Centering the example gives an x offset of (1080-1706.67)/2 ≈ -313.33 and a y offset
            // of 0. The alignment term then adds drawHeight multiplied by alignBottom.intValue().
            sourceDrawRect.offset(
                (drawWidth - resultWidth) / 2f,
                (drawHeight - resultHeight) / 2f + alignBottom.intValue() * drawHeight
            )

            val clipRect = Rect()
            // roundOut expands to whole pixels outward. The example's horizontal edges become -314
            // and 1394.
            sourceDrawRect.roundOut(clipRect)

            val clipPath = Path()
            // dx and dy are how far the scaled image overflows the slot on each side, and they are
            // never negative. In the example dx ≈ 313.33 and dy = 0, so the kept window is x
            // 313.33..1393.33 and y 0..960 of the image.
            val dx = (resultWidth - drawWidth).coerceAtLeast(0f) / 2
            val dy = (resultHeight - drawHeight).coerceAtLeast(0f) / 2
            clipPath.addRect(dx, dy, drawWidth + dx, drawHeight + dy, Path.Direction.CW)

            // The path is in the coordinate space of a resultWidth by resultHeight box, which
            // matches the size of the unrounded source rect.
            val clipShape = PathShape(clipPath, resultWidth, resultHeight)

            return PiPParamsSourceDrawData(clipRect, clipShape)
        }
    }

    /**
     * Splits the draw area into two side-by-side halves, with the camera in one and the extra
     * source in the other. isCameraAlignLeft picks the camera's starting side.
     */
    class LeftRight(
        isCameraAlignLeft: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList()
    ) : EditorPipLayoutSettings(
        R.drawable.ic_pip_layout_left_right,
        R.string.pip_mode_left_right
    ) {

        private val allAvailableActions =
            setOf(
                EditorPipLayoutAction.SwitchHorizontal,
                EditorPipLayoutAction.Original,
                EditorPipLayoutAction.Centered
            )

        /**
         * When false, the camera is on the left and the extra source on the right.
         * SwitchHorizontal flips both.
         */
        private var isSwitchApplied = !isCameraAlignLeft

        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Centered

        // All actions except the currently applied one and the excluded ones
        override val availableActions
            get() = allAvailableActions - appliedRectAction - excludeActions

        /**
         * SwitchHorizontal toggles the sides, and any other action is stored as appliedRectAction
         * for the extra source. The instance mutates in place and returns itself.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchHorizontal) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }

            return this
        }

        override val composition
            get() = PiPParamsComposition(
                listOf(
                    PiPParamsSource(
                        PiPParamsSourceType.CAMERA,
                        { drawSize, imageSize ->
                            calculateDrawParams(drawSize, imageSize, true, isSwitchApplied)
                        }
                    ),
                    PiPParamsSource(
                        PiPParamsSourceType.EXTRA,
                        { drawSize, imageSize ->
                            calculateDrawParams(
                                drawSize,
                                imageSize,
                                appliedRectAction == EditorPipLayoutAction.Centered,
                                !isSwitchApplied
                            )
                        }
                    )
                )
            )

        /**
         * Same scale, center and clip scheme as the vertical split. The slot here is half the draw
         * width, but only drawHeightRight tall, and it is centered vertically in the full height.
         */
        private fun calculateDrawParams(
            drawSize: Size,
            imageSize: Size,
            centerCrop: Boolean,
            alignRight: Boolean
        ): PiPParamsSourceDrawData {
            val drawHeight = drawSize.height.toFloat()
            val drawWidth = drawSize.width / 2f

            // Slot height keeps the draw area's own aspect ratio at half its width. A 1080x1920
            // area gives a 540-wide slot that is 960 high.
            val drawHeightRight = drawWidth / drawSize.width * drawSize.height

            val resultWidth: Float
            val resultHeight: Float

            if (imageSize.width >= imageSize.height && centerCrop ||
                imageSize.width < imageSize.height && !centerCrop
            ) {
                // With a 1920x1080 cropped image the result is 960/1080*1920 ≈ 1706.67 by 960. The
                // x offset is (540-1706.67)/2 ≈ -583.33 plus the right-side term, and the y offset
                // is (1920-960)/2 = 480.
                resultWidth = drawHeightRight / imageSize.height * imageSize.width
                resultHeight = drawHeightRight
            } else {
                resultHeight = drawWidth / imageSize.width * imageSize.height
                resultWidth = drawWidth
            }

            val sourceDrawRect = RectF(0f, 0f, resultWidth, resultHeight)
            sourceDrawRect.offset(
                (drawWidth - resultWidth) / 2f + alignRight.intValue() * drawWidth,
                (drawHeight - resultHeight) / 2f
            )

            val clipRect = Rect()
            sourceDrawRect.roundOut(clipRect)

            val clipPath = Path()
            // In the example dx ≈ 583.33 and dy = 0. The kept window is x 583.33..1123.33 by y
            // 0..960 of the image.
            val dx = (resultWidth - drawWidth).coerceAtLeast(0f) / 2f
            val dy = (resultHeight - drawHeightRight).coerceAtLeast(0f) / 2f
            clipPath.addRect(dx, dy, drawWidth + dx, drawHeightRight + dy, Path.Direction.CW)

            val clipShape = PathShape(clipPath, resultWidth, resultHeight)

            return PiPParamsSourceDrawData(clipRect, clipShape)
        }
    }

    /**
     * Floating layout. The camera is a square of half the draw width, centered horizontally near
     * the top or bottom, and the extra video sits next to it, separated by centerOffset. Offsets
     * default to dimension resources in screen pixels and are passed through scaleInSize with
     * physicalScreenSize and the draw size before use.
     */
    class Floating constructor(
        context: Context,
        private val physicalScreenSize: Size,
        isCameraAlignTop: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList(),
        @Px private val topOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_top_offset),
        @Px private val bottomOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_bottom_offset),
        @Px private val centerOffsetPx: Float = context.resources.getDimension(R.dimen.pip_floating_center_offset),
        @Px private val cameraVideoRadiusPx: Float = context.resources.getDimension(R.dimen.pip_floating_camera_radius)
    ) : EditorPipLayoutSettings(R.drawable.ic_pip_layout_floating, R.string.pip_mode_floating) {

        companion object {
            /**
             * Fraction of the draw width used for the camera square's side, and for the gap the
             * extra source leaves for it.
             */
            private const val MAIN_VIDEO_WIDTH_PERCENT = 0.5f
        }

        private val allAvailableActions =
            setOf(
                EditorPipLayoutAction.SwitchVertical,
                EditorPipLayoutAction.Square,
                EditorPipLayoutAction.Round,
            )

        /**
         * When true, the camera square moves to the bottom and the extra video goes above it.
         */
        private var isSwitchApplied = !isCameraAlignTop

        /**
         * Round or Square. It selects the corner radius of the camera clip.
         */
        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Round

        // All actions except the currently applied one and the excluded ones
        override val availableActions
            get() = allAvailableActions - appliedRectAction - excludeActions

        /**
         * SwitchVertical toggles the placement, and every other action replaces appliedRectAction.
         * The instance is changed in place and returned.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            if (action == EditorPipLayoutAction.SwitchVertical) {
                isSwitchApplied = !isSwitchApplied
            } else {
                appliedRectAction = action
            }

            return this
        }

        /**
         * Both sources read isSwitchApplied, and the camera also reads appliedRectAction, when
         * each lambda runs.
         */
        override val composition
            get() = PiPParamsComposition(
                listOf(
                    PiPParamsSource(
                        PiPParamsSourceType.CAMERA,
                        { drawSize, imageSize ->
                            calculateCameraVideoDrawParams(drawSize, imageSize)
                        }
                    ),
                    PiPParamsSource(
                        PiPParamsSourceType.EXTRA,
                        { drawSize, imageSize ->
                            calculatePlaybackVideoDrawParams(drawSize, imageSize)
                        }
                    )
                )
            )

        /**
         * Places the camera frame so that a drawWidth-sided square cut from its middle sits at
         * topOffset, or above bottomOffset when switched. The rest of the frame is clipped away by
         * the returned shape.
         */
        private fun calculateCameraVideoDrawParams(
            drawSize: Size,
            cameraVideoSize: Size
        ): PiPParamsSourceDrawData {
            var topOffset = scaleInSize(physicalScreenSize, PointF(0f, topOffsetPx), drawSize).y
            val bottomOffset = scaleInSize(physicalScreenSize, PointF(0f, bottomOffsetPx), drawSize).y
            var radius = scaleInSize(physicalScreenSize, PointF(cameraVideoRadiusPx, cameraVideoRadiusPx), drawSize).x

            // For a 1080x1920 draw area and a 1080x1920 camera frame, drawWidth is 540 and
            // drawHeight is 540/1080*1920 = 960.
            val drawWidth = MAIN_VIDEO_WIDTH_PERCENT * drawSize.width
            val drawHeight = drawWidth / cameraVideoSize.width * cameraVideoSize.height

            if (isSwitchApplied) {
                // When switched, the square's bottom edge lands bottomOffset above the draw area's
                // bottom edge.
                topOffset = drawSize.height - bottomOffset - drawWidth
            }

            val sourceDrawRect = RectF(
                (drawSize.width - drawWidth) / 2f,
                topOffset,
                drawWidth + (drawSize.width - drawWidth) / 2f,
                topOffset + drawHeight
            )

            // This shift recenters the taller (or wider) frame on the square. In the example it is
            // 270-480 = -210, so the frame spans topOffset-210 to topOffset+750 and the square
            // spans topOffset to topOffset+540.
            val verticalShift = (sourceDrawRect.width() / 2f) - (sourceDrawRect.height() / 2f)
            sourceDrawRect.offset(0f, verticalShift)

            val clipPath = Path()
            clipPath.moveTo(drawWidth, drawHeight)

            // The Round radius equals the full side, more than half the square, so the corners
            // fully round off. Square uses the scaled resource radius.
            if (appliedRectAction == EditorPipLayoutAction.Round) {
                radius = drawWidth
            }

            // Square clip of the video width, vertically centered in the shape
            val clipTop = drawHeight + verticalShift
            // In the example clipTop is 960-210 = 750 and the other vertical edge is 750-540 =
            // 210, so the square covers y 210..750 of the 960-high frame.
            clipPath.addRoundRect(
                0f,
                clipTop,
                drawWidth,
                clipTop - drawWidth,
                radius,
                radius,
                Path.Direction.CW
            )

            // The shape's coordinate box is the frame's own drawWidth by drawHeight, matching the
            // rect before rounding.
            val clipShape = PathShape(clipPath, drawWidth, drawHeight)

            val clipRect = Rect()
            sourceDrawRect.roundOut(clipRect)

            return PiPParamsSourceDrawData(clipRect, clipShape)
        }

        /**
         * Places the extra video in the space beside the camera square, below it by default or
         * above it when switched. No clip shape is returned, so the whole rect is used.
         */
        private fun calculatePlaybackVideoDrawParams(
            drawSize: Size,
            playbackVideoSize: Size
        ): PiPParamsSourceDrawData {
            val topOffset = scaleInSize(physicalScreenSize, PointF(0f, topOffsetPx), drawSize).y
            val centerOffset =
                scaleInSize(physicalScreenSize, PointF(0f, centerOffsetPx), drawSize).y
            val bottomOffset =
                scaleInSize(physicalScreenSize, PointF(0f, bottomOffsetPx), drawSize).y

            // Starting y just past the camera square and the gap between the two. topOffset is
            // added later in the non-switched branch.
            val initY = MAIN_VIDEO_WIDTH_PERCENT * drawSize.width + centerOffset

            val drawHeight: Float

            // A landscape video fills the full draw width at its own aspect ratio. A portrait
            // video takes all the height left after the square, the three offsets and the gap.
            if (playbackVideoSize.width >= playbackVideoSize.height) {
                drawHeight = drawSize.width.toFloat() / playbackVideoSize.width * playbackVideoSize.height
            } else {
                drawHeight =
                    drawSize.height - MAIN_VIDEO_WIDTH_PERCENT * drawSize.width - topOffset - bottomOffset - centerOffset
            }

            val sourceDrawRect: RectF

            val extraVideoTopOffset = if (isSwitchApplied) {
                // When switched, the video's bottom edge sits centerOffset above the camera
                // square, whose top is height - bottomOffset - square side.
                drawSize.height - bottomOffset - centerOffset - MAIN_VIDEO_WIDTH_PERCENT * drawSize.width - drawHeight
            } else {
                initY + topOffset
            }

            if (playbackVideoSize.width >= playbackVideoSize.height) {
                sourceDrawRect =
                    RectF(0f, extraVideoTopOffset, drawSize.width.toFloat(), extraVideoTopOffset + drawHeight)
            } else {
                // Portrait example, with a 1080x1920 area, scaled offsets top 100, gap 40 and
                // bottom 100, and a 1080x1920 video: drawHeight is 1920-540-100-100-40 = 1140, and
                // drawWidth is 1140/1920*1080 = 641.25, centered at x ≈ 219.38. Unswitched, it
                // spans y 680..1820.
                val drawWidth = drawHeight / playbackVideoSize.height * playbackVideoSize.width
                sourceDrawRect = RectF(
                    (drawSize.width - drawWidth) / 2f,
                    extraVideoTopOffset,
                    drawWidth + (drawSize.width - drawWidth) / 2f,
                    extraVideoTopOffset + drawHeight
                )
            }

            val clipRect = Rect()
            sourceDrawRect.roundOut(clipRect)

            return PiPParamsSourceDrawData(clipRect, null)
        }

    }

    /**
     * React layout. One source fills the whole draw area, and the other is a small round or
     * rounded-square window placed at scaled start and top offsets. Scale (Centered or Original)
     * and window shape (Round or Square) are tracked separately.
     */
    class React constructor(
        context: Context,
        isCameraMain: Boolean = true,
        private val excludeActions: List<EditorPipLayoutAction> = emptyList(),
        private val physicalScreenSize: Size,
        @Px private val topOffsetPx: Float = context.resources.getDimension(R.dimen.pip_react_top_offset),
        @Px private val startOffsetPx: Float = context.resources.getDimension(R.dimen.pip_react_start_offset),
        @Px private val videoRadiusPx: Float = context.resources.getDimension(R.dimen.pip_react_video_radius)
    ) : EditorPipLayoutSettings(R.drawable.ic_pip_layout_react, R.string.pip_mode_react) {

        companion object {
            /**
             * Bounds for the square window as fractions of draw width and height. The circle
             * window's shorter side is 0.4 of the draw width.
             */
            private const val PLAYBACK_VIDEO_MAX_HEIGHT_PERCENT = 0.3f
            private const val PLAYBACK_VIDEO_MAX_WIDTH_PERCENT = 0.4f
            private const val PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT = 0.4f
        }

        private val allAvailableActions = setOf(
            EditorPipLayoutAction.SwitchVertical,
            EditorPipLayoutAction.Square,
            EditorPipLayoutAction.Round,
            EditorPipLayoutAction.Centered,
            EditorPipLayoutAction.Original
        )

        /**
         * False puts the camera full screen and the extra source in the window. SwitchVertical
         * swaps them.
         */
        private var isSwitchApplied = !isCameraMain

        private var appliedRectAction: PipLayoutAction = EditorPipLayoutAction.Round

        /**
         * Holds Centered or Original and applies only to the full-screen source.
         */
        private var appliedScaleAction: PipLayoutAction = EditorPipLayoutAction.Centered

        // All actions except the currently applied ones and the excluded ones
        override val availableActions
            get() = allAvailableActions - appliedRectAction - appliedScaleAction - excludeActions

        /**
         * Centered and Original change only the scale. Every other action except SwitchVertical
         * goes to appliedRectAction, which must be Round or Square when a windowed source is
         * computed.
         */
        override fun handleAction(action: PipLayoutAction): PipLayoutSettings {
            when {
                action == EditorPipLayoutAction.SwitchVertical -> isSwitchApplied = !isSwitchApplied
                action == EditorPipLayoutAction.Centered -> appliedScaleAction = EditorPipLayoutAction.Centered
                action == EditorPipLayoutAction.Original -> appliedScaleAction = EditorPipLayoutAction.Original
                else -> appliedRectAction = action
            }

            return this
        }

        /**
         * The full-screen source is listed first and the windowed one second. The order is fixed
         * when the getter runs, but the shape and scale are read when each lambda runs.
         */
        override val composition
            get() = PiPParamsComposition(
                if (isSwitchApplied) {
                    listOf(
                        PiPParamsSource(
                            PiPParamsSourceType.EXTRA,
                            { drawSize, imageSize ->
                                calculateFullScreenSourceDrawParams(drawSize, imageSize)
                            }
                        ),
                        PiPParamsSource(
                            PiPParamsSourceType.CAMERA,
                            { drawSize, imageSize ->
                                calculateWindowedDrawParams(drawSize, imageSize)
                            }
                        )
                    )
                } else {
                    listOf(
                        PiPParamsSource(
                            PiPParamsSourceType.CAMERA,
                            { drawSize, imageSize ->
                                calculateFullScreenSourceDrawParams(drawSize, imageSize)
                            }
                        ),
                        PiPParamsSource(
                            PiPParamsSourceType.EXTRA,
                            { drawSize, imageSize ->
                                calculateWindowedDrawParams(drawSize, imageSize)
                            }
                        )
                    )
                }
            )

        /**
         * Any appliedRectAction other than Round or Square throws IllegalArgumentException at draw
         * time.
         */
        private fun calculateWindowedDrawParams(
            drawSize: Size,
            imageSize: Size
        ): PiPParamsSourceDrawData {
            return when (appliedRectAction) {
                EditorPipLayoutAction.Round -> calculateWindowedCircleDrawParams(drawSize, imageSize)
                EditorPipLayoutAction.Square -> calculateWindowedSquareDrawParams(drawSize, imageSize)
                else -> throw IllegalArgumentException("Not supported mode")
            }
        }

        /**
         * Same scale and center-crop scheme as the split layouts, but over the whole draw area.
         * Centered crops and Original fits.
         */
        private fun calculateFullScreenSourceDrawParams(
            drawSize: Size,
            imageSize: Size
        ): PiPParamsSourceDrawData {
            val drawHeight = drawSize.height.toFloat()
            val drawWidth = drawSize.width.toFloat()

            val resultWidth: Float
            val resultHeight: Float

            if (imageSize.width >= imageSize.height && appliedScaleAction == EditorPipLayoutAction.Centered ||
                imageSize.width < imageSize.height && appliedScaleAction == EditorPipLayoutAction.Original
            ) {
                // For a 1080x1920 area and a 1920x1080 image with Centered, the result is
                // 1920/1080*1920 ≈ 3413.33 by 1920. It is offset to x ≈ -1166.67, and the clip
                // keeps x 1166.67..2246.67.
                resultWidth = drawHeight / imageSize.height * imageSize.width
                resultHeight = drawHeight
            } else {
                resultHeight = drawWidth / imageSize.width * imageSize.height
                resultWidth = drawWidth
            }

            val sourceDrawRect = RectF(0f, 0f, resultWidth, resultHeight)
            sourceDrawRect.offset(
                (drawWidth - resultWidth) / 2f,
                (drawHeight - resultHeight) / 2f
            )

            val clipRect = Rect()
            sourceDrawRect.roundOut(clipRect)

            val clipPath = Path()
            val dx = (resultWidth - drawWidth).coerceAtLeast(0f) / 2f
            val dy = (resultHeight - drawHeight).coerceAtLeast(0f) / 2f
            clipPath.addRect(dx, dy, drawWidth + dx, drawHeight + dy, Path.Direction.CW)
            val clipShape = PathShape(clipPath, resultWidth, resultHeight)

            return PiPParamsSourceDrawData(clipRect, clipShape)
        }

        /**
         * Fits the window video inside a 0.4-width by 0.3-height box, keeping its ratio, rounds
         * the corners with the scaled radius, and places the box at the scaled start and top
         * offsets.
         */
        private fun calculateWindowedSquareDrawParams(
            drawSize: Size,
            playbackVideoSize: Size
        ): PiPParamsSourceDrawData {
            val videoRadius = scaleInSize(
                physicalScreenSize,
                PointF(videoRadiusPx, videoRadiusPx),
                drawSize
            )

            var rectWidth: Float = PLAYBACK_VIDEO_MAX_WIDTH_PERCENT * drawSize.width
            var rectHeight: Float = PLAYBACK_VIDEO_MAX_HEIGHT_PERCENT * drawSize.height
            val radius: Float

            val xyRatio = playbackVideoSize.width.toDouble() / playbackVideoSize.height.toDouble()
            val rectRatio = rectWidth / rectHeight
            // If the video is at least as wide, relative to its height, as the box, the box width
            // is kept. For a 1080x1920 area the box is 432x576 (ratio 0.75), so 1920x1080 becomes
            // 432x243 with the x radius, and 1080x1920 becomes 324x576 with the y radius.
            if (xyRatio >= rectRatio) {
                rectHeight = rectWidth / playbackVideoSize.width * playbackVideoSize.height
                radius = videoRadius.x
            } else {
                rectWidth = rectHeight / playbackVideoSize.height * playbackVideoSize.width
                radius = videoRadius.y
            }

            val sourceDrawRect = RectF(0f, 0f, rectWidth, rectHeight)

            val topOffset = scaleInSize(physicalScreenSize, PointF(startOffsetPx, topOffsetPx), drawSize).y
            val startOffset = scaleInSize(physicalScreenSize, PointF(startOffsetPx, topOffsetPx), drawSize).x

            // The base x is where the left edge of a region with the physical screen's aspect
            // ratio, at full draw height, falls when that region is centered. A 1920x1920 area
            // with a 1080x2400 screen gives 960-432 = 528, and startOffset is added to that.
            sourceDrawRect.offset(
                drawSize.width / 2f - drawSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width / 2f + startOffset,
                topOffset
            )

            val clipPath = Path()
            clipPath.addRoundRect(0f, 0f, rectWidth, rectHeight, radius, radius, Path.Direction.CW)

            val clipRect = Rect()
            sourceDrawRect.roundOut(clipRect)

            val clipShape = PathShape(clipPath, rectWidth, rectHeight)

            return PiPParamsSourceDrawData(clipRect, clipShape)
        }

        /**
         * Sizes the window video so its shorter side is 0.4 of the draw width, then clips a circle
         * from its middle. The offset is chosen so that the circle, not the whole frame, starts at
         * the scaled start and top offsets.
         */
        private fun calculateWindowedCircleDrawParams(
            drawSize: Size,
            playbackVideoSize: Size
        ): PiPParamsSourceDrawData {
            val rectWidth: Float
            val rectHeight: Float

            // For a 1080-wide area, a 1920x1080 video becomes 768x432 and a 1080x1920 video
            // becomes 432x768.
            if (playbackVideoSize.width >= playbackVideoSize.height) {
                rectHeight = PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT * drawSize.width
                rectWidth = rectHeight / playbackVideoSize.height * playbackVideoSize.width
            } else {
                rectWidth = PLAYBACK_VIDEO_CIRCLE_SIZE_PERCENT * drawSize.width
                rectHeight = rectWidth / playbackVideoSize.width * playbackVideoSize.height
            }

            val arcCenterX: Float
            val arcCenterY: Float

            // The inset centers a square of the shorter side inside the frame. For 768x432 it is
            // 384-216 = 168 on x, so the square spans x 168..600.
            if (rectWidth >= rectHeight) {
                arcCenterX = rectWidth / 2f - rectHeight / 2f
                arcCenterY = 0f
            } else {
                arcCenterY = rectHeight / 2f - rectWidth / 2f
                arcCenterX = 0f
            }

            val sourceDrawRect = RectF(0f, 0f, rectWidth, rectHeight)

            val topOffset = scaleInSize(physicalScreenSize, PointF(startOffsetPx, topOffsetPx), drawSize).y
            val startOffset = scaleInSize(physicalScreenSize, PointF(startOffsetPx, topOffsetPx), drawSize).x
            // Subtracting the insets moves the frame so that the centered square, not the frame's
            // corner, lands at the offset point.
            sourceDrawRect.offset(
                drawSize.width / 2f - drawSize.height.toFloat() / physicalScreenSize.height * physicalScreenSize.width / 2f + startOffset - arcCenterX,
                topOffset - arcCenterY
            )

            val clipPath = Path()
            // The corner radius is rectHeight, at least half of the square's side in both
            // orientations, so the square is fully rounded into a circle.
            clipPath.addRoundRect(
                arcCenterX,
                arcCenterY,
                rectWidth - arcCenterX,
                rectHeight - arcCenterY,
                rectHeight,
                rectHeight,
                Path.Direction.CW
            )
            val clipRect = Rect()
            sourceDrawRect.roundOut(clipRect)

            val clipShape = PathShape(clipPath, rectWidth, rectHeight)

            return PiPParamsSourceDrawData(clipRect, clipShape)
        }
    }

    /**
     * Ignores every piece of mutable state and constructor argument. Two instances of one layout
     * compare equal whatever their switch, action or offset values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EditorPipLayoutSettings) return false

        if (iconRes != other.iconRes) return false
        if (stringRes != other.stringRes) return false

        return true
    }

    /**
     * Uses only the same two ints as equals, so equal objects share a hash.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + stringRes
        return result
    }
}
