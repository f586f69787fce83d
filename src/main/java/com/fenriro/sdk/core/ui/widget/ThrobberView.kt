/*
 * Draws a loading ring: a full circle stroked with a rotating sweep gradient, overlaid by a white
 * arc that grows, travels and shrinks to hide part of it. One repeating ValueAnimator writes three
 * angle fields that onDraw reads. Animation starts on attach or when aggregated visibility turns
 * true, and stops on detach or when it turns false. Stroke width and colours come from resources,
 * optionally overridden by attributes.
 */
package com.fenriro.sdk.core.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.stopIfRunning

class ThrobberView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attr, defStyle) {
    private var whiteArcStartAngle = 0

    private var whiteArcSweepAngle = 0

    private var gradientArcStartAngle = 90

    var duration: Long = DEFAULT_DURATION_MS

    /**
     * Inset by the stroke width on every side and built on first draw from the measured size; it
     * is never recomputed afterwards.
     */
    private val circleDrawArea by lazy(LazyThreadSafetyMode.NONE) {
        with(circleWidth) {
            RectF(
                0f + this,
                0f + this,
                measuredWidth - this,
                measuredHeight - this
            )
        }
    }

    private var circleWidth: Float = 0f
    private var circleColors: IntArray = intArrayOf()
    private var aggregatedIsVisible = false

    /**
     * Built on first draw, centring the gradient on the measured size at that moment; null
     * positions spread the colours evenly.
     */
    private val gradientPaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = circleWidth
            shader = SweepGradient(measuredWidth / 2f, measuredHeight / 2f, circleColors, null)
        }
    }

    private val whitePaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            style = Paint.Style.STROKE
            // One pixel wider than the gradient stroke so the white arc fully covers the ring
            // beneath it.
            strokeWidth = circleWidth + WHITE_CIRCLE_STROKE_WIDTH_ACCURACY
        }
    }

    /**
     * SweepGradient needs at least two colours, so shorter arrays are rejected and the defaults
     * stay.
     */
    private fun isCircleColorsValid(circleColors: IntArray): Boolean = circleColors.size >= 2

    private val animator: ValueAnimator =
        ValueAnimator().apply {
            // Values run 0 to 540, split into three 180-degree phases by value / 180.
            setIntValues(0, 360 + 180)
            repeatCount = -1
            // Reads duration at construction, when it still holds DEFAULT_DURATION_MS because it
            // is declared earlier.
            duration = this@ThrobberView.duration

            addUpdateListener {
                val animatedIntValue = it.animatedValue as Int
                // Phase 0 grows the arc with the gradient, e.g. 90 gives start 0, sweep 91. Phase
                // 1 keeps sweep at 181 with start trailing by 180, e.g. 300 gives start 120. Phase
                // 2 holds the gradient at 360 while the arc shrinks, e.g. 450 gives start 270,
                // sweep 91.
                when (animatedIntValue / 180) {
                    0 -> {
                        whiteArcStartAngle = 0
                        whiteArcSweepAngle = animatedIntValue + 1
                        gradientArcStartAngle = animatedIntValue
                    }
                    1 -> {
                        whiteArcStartAngle = animatedIntValue - 180
                        whiteArcSweepAngle = 180 + 1
                        gradientArcStartAngle = animatedIntValue
                    }
                    2 -> {
                        whiteArcStartAngle = animatedIntValue - 180
                        whiteArcSweepAngle = (180 * 3) - animatedIntValue + 1
                        gradientArcStartAngle = 180 * 2
                    }
                }
                invalidate()
            }
        }

    private fun startAnimation() {
        animator.start()
    }

    private fun stopAnimation() {
        animator.stopIfRunning()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // rotate the gradient arc, but not the white one
        canvas.rotate(gradientArcStartAngle.toFloat(), measuredWidth / 2f, measuredHeight / 2f)
        canvas.drawArc(circleDrawArea, 0f, 360f, false, gradientPaint)
        canvas.restore()

        // the white arc is drawn outside the rotation
        canvas.drawArc(
            circleDrawArea,
            whiteArcStartAngle.toFloat(),
            whiteArcSweepAngle.toFloat(),
            false,
            whitePaint,
        )
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Comparing with the last value seen means repeated callbacks with the same visibility
        // neither restart nor stop the animator again.
        if (aggregatedIsVisible != isVisible) {
            aggregatedIsVisible = isVisible
            if (isVisible) { startAnimation() } else { stopAnimation() }
        }
    }

    companion object {
        private const val TAG = "ThrobberView"

        private const val DEFAULT_DURATION_MS = 2200L

        private const val WHITE_CIRCLE_STROKE_WIDTH_ACCURACY = 1
    }

    init {
        circleWidth = context.resources.getDimension(R.dimen.throbber_circle_width_regular)
        circleColors = context.resources.getIntArray(R.array.throbber_colors)

        // Turns the whole view so drawing angle 0 sits at the top instead of at three o'clock.
        rotation = -90f

        context.obtainStyledAttributes(attr, R.styleable.ThrobberView).apply {
            circleWidth = getDimension(R.styleable.ThrobberView_circle_width, circleWidth)
            // Yields 0 when the attribute is absent; getIntArray then throws NotFoundException,
            // which is logged and the default colours kept.
            val colorArrayRes = getResourceId(R.styleable.ThrobberView_circle_colors, 0)
            try {
                val colors = this@ThrobberView.resources.getIntArray(colorArrayRes)
                if (isCircleColorsValid(colors)) {
                    circleColors = colors
                }
            } catch (nfe: Resources.NotFoundException) {
                Log.w(TAG, "Circle colors resource array not found")
            }
            recycle()
        }
    }
}
