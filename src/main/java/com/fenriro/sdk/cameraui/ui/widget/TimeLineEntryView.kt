/*
 * Draws a rounded-corner bar whose width stands for a time span, sized through LinearLayout
 * params. setDuration turns milliseconds into pixels with msPerPixel. start prepares an unstarted
 * animator whose play time setRecordingProgress or adjustRecordedTime sets by hand, and each
 * update feeds the value back into setDuration. stop ends that manual driving, and applyRation
 * runs its own 200 ms width animation, replacing the stored animator.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

import androidx.annotation.ColorInt

import kotlin.math.roundToInt

class TimeLineEntryView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : View(context, attr, defStyle) {
    private val cornersPath = Path()
    private var animator: ValueAnimator? = null
    private var isAnimating: Boolean = false

    var cornerRadius: Int = 0
        set(value) {
            field = value
            // The clip path takes the new radius only when onSizeChanged next runs.
            requestLayout()
        }
    /**
     * Multiplied by a duration to give pixels, e.g. 5000 ms at 0.02 gives a 100 px width.
     */
    var msPerPixel: Double = 0.0
    /**
     * Stays -1 until setDuration is first called.
     */
    var durationMs: Long = -1

    fun adjustRecordedTime(recordedTime: Long) {
        animator?.let {
            // Moves progress to the recorded time, forward or back.
            if (it.currentPlayTime != recordedTime) {
                // Setting the play time fires the update listener, so with the animator from
                // start, 4000 here resizes the bar to 4000 ms worth of pixels.
                it.currentPlayTime = recordedTime
            }
        }
    }

    fun applyRation(ratio: Double) {
        // Width grows linearly from 0 to measuredWidth times ratio, truncated, e.g. 300 px and 0.5
        // give 150.
        ValueAnimator.ofInt(0, (measuredWidth * ratio).toInt()).apply {
            duration = TRANSFORM_DURATION_MS
            interpolator = LinearInterpolator()
            addUpdateListener {
                layoutParams = LinearLayout.LayoutParams(it.animatedValue as Int, LinearLayout.LayoutParams.MATCH_PARENT)
            }
            // Later calls to adjustRecordedTime or setRecordingProgress now act on this animator.
            animator = this
        }.start()
    }

    // Clips the drawing to the rounded-corner path built in onSizeChanged
    override fun draw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Without the reset, each size change would add another rectangle to the path.
        cornersPath.reset()
        cornersPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
    }

    fun setColor(@ColorInt color: Int) {
        setBackgroundColor(color)
    }

    fun setDuration(duration: Long) {
        val viewWidth = (duration * msPerPixel).roundToInt()
        this.durationMs = duration
        layoutParams = LinearLayout.LayoutParams(viewWidth, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    fun setRecordingProgress(recordingProgress: Long) {
        if (isAnimating) {
            // Ignored after stop clears isAnimating, so late progress updates cannot move the bar.
            animator?.currentPlayTime = recordingProgress
        }
    }

    // Prepares an animator that is driven manually through setRecordingProgress
    fun start(timeMs: Long) {
        // The end value equals the duration and the interpolator is linear, so the animated value
        // equals the play time in ms: a play time of 2500 yields setDuration(2500).
        ValueAnimator.ofInt(0, timeMs.toInt()).apply {
            duration = timeMs
            interpolator = LinearInterpolator()
            addUpdateListener {
                setDuration((it.animatedValue as Int).toLong())
            }
            animator = this
            isAnimating = true
        }
    }

    fun stop(backInTime: Long) {
        isAnimating = false
        animator?.let {
            // Snaps to the full length when little time remains, e.g. duration 10000, play time
            // 9700, backInTime 500: 300 < 500, so the play time jumps to 10000.
            if (it.duration - it.currentPlayTime < backInTime) {
                it.currentPlayTime = it.duration
            }
        }
    }

    companion object {
        const val TRANSFORM_DURATION_MS = 200L
    }
}
