/*
 * Draws an on-screen handle for the focus effect and lets the user reshape it by touch, using the
 * mode, position, radii and angle stored in FocusSettings. Each draw and each touch event
 * refreshes two TransformedVector instances against the current transformation and image rect. It
 * then loads the relative focus values into them to get screen positions. On the first event of a
 * gesture, startVector takes a snapshot and the grabbed handle is stored in startThumbMode; later
 * events rebuild formatVector from that snapshot, apply the gesture difference and write the
 * result back to FocusSettings. indicatorAlpha, driven by a delayed fade animator, decides whether
 * anything is drawn at all.
 */
package ly.img.android.pesdk.backend.layer

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import androidx.annotation.MainThread
import ly.img.android.PESDK
import ly.img.android.pesdk.annotations.OnEvent
import ly.img.android.pesdk.backend.focus.R
import ly.img.android.pesdk.backend.layer.base.UILayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.FocusSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.kotlin_extension.butMax
import ly.img.android.pesdk.utils.BitmapFactoryUtils
import ly.img.android.pesdk.utils.MathUtils
import ly.img.android.pesdk.utils.TransformedMotionEvent
import ly.img.android.pesdk.utils.TransformedVector
import ly.img.android.pesdk.utils.VectorUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Never consumes clicks and draws nothing for modes outside TOUCHABLE_FOCUS_MODES; all drawing and
 * touch handling goes through the shared vectors and the scratch matrix declared below.
 */
open class FocusUILayer(stateHandler: StateHandler) : UILayer(stateHandler) {

    /**
     * INDICATOR_SHOW_TIME and INDICATOR_FADE_TIME are read only when a layer builds its animator,
     * so changing them affects only layers created afterwards.
     */
    companion object {

        /**
         * Indices into the interleaved x,y float arrays used for touch positions and rotated
         * points.
         */
        private const val X = 0
        private const val Y = 1

        /**
         * Duration of the time the focus indicator is shown in milliseconds.
         */
        @JvmField
        var INDICATOR_SHOW_TIME = 2000L

        /**
         * Duration of the fade transition of the focus indicator.
         */
        @JvmField
        var INDICATOR_FADE_TIME = 500L


        /**
         * Focus modes that can be adjusted by touch.
         */
        private val TOUCHABLE_FOCUS_MODES = arrayListOf(
            FocusSettings.MODE.LINEAR,
            FocusSettings.MODE.MIRRORED,
            FocusSettings.MODE.RADIAL
        )

        /**
         * Touch tolerance in DP around the focus thumbs.
         */
        @JvmField
        var TOUCH_OFFSET_IN_PIXEL = 24f
    }

    /**
     * CENTER centers the gradient thumb on the point lying radius above the focus center; BOTTOM
     * puts the thumb's lower edge on that point, so the thumb sits fully outside the radius.
     */
    enum class THUMB_ALIGNMENT {
        CENTER, BOTTOM
    }

    /**
     * Handle grabbed at the start of a gesture; NONE means the whole focus is moved, rotated and
     * scaled instead of one radius.
     */
    enum class FOCUS_THUMB_TYPE {
        NONE, INNER_RADIUS, OUTER_RADIUS
    }

    /**
     * Multiplier from 0 to 1 for the indicator's opacity; it starts at 0, so nothing is drawn
     * until an event calls showIndicator.
     */
    private var indicatorAlpha = 0f
    /**
     * Runs from 1 to 0 over INDICATOR_FADE_TIME after waiting INDICATOR_SHOW_TIME; each frame
     * stores the value and requests a redraw, and a non-Float value falls back to 0.
     */
    private val indicatorAnimation = ValueAnimator.ofFloat(1f, 0f).apply {
        duration = INDICATOR_FADE_TIME
        startDelay = INDICATOR_SHOW_TIME
        addUpdateListener {
            indicatorAlpha = it.animatedValue as? Float ?: 0f
            postInvalidateUi()
        }
    }

    /**
     * Shared by the lines, the circle and the thumb bitmaps, so the bitmaps fade with the
     * indicator too; strokeWidth and alpha are overwritten on every draw.
     */
    private val uiPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = 0x60FFFFFF
        isAntiAlias = true
        isFilterBitmap = true
    }

    /**
     * Reused bounds of the radial circle, refilled on each draw.
     */
    private val focusInnerRect = RectF()
    /**
     * Set on every checkpoint event and read by the following move events of the same gesture.
     */
    private var startThumbMode = FOCUS_THUMB_TYPE.NONE

    /** Model where the current focus settings are stored. */
    private val focusSettings: FocusSettings = stateHandler.getStateModel(FocusSettings::class.java)
    /**
     * Both thumb bitmaps are decoded once per layer instance; their pixel sizes set the drawn
     * thumb rectangles.
     */
    private val centerThumbBitmap: Bitmap = BitmapFactoryUtils.decodeResource(
        PESDK.getAppResource(),
        R.drawable.brivatix_icon_focus_center_thumb
    )
    private val gradientThumbBitmap: Bitmap = BitmapFactoryUtils.decodeResource(
        PESDK.getAppResource(),
        R.drawable.brivatix_icon_focus_gradient_thumb
    )

    /**
     * Scratch matrix shared by both draw helpers and rotatePointsAroundCenter; each user resets it
     * before setting its own rotation.
     */
    private val uiMatrixDummy = Transformation.permanent()
    private val uiDummyRect = RectF()
    /**
     * Gesture-start snapshot in screen terms; the hit tests read its destination values, so they
     * reflect the focus as it was at the last checkpoint.
     */
    private val startVector = TransformedVector.obtain()
    /**
     * Working vector, refilled from FocusSettings on each draw and from startVector on each move
     * event.
     */
    private val formatVector = TransformedVector.obtain()

    /**
     * Any two instances of the same class compare equal, and hashCode depends only on the class,
     * keeping the two consistent.
     */
    override fun equals(other: Any?): Boolean = other != null && this::class.java == other::class.java

    override fun hashCode(): Int = javaClass.hashCode()

    /**
     * Rotates the canvas about the focus center so the bitmap follows the focus angle; save and
     * restore keep that rotation from reaching later drawing. The half-size of the target rect
     * comes from the bitmap's half-size combined with radius through butMax.
     */
    private fun drawFocusCenter(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        rotation: Float,
        radius: Float
    ) {
        canvas.save()
        uiMatrixDummy.reset()
        uiMatrixDummy.setRotate(rotation, centerX, centerY)
        canvas.concat(uiMatrixDummy)

        val left = (centerThumbBitmap.width / 2f).butMax(radius)
        val top = (centerThumbBitmap.height / 2f).butMax(radius)
        uiDummyRect.set(centerX - left, centerY - top, centerX + left, centerY + top)

        canvas.drawBitmap(centerThumbBitmap, null, uiDummyRect, uiPaint)
        canvas.restore()
    }

    /**
     * Places the gradient thumb radius units above the center in the rotated frame; calling it
     * again with rotation + 180 puts a thumb on the opposite side. For example, a 40x20 bitmap,
     * center (500,500) and radius 100 gives the rect (480,380,520,400) with BOTTOM and
     * (480,390,520,410) with CENTER.
     */
    private fun drawFocusOuterRadiusThumb(
        canvas: Canvas,
        centerX: Float,
        centerY: Float,
        rotation: Float,
        radius: Float,
        alignment: THUMB_ALIGNMENT
    ) {
        canvas.save()
        uiMatrixDummy.reset()
        uiMatrixDummy.setRotate(rotation, centerX, centerY)
        canvas.concat(uiMatrixDummy)

        when (alignment) {
            THUMB_ALIGNMENT.CENTER -> uiDummyRect.set(
                centerX - gradientThumbBitmap.width / 2f,
                centerY - gradientThumbBitmap.height / 2f - radius,
                centerX + gradientThumbBitmap.width / 2f,
                centerY + gradientThumbBitmap.height / 2f - radius
            )
            THUMB_ALIGNMENT.BOTTOM -> uiDummyRect.set(
                centerX - gradientThumbBitmap.width / 2f,
                centerY - gradientThumbBitmap.height - radius,
                centerX + gradientThumbBitmap.width / 2f,
                centerY - radius
            )
        }

        canvas.drawBitmap(gradientThumbBitmap, null, uiDummyRect, uiPaint)
        canvas.restore()
    }

    /**
     * Must run before setRelativeSource or setSource, so the conversion between relative and
     * screen values uses the current transformation and image size; both onDrawUI and
     * onMotionEvent call it first.
     */
    private fun updateVectorContext() {
        val rect = showState.imageRect
        startVector.updateTransformation(
            transformation,
            rect.width(),
            rect.height()
        )
        formatVector.updateTransformation(
            transformation,
            rect.width(),
            rect.height()
        )
    }

    /**
     * The outer thumb is tested first, so a touch within reach of both handles grabs the outer
     * one.
     */
    fun getTouchedThumbType(screenTouchPos: FloatArray) = when {
        isOnOuterRadiusThumb(screenTouchPos) -> FOCUS_THUMB_TYPE.OUTER_RADIUS
        isOnInnerRadiusThumb(screenTouchPos) -> FOCUS_THUMB_TYPE.INNER_RADIUS
        else -> FOCUS_THUMB_TYPE.NONE
    }


    /**
     * Only RADIAL and MIRRORED have an inner handle; every other mode returns false.
     */
    fun isOnInnerRadiusThumb(screenTouchPos: FloatArray) = when (focusSettings.focusMode) {

        // Hit when the touch lies within the tolerance band around the circle of radius
        // destinationWidth. For example, with density 2 the tolerance is 48 px, so with radius 200
        // a touch 230 px from the center (diff 30) counts.
        FocusSettings.MODE.RADIAL -> {
            val distance = VectorUtils.distance(
                screenTouchPos[X], screenTouchPos[Y],
                startVector.destinationPositionX,
                startVector.destinationPositionY
            )
            val diff = abs(startVector.destinationWidth - distance)
            TOUCH_OFFSET_IN_PIXEL * uiDensity >= diff
        }
        // Undoes the focus rotation so the two band edges become horizontal lines at center y
        // minus and plus destinationWidth; the touch counts when its vertical distance to the
        // nearer edge is within the tolerance.
        FocusSettings.MODE.MIRRORED -> {
            val rotatedTouch = rotatePointsAroundCenter(
                startVector.destinationPositionX,
                startVector.destinationPositionY,
                -startVector.destinationRotation,
                floatArrayOf(screenTouchPos[X], screenTouchPos[Y])
            )

            val widthBottomFromCenter = rotatedTouch[Y] - startVector.destinationPositionY
            val distance = min(
                abs(startVector.destinationWidth + widthBottomFromCenter),
                abs(rotatedTouch[Y] - startVector.destinationPositionY - startVector.destinationWidth)
            )
            (TOUCH_OFFSET_IN_PIXEL * uiDensity) >= distance
        }
        FocusSettings.MODE.NO_FOCUS,
        FocusSettings.MODE.GAUSSIAN,
        FocusSettings.MODE.LINEAR -> false
    }


    /**
     * Both candidate points lie destinationHeight above and below the center along the focus's
     * rotated axis, matching where onDrawUI puts the outer thumbs.
     */
    fun isOnOuterRadiusThumb(touchPos: FloatArray): Boolean {
        val thumbPoints = rotatePointsAroundCenter(
            startVector.destinationPositionX,
            startVector.destinationPositionY,
            startVector.destinationRotation,
            floatArrayOf(
                startVector.destinationPositionX,
                startVector.destinationPositionY - startVector.destinationHeight,
                startVector.destinationPositionX,
                startVector.destinationPositionY + startVector.destinationHeight
            )
        )

        val topMinDist = VectorUtils.distance(touchPos[X], touchPos[Y], thumbPoints[X], thumbPoints[Y])
        // LINEAR draws only the upper outer thumb, so only the top point is tested there; other
        // modes combine both distances through butMax.
        val bottomMinDist = if (focusSettings.focusMode != FocusSettings.MODE.LINEAR)
            VectorUtils.distance(touchPos[X], touchPos[Y], thumbPoints[2], thumbPoints[3]).butMax(topMinDist)
        else topMinDist

        // The tolerance is given in dp and scaled by uiDensity, so the reach stays the same
        // physical size on any screen.
        return bottomMinDist <= TOUCH_OFFSET_IN_PIXEL * uiDensity
    }

    /**
     * Returns false, so this layer does not follow the crop.
     */
    override fun isRelativeToCrop(): Boolean = false

    /**
     * Redraws so the handle appears or disappears with activation.
     */
    override fun onActivated() {
        super.onActivated()
        postInvalidateUi()
    }

    override fun onDeactivated() {
        super.onDeactivated()
        postInvalidateUi()
    }

    /**
     * Nothing is drawn when the layer is disabled or the mode has no handle.
     */
    override fun onDrawUI(canvas: Canvas) {
        if (!isEnabled || !TOUCHABLE_FOCUS_MODES.contains(focusSettings.focusMode))
            return

        // Refreshes the vector context before loading the settings, then reads the screen-space
        // center, rotation and radii from formatVector.
        updateVectorContext()
        formatVector.setRelativeSource(
            focusSettings.focusX,
            focusSettings.focusY,
            focusSettings.focusInnerRadius,
            focusSettings.focusOuterRadius,
            focusSettings.focusAngle
        )

        // else draw focus ui
        val wrapRotation = formatVector.destinationRotation
        val centerX = formatVector.destinationPositionX
        val centerY = formatVector.destinationPositionY
        val innerRadius = formatVector.destinationWidth
        val outerRadius = formatVector.destinationHeight
        // After the fade has reached 0, the focus UI is skipped entirely.
        if (indicatorAlpha > 0f) {
            uiPaint.strokeWidth = 2 * uiDensity
            // Maps the multiplier onto at most half opacity; for example, indicatorAlpha 0.5 gives
            // alpha 64.
            uiPaint.alpha = (128 * indicatorAlpha).roundToInt()

            when (focusSettings.focusMode) {
                // Outline circle of the inner radius, the center thumb, and two outer thumbs
                // opposite each other at the outer radius.
                FocusSettings.MODE.RADIAL -> {
                    // DRAW CIRCLE
                    focusInnerRect.set(
                        centerX - innerRadius,
                        centerY - innerRadius,
                        centerX + innerRadius,
                        centerY + innerRadius
                    )

                    canvas.drawOval(focusInnerRect, uiPaint)
                    drawFocusCenter(canvas, centerX, centerY, wrapRotation, innerRadius)
                    drawFocusOuterRadiusThumb(
                        canvas,
                        centerX,
                        centerY,
                        wrapRotation,
                        outerRadius,
                        THUMB_ALIGNMENT.BOTTOM
                    )
                    drawFocusOuterRadiusThumb(
                        canvas,
                        centerX,
                        centerY,
                        wrapRotation + 180,
                        outerRadius,
                        THUMB_ALIGNMENT.BOTTOM
                    )
                }
                FocusSettings.MODE.MIRRORED -> {
                    // Half-length of the band lines, five times the larger stage side, so the
                    // lines reach far past the stage at any angle. For example, a 1080x1920 stage
                    // gives 9600.
                    val width = max(stage.width(), stage.height()) * 5f
                    // DRAW LINES
                    val left = centerX - width
                    val top = centerY - innerRadius
                    val right = width + centerX
                    val bottom = centerY + innerRadius
                    // Two unrotated horizontal lines at center y minus and plus innerRadius, as
                    // start and end pairs, rotated together below.
                    val points = floatArrayOf(left, top, right, top, left, bottom, right, bottom)

                    val rotatedPoints = rotatePointsAroundCenter(centerX, centerY, wrapRotation, points)

                    canvas.drawLine(rotatedPoints[0], rotatedPoints[1], rotatedPoints[2], rotatedPoints[3], uiPaint)
                    canvas.drawLine(rotatedPoints[4], rotatedPoints[5], rotatedPoints[6], rotatedPoints[7], uiPaint)

                    drawFocusCenter(canvas, centerX, centerY, wrapRotation, innerRadius)
                    drawFocusOuterRadiusThumb(
                        canvas,
                        centerX,
                        centerY,
                        wrapRotation,
                        outerRadius,
                        THUMB_ALIGNMENT.BOTTOM
                    )
                    drawFocusOuterRadiusThumb(
                        canvas,
                        centerX,
                        centerY,
                        wrapRotation + 180,
                        outerRadius,
                        THUMB_ALIGNMENT.BOTTOM
                    )
                }
                // A single line through the center and one outer thumb centered on the outer
                // radius, matching the single point tested in isOnOuterRadiusThumb.
                FocusSettings.MODE.LINEAR -> {
                    val width = max(stage.width(), stage.height()) * 5f
                    val points = floatArrayOf(
                        centerX - width,
                        centerY,
                        centerX + width,
                        centerY
                    )
                    val rotatedPoints = rotatePointsAroundCenter(centerX, centerY, wrapRotation, points)

                    drawFocusCenter(canvas, centerX, centerY, wrapRotation, innerRadius)
                    canvas.drawLine(rotatedPoints[0], rotatedPoints[1], rotatedPoints[2], rotatedPoints[3], uiPaint)
                    drawFocusOuterRadiusThumb(
                        canvas,
                        centerX,
                        centerY,
                        wrapRotation,
                        outerRadius,
                        THUMB_ALIGNMENT.CENTER
                    )
                }
                else -> {
                    // Nothing to do
                }
            }

        }
    }

    /**
     *
     *Rotates given point coordinates (in place) around the given center by the given angle in degrees.
     *
     * @param points the float coordinates of the points, replaced by the result
     */
    @Synchronized
    fun rotatePointsAroundCenter(
        centerX: Float,
        centerY: Float,
        rotation: Float,
        points: FloatArray
    ): FloatArray {
        // Overwrites the array passed in and returns that same array, so callers pass freshly
        // built arrays; this also replaces any rotation left in the shared matrix.
        uiMatrixDummy.reset()
        uiMatrixDummy.setRotate(rotation, centerX, centerY)
        uiMatrixDummy.mapPoints(points)
        return points
    }

    /**
     * Returns false, so clicks pass through; touch is handled only in onMotionEvent.
     */
    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean = false

    /**
     * Called when the focus position or gradient radius changes.
     */
    @MainThread
    @OnEvent("FocusSettings.GRADIENT_RADIUS", "FocusSettings.POSITION")
    fun onFocusAdjust() {
        // Shows the indicator with no fade scheduled; it fades only after a later
        // showIndicator(false), such as on ACTION_UP.
        showIndicator(true)
    }

    /**
     * Called when the focus intensity changes.
     */
    @MainThread
    @OnEvent("FocusSettings.INTENSITY")
    fun onFocusIntensityChanged() {
        // Intensity does not change the handle's geometry, so it only re-renders without showing
        // the indicator.
        renderUi()
    }

    /**
     * Called when the focus mode changes.
     */
    @MainThread
    @OnEvent("FocusSettings.MODE")
    fun onFocusModeChanged() {
        // Shows the new mode's handle briefly, then lets it fade; switching to NO_FOCUS just
        // re-renders.
        if (focusSettings.focusMode != FocusSettings.MODE.NO_FOCUS)
            showIndicator(false)
        renderUi()
    }

    /**
     * Moves, rotates and resizes the focus by touch input.
     *
     * @param event the touch event
     */
    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {
        // Same gate as onDrawUI, so touches are ignored whenever no handle is drawn.
        if (!isEnabled || !TOUCHABLE_FOCUS_MODES.contains(focusSettings.focusMode))
            return

        // The indicator stays fully visible while a finger is down and starts its delayed fade
        // when the gesture ends.
        when (event.actionMasked) {
            ACTION_DOWN -> showIndicator(true)
            ACTION_UP -> showIndicator(false)
        }

        updateVectorContext()
        val screenEvent = event.screenEvent

        // A checkpoint event snapshots the current focus into startVector and picks the handle to
        // drag.
        if (event.isCheckpoint) {
            // On first touch get touched target
            startVector.setRelativeSource(
                focusSettings.focusX,
                focusSettings.focusY,
                focusSettings.focusInnerRadius,
                focusSettings.focusOuterRadius,
                focusSettings.focusAngle
            )

            // Reset first, so a gesture with more than one finger always moves, rotates and scales
            // the whole focus.
            startThumbMode = FOCUS_THUMB_TYPE.NONE
            // with a single finger, find the touched thumb
            if (event.pointerCount == 1) {
                startThumbMode = getTouchedThumbType(screenEvent.getPosition(0))

                // provide center rotation point when:
                // 1. the inner circle radius is focused
                // 2. the outer radius is touched
                if (
                    startThumbMode == FOCUS_THUMB_TYPE.INNER_RADIUS &&
                    focusSettings.focusMode == FocusSettings.MODE.RADIAL ||
                    startThumbMode == FOCUS_THUMB_TYPE.OUTER_RADIUS
                ) {
                    // Pins the single finger's rotation and distance to the focus center, so
                    // dragging a radius thumb turns and resizes around it.
                    screenEvent.setFixedCenterPoint(
                        startVector.destinationPositionX,
                        startVector.destinationPositionY
                    )
                }
            }
        } else {
            // The working vector restarts from the snapshot on every move event, so each
            // difference is applied once to the starting state instead of adding up.
            formatVector.setSource(
                startVector.sourcePositionX,
                startVector.sourcePositionY,
                startVector.sourceWidth,
                startVector.sourceHeight,
                startVector.sourceRotation
            )

            // provide center rotation point when:
            // 1. the inner circle radius is focused
            // 2. the outer radius is touched
            if (
                (startThumbMode == FOCUS_THUMB_TYPE.INNER_RADIUS && focusSettings.focusMode == FocusSettings.MODE.RADIAL) ||
                startThumbMode == FOCUS_THUMB_TYPE.OUTER_RADIUS
            ) {
                // Set again on each move event because screenEvent is obtained anew and recycled
                // at the end of every call.
                screenEvent.setFixedCenterPoint(
                    startVector.destinationPositionX,
                    startVector.destinationPositionY
                )
            }

            // Recycled after the new values are stored.
            val diff = screenEvent.obtainTransformDifference()

            // Dragging the outer thumb changes the focus angle and the outer radius.
            if (startThumbMode == FOCUS_THUMB_TYPE.OUTER_RADIUS) {
                // Match rotation and vertical distance to vector length
                formatVector.destinationRotation += diff.angleDiff
                formatVector.destinationHeight += diff.distanceDiff

                if (focusSettings.focusMode == FocusSettings.MODE.LINEAR)
                    // In LINEAR the inner radius follows as half the outer one; for example, an
                    // outer radius of 300 gives 150.
                    formatVector.destinationWidth = formatVector.destinationHeight / 2
            } else if (startThumbMode == FOCUS_THUMB_TYPE.INNER_RADIUS) {

                // Match horizontal distance to vector length
                if (focusSettings.focusMode == FocusSettings.MODE.RADIAL) {
                    // Moving toward or away from the center shrinks or grows the circle by the
                    // change in distance.
                    formatVector.destinationWidth += diff.distanceDiff
                } else if (focusSettings.focusMode == FocusSettings.MODE.MIRRORED) {
                    // Rotates the current and start touch points into the unrotated band frame, so
                    // only their vertical gap matters.
                    val rotatedPoints = rotatePointsAroundCenter(
                        startVector.destinationPositionX,
                        startVector.destinationPositionY,
                        transformation.mapRotation(-startVector.destinationRotation),
                        floatArrayOf(
                            diff.currentX, diff.currentY,
                            diff.startX, diff.startY
                        )
                    )
                    // check if on top
                    val distanceDiff =
                        if ((rotatedPoints[3] < startVector.destinationPositionY) != transformation.isFlipped)
                            // The sign depends on which side of the center the drag began,
                            // inverted when the transformation is flipped, so dragging away from
                            // the center widens the band. For example, center y 500, start y 400
                            // and current y 380 give 20.
                            rotatedPoints[3] - rotatedPoints[1]
                        else
                            rotatedPoints[1] - rotatedPoints[3]

                    formatVector.destinationWidth += distanceDiff
                }
            } else {
                // Translate, rotate and scale by user input
                formatVector.setDestinationPositionOffset(diff.xDiff, diff.yDiff)
                formatVector.destinationRotation += diff.angleDiff
                formatVector.destinationWidth *= diff.scale
                formatVector.destinationHeight *= diff.scale

                // Clamp the focus center to the visible region of the image
                val region = showState.getVisibleImageRegion(transformation, MultiRect.obtain())
                val clampX = MathUtils.clamp(
                    formatVector.destinationPositionX,
                    region.left,
                    region.right
                )
                val clampY = MathUtils.clamp(
                    formatVector.destinationPositionY,
                    region.top,
                    region.bottom
                )

                // Keep the focus radius on the same vector the user has selected
                val moveFocusX = clampX - formatVector.destinationPositionX
                val moveFocusY = clampY - formatVector.destinationPositionY
                if (moveFocusX != 0f || moveFocusY != 0f) {
                    startVector.setDestination(
                        startVector.destinationPositionX + moveFocusX,
                        startVector.destinationPositionY + moveFocusY
                    )
                }

                // Apply clamped focus position
                formatVector.setDestinationPosition(clampX, clampY)
                region.recycle()
            }

            // Stores the result in relative units; the rotation is passed before the sizes here,
            // unlike the order used by setRelativeSource.
            focusSettings.setFocusPosition(
                formatVector.relativeSourcePositionX,
                formatVector.relativeSourcePositionY,
                formatVector.sourceRotation,
                formatVector.relativeSourceWidthShortSide,
                formatVector.relativeSourceHeightShortSide
            )

            diff.recycle()

        }
        // Recycled on both paths before requesting the UI render.
        screenEvent.recycle()
        renderUi()
    }

    /**
     * Called when the editor transformation changes.
     *
     * @param state the [EditorShowState] which holds the new transformation-data
     */
    @OnEvent("EditorShowState.TRANSFORMATION")
    override fun onTransformationUpdated(state: EditorShowState) {
        // Only forwards to the superclass.
        super.onTransformationUpdated(state)
    }

    /**
     * The rect argument is not used; drawing reads showState.imageRect on the next render.
     */
    override fun setImageRect(rect: Rect) {
        renderUi()
    }

    /**
     * Shows the focus indicator.
     *
     * @param visible true to keep the indicator shown, false to fade it out after a delay
     */
    fun showIndicator(visible: Boolean) {
        // true cancels any pending fade so the indicator stays at full opacity; false restores
        // full opacity and restarts the animator, which waits INDICATOR_SHOW_TIME before fading
        // out.
        if (visible) {
            indicatorAnimation.cancel()
            indicatorAlpha = 1f
        } else {
            indicatorAlpha = 1f
            indicatorAnimation.cancel()
            indicatorAnimation.start()
        }
        postInvalidateUi()
    }

}
