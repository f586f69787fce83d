/*
 * A movable, resizable frame with a circle or square border, plus a scale-handle icon, all inside
 * a FrameLayout. Touches on the frame go to click, pinch and move detectors, each switched on or
 * off by ActionConfig. Drags on the handle go to BlurDragTouchListener, which turns the drag
 * distance into a scale. Every resize runs through applyScale and scaleContentView, which size the
 * content from initialLayoutParams and shift x/y so the center stays put. onMeasure places the
 * handle on the border and enlarges this view to fit it, and checkStartOrEnd turns detector
 * progress into paired onStart/onEnd callbacks.
 */
package com.fenriro.sdk.veui.ui.widget.blur

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.gestures.ClickGestureDetector
import com.fenriro.sdk.veui.ui.widget.gestures.MoveGestureDetector
import com.fenriro.sdk.veui.ui.widget.gestures.ScaleGestureDetector

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The view for applying effect on it.
 */
@SuppressLint("ViewConstructor")
class BlurEffectView @JvmOverloads constructor(
    context: Context,
    private val borderType: BorderType,
    private val initialLayoutParams: ViewGroup.LayoutParams,
    private val config: ActionConfig = ActionConfig(),
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    companion object {
        /**
         * applyScale ignores a step scale unless it differs from the last accepted step by more
         * than this.
         */
        private const val SCALE_THRESHOLD = 0.005
        /**
         * Clamp for the accumulated scale, relative to initialLayoutParams.
         */
        private val SCALE_RANGE = 0.1f..5f // 0.1x..5x
    }

    var actionCallback: ActionCallback? = null

    /**
     * Set by a move or a resize and cleared on gesture end, so onStart fires only once a gesture
     * has actually changed something.
     */
    private var isChanged = false
    /**
     * Records that onStart was sent, so exactly one onEnd follows it.
     */
    private var isAnyGestureInProgress = false

    /**
     * Read by setPointerParams while scalePointer is initialized; the init block recycles it only
     * after that.
     */
    private val styledAttributes = context.obtainStyledAttributes(attr, R.styleable.BlurEffectView)

    /**
     * The main view with scaling size.
     */
    private val contentView = FrameLayout(context).apply {
        // initialLayoutParams width and height are the base for every later scale computation.
        layoutParams = initialLayoutParams

        val borderRes = when (borderType) {
            BorderType.Circle -> R.drawable.bg_selectable_blur_circle
            BorderType.Square -> R.drawable.bg_selectable_blur_square
        }
        foreground = ContextCompat.getDrawable(context, borderRes)
    }

    /**
     * Angle for calculate the view size with a scale icon position box.
     *
     * 45 deg by default
     */
    private val angle = PI * 0.25

    private val clickDetector = ClickGestureDetector(object : ClickGestureDetector.ActionCallback {
        override fun onClick() {
            actionCallback?.onClick()
        }
    })
    private val scaleDetector = ScaleGestureDetector(object : ScaleGestureDetector.ActionCallback {
        override fun onEnd() {
            // Makes the clamped result the base for the next gesture, so gestures compound:
            // pinching to 2x and then pinching by 1.5 gives 3x.
            previousActionScale = currentScale
        }

        override fun onScale(scale: Float) {
            applyScale(scale)
        }
    })
    private val moveDetector = MoveGestureDetector(object : MoveGestureDetector.ActionCallback {
        override fun onMove(
            distanceX: Float,
            distanceY: Float,
            rawX: Float,
            rawY: Float
        ) {
            val distance = floatArrayOf(distanceX, distanceY)
            // The drag delta goes through this view's transform matrix; mapVectors ignores
            // translation, so only rotation and scale affect it.
            matrix.mapVectors(distance)

            x += distance[0]
            y += distance[1]

            isChanged = true

            actionCallback?.onChange()
        }
    })

    private val dragDetector = BlurDragTouchListener(BlurDragTouchCallback())

    inner class BlurDragTouchCallback : BlurDragTouchListener.ActionCallback {

        // -1 means no start point yet; onLocation records the first raw touch as the origin of the
        // drag.
        private var previousX = -1f
        private var previousY = -1f

        override fun onStart() {
            // no impl yet
        }

        override fun onEnd() {
            previousX = -1f
            previousY = -1f
            // Commits the scale reached by the drag as the base for the next gesture.
            previousActionScale = currentScale
            checkStartOrEnd()
        }

        override fun onLocation(x: Float, y: Float, rawX: Float, rawY: Float) {
            if (previousX == -1f) {
                previousX = rawX
            }
            if (previousY == -1f) {
                previousY = rawY
            }

            val difDirX = rawX - previousX
            val difDirY = rawY - previousY

            // Signed straight-line distance from the drag start, negative if the finger went left
            // or up on either axis: (30, 40) gives 50 and (-30, 40) gives -50.
            val scaleDiff = (hypot(difDirX, difDirY) * (if (difDirX < 0 || difDirY < 0) -1 else 1))
            val startSize = initialLayoutParams.width.toFloat()

            /**
             * Prevent from negative scaling towards
             */
            if (abs(scaleDiff) > startSize) {
                return
            }

            // The content grows on both sides around its center, so the handle moving d changes
            // the size by 2d: start width 200 and d = 50 give 300, which is scale 1.5.
            val desiredUserSize = startSize + (2 * scaleDiff)

            // Example: start width 200 and d = -150 pass the check above but give -100 here, so
            // the event is dropped.
            if (desiredUserSize < 0) {
                return
            }

            // This scale is relative to the start of the drag; applyScale multiplies it by
            // previousActionScale.
            val scale = desiredUserSize / startSize

            applyScale(scale)

        }

    }

    /**
     * The view with which you can increase or decrease the size of the content view.
     */
    private val scalePointer = ImageView(context).apply {
        // Must run during construction, before styledAttributes is recycled in init.
        setPointerParams(this)
        if (config.scaleByIconEnabled) {
            setOnTouchListener(dragDetector)
        }
    }

    /**
     * Scale to use next.
     */
    private var previousActionScale = 1f // we supply it and get it back to the next time
    private var previousStepScale = 1f // we get it back from and supply it to the next time
    private var currentScale = 1f // the current scale of view

    init {
        // Wrap-content, so the size comes from onMeasure, which includes room for the handle.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Add views
        addView(contentView)
        addView(scalePointer)
        styledAttributes.recycle()
    }

    /**
     * Checking for the start or end of any gesture.
     */
    private fun checkStartOrEnd() {
        // Any active detector counts as a gesture, but onStart waits until isChanged is true;
        // onEnd fires only once all detectors have stopped after an onStart.
        if (clickDetector.isInProgress || scaleDetector.isInProgress || moveDetector.isInProgress || dragDetector.isInProgress) {
            if (!isAnyGestureInProgress && isChanged) {
                isAnyGestureInProgress = true
                actionCallback?.onStart()
            }
        } else {
            if (isAnyGestureInProgress) {
                isChanged = false
                isAnyGestureInProgress = false
                actionCallback?.onEnd()
            }
        }
    }

    /**
     * Apply scale factor to the initial size.
     * Scale relative to the initial size
     */
    private fun applyScale(stepScale: Float) {
        if (abs(stepScale - previousStepScale) > SCALE_THRESHOLD) {
            // Example: base 2 and step 1.5 give 3; base 4 and step 1.5 give 6, clamped to 5.
            val newScale = (previousActionScale * stepScale).coerceIn(SCALE_RANGE)
            // A scale is refused if the content would become smaller than the handle; currentScale
            // then keeps its old value, and scaleContentView rejects the same case.
            val refused = (initialLayoutParams.width * newScale).roundToInt() < scalePointer.measuredWidth ||
                (initialLayoutParams.height * newScale).roundToInt() < scalePointer.measuredHeight
            if (!refused) {
                currentScale = newScale
            }

            /** update content **/
            scaleContentView(newScale)

            // Updated even when the scale was refused, so the threshold is measured from this
            // step.
            previousStepScale = stepScale
        }
    }

    /**
     * Scale content view relative to the initial size
     */
    private fun scaleContentView(scale: Float) {
        val newWidth = (initialLayoutParams.width * scale).roundToInt()
        val newHeight = (initialLayoutParams.height * scale).roundToInt()

        /** Do not allow shrinking less than the size of the change icon **/
        if (newWidth < scalePointer.measuredWidth || newHeight < scalePointer.measuredHeight) {
            return
        }

        /** update this layout size compare to current content width/height **/
        val currentContentWidth = contentView.layoutParams.width
        val currentContentHeight = contentView.layoutParams.height

        /** calculate delta size **/
        val dX = (newWidth - currentContentWidth) / 2
        val dY = (newHeight - currentContentHeight) / 2

        contentView.layoutParams = LayoutParams(newWidth, newHeight)

        /** update this view position **/
        x -= dX
        y -= dY

        isChanged = true

        actionCallback?.onChange()
    }

    /**
     * Set params to the change icon given from the outside.
     */
    private fun setPointerParams(iv: ImageView) {
        // Uses the blur_scale_icon attribute, falling back to ic_default.
        val drawableRes = styledAttributes.getResourceId(
            R.styleable.BlurEffectView_blur_scale_icon,
            R.drawable.ic_default
        )

        val drawable = requireNotNull(ContextCompat.getDrawable(iv.context, drawableRes))

        val scaleIconSize = iv.context.resources.getDimension(R.dimen.blur_icon_size)
        val scaleIconSizePx = scaleIconSize.toInt()

        iv.layoutParams = LayoutParams(scaleIconSizePx, scaleIconSizePx)

        // The matrix fits the drawable's intrinsic bounds, centered and with its aspect ratio
        // kept, into the square icon size.
        val src = RectF(Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight))
        val dst = RectF(0f, 0f, scaleIconSize, scaleIconSize)

        iv.apply {
            scaleType = ImageView.ScaleType.MATRIX
            imageMatrix = Matrix().apply {
                setRectToRect(src, dst, Matrix.ScaleToFit.CENTER)
            }
        }

        iv.setImageDrawable(drawable)
    }

    fun changeSize(params: ViewGroup.LayoutParams) {
        // Sets the content size directly, with no position shift and no onChange; later scaling
        // still starts from initialLayoutParams.
        contentView.layoutParams = params
    }

    private var scalePointerPosLeft: Float = 0f
    private var scalePointerPosTop: Float = 0f

    override fun dispatchDraw(canvas: Canvas) {
        // Applies the handle position computed in onMeasure before the children are drawn.
        scalePointer.x = scalePointerPosLeft
        scalePointer.y = scalePointerPosTop
        super.dispatchDraw(canvas)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Runs for every event, including drags on the handle, so handle gestures also produce
        // onStart/onEnd.
        checkStartOrEnd()
        return super.dispatchTouchEvent(event)
    }

    /**
     * Current height of the content view.
     */
    val contentHeight get() = contentView.measuredHeight

    /**
     * Current width of the content view.
     */
    val contentWidth get() = contentView.measuredWidth

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMeasure = contentView.measuredWidth
        val heightMeasure = contentView.measuredHeight
        val pointerWidth = scalePointer.measuredWidth
        val pointerHeight = scalePointer.measuredHeight

        val top: Float
        val left: Float
        val width: Int
        val height: Int

        when (borderType) {
            is BorderType.Circle -> {
                // The handle center sits on the circle at the 45 degree angle. For 200x200
                // content: center 100, radius 100, left = top ≈ 170.7; with a 48 px handle, width
                // = max(200, 172 + 48) = 220.
                val centerInX = widthMeasure / 2
                val centerInY = heightMeasure / 2
                val radius = (max(widthMeasure, heightMeasure) / 2).toDouble()

                // Point on the circle at the given angle from its center
                left = centerInX + (cos(angle) * radius).toFloat()
                top = centerInY + (radius * sin(angle)).toFloat()
                width = max(widthMeasure, (left + 1).roundToInt() + pointerWidth)
                height = max(heightMeasure, (1 + top).roundToInt() + pointerHeight)
            }

            is BorderType.Square -> {
                // The handle center sits on the bottom-right corner of the square content.
                left = widthMeasure.toFloat()
                top = heightMeasure.toFloat()

                width = widthMeasure + pointerWidth
                height = heightMeasure + pointerHeight
            }
        }

        // Offsets by half the handle size (integer half) so the handle centers on the point, never
        // going past this view's left or top edge.
        scalePointerPosLeft = (left - pointerWidth / 2).coerceAtLeast(0f)
        scalePointerPosTop = (top - pointerHeight / 2).coerceAtLeast(0f)

        // The outer size includes the part of the handle that sticks out past the content.
        setMeasuredDimension(width, height)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        if (config.clickEnabled) {
            clickDetector.onTouchEvent(event)
        }

        if (config.scaleByPinchEnabled) {
            scaleDetector.onTouchEvent(event)
        }

        checkStartOrEnd()

        // Do not move while scale action is in progress
        if (scaleDetector.isInProgress) {
            return true
        }

        if (config.moveEnabled) {
            moveDetector.onTouchEvent(event)
        }

        // Checked again because the move detector may have just started or stopped.
        checkStartOrEnd()

        // Consumes every event, so the detectors get the full gesture stream.
        return true
    }

    /**
     * Apply scale factor on the content view.
     */
    override fun setScaleX(scaleX: Float) {
        // Resizes the content's layout instead of applying a render transform, shifting the
        // position and firing onChange; this skips applyScale, so there is no clamp and
        // currentScale is not updated.
        scaleContentView(scaleX)
    }

    /**
     * Apply scale factor on the content view.
     */
    override fun setScaleY(scaleY: Float) {
        scaleContentView(scaleY)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // GONE removes the handle from layout; onMeasure then reads its measured size as it was
        // last measured.
        scalePointer.visibility = if (selected) View.VISIBLE else View.GONE
    }

    /**
     * Border type for the content view.
     */
    sealed class BorderType {
        object Square : BorderType()
        object Circle : BorderType()
    }

    /**
     * Config actions for the blur.
     */
    data class ActionConfig(
        val scaleByPinchEnabled: Boolean = true,
        val scaleByIconEnabled: Boolean = false,
        val moveEnabled: Boolean = true,
        val clickEnabled: Boolean = true
    )

    /**
     * Callbacks for any actions from the outside to the view.
     */
    interface ActionCallback {

        /**
         * Sent once per gesture, after the first change.
         */
        fun onStart()

        /**
         * Sent when all detectors have stopped after an onStart.
         */
        fun onEnd()

        fun onClick()

        /**
         * Sent on every move and every accepted resize.
         */
        fun onChange()
    }

}
