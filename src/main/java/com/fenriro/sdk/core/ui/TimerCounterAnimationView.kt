/*
 * Draws a centred count that pops in and fades in each second, driven by a java.util.Timer firing
 * every millisecond on its own thread. playAnimation resets the counters and schedules the task;
 * each run updates tick, timerValue, size, alpha and label, then posts invalidate so onDraw paints
 * on the UI thread. Reaching duration, or calling cancelAnimation, runs cancelTimer, which stops
 * the timer and clears isAnimating. Callbacks receive a new empty ValueAnimator, so only their
 * timing carries information.
 */
package com.fenriro.sdk.core.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import java.util.Timer
import java.util.TimerTask

/**
 * TimerCounterAnimationView draws a countdown animation.
 * Provides two ways to consumer interact with animation lifecycle.
 * - subscribe on callback via [setAnimatorListener]
 * - observe [isAnimating] state
 *
 */
class TimerCounterAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Ticks per displayed second; with a 1 ms period, 1000 ticks make one second.
         */
        private const val TIMER_TIK_DURATION = 1000
        private const val TIMER_TIK_PERIOD = 1L

        private const val TIMER_TEXT_SIZE = 120F

        private const val TIMER_INITIAL_VALUE = 1000
        private const val ALPHA_MAX_VALUE = 255
    }

    private var timer: Timer? = null
    private var timerValue: Int = 0
    private var animationTimerTextSize = 0F

    private var timerTextSize = TIMER_TEXT_SIZE
    private var timerTextColor = Color.WHITE

    private var animationTimerTextAlpha = ALPHA_MAX_VALUE

    private var timerDisplayValue: String = ""
    private var animatorCallback: AnimatorCallback? = null

    fun setAnimatorListener(animatorCallback: AnimatorCallback?) {
        this.animatorCallback = animatorCallback
    }

    var isAnimating = false


    private val textPaint: TextPaint

    private var yPosOffset: Float = 0F

    init {
        // attrs may be null; values missing from it fall back to 120 px and white.
        attrs.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.TimerCounterAnimationView)
            timerTextSize = typedArray.getDimensionPixelSize(
                R.styleable.TimerCounterAnimationView_android_textSize,
                TIMER_TEXT_SIZE.toInt()
            ).toFloat()
            timerTextColor =
                typedArray.getColor(R.styleable.TimerCounterAnimationView_android_textColor, timerTextColor)

            animationTimerTextSize = timerTextSize
            typedArray.recycle()
        }

        textPaint = TextPaint().apply {
            textSize = timerTextSize
            color = timerTextColor
            isAntiAlias = true
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
        }

        // Half of ascent plus descent is negative; subtracting it from the vertical centre puts
        // the glyphs' midline there, measured at the initial text size.
        yPosOffset = (textPaint.descent() + textPaint.ascent()) / 2
    }

    private fun cancelTimer() {
        isAnimating = false
        timer?.cancel()
        timer = null
    }

    /**
     * Alpha is 0 for the first 200 ticks of each second and 255 after, e.g. tick 150 gives 0, tick
     * 200 gives 255.
     */
    private fun interpolateTextAlpha(input: Int): Int {
        val timerInitialValue = 1000f
        return ((if (input < 200) 0f else timerInitialValue) / timerInitialValue * ALPHA_MAX_VALUE).toInt()
    }

    /**
     * Scales text size by the tick within a second: grows during the first 250 ms,
     * holds the full size, then shrinks after 900 ms.
     */
    private fun interpolateTextSize(input: Int, textSize: Float): Float {
        // Worked values: tick 100 gives 0.4 of textSize, tick 950 gives 1000 - 100 = 900, so 0.9,
        // and tick 999 gives 0.802.
        return (when {
            input < 250 -> 4 * input
            input > 900 -> TIMER_TIK_DURATION - 2 * (input - 900)
            else -> TIMER_TIK_DURATION
        }) / TIMER_TIK_DURATION.toFloat() * textSize
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Size and alpha are written by the timer thread and applied to the shared paint here
        // before each draw.
        textPaint.textSize = animationTimerTextSize
        textPaint.alpha = animationTimerTextAlpha
        canvas.drawText(
            timerDisplayValue,
            width / 2f,
            height / 2 - yPosOffset,
            textPaint
        )
    }


    /**
     * Plays animation that was built on top of Timer, ticking every millisecond.
     * Shows duration in seconds.
     * @param duration - is duration of count down in millis
     * @param reverse - shows the remaining seconds if true, otherwise the elapsed seconds
     */
    fun playAnimation(duration : Long, reverse : Boolean = false) {
        timerValue = 0
        tick = 0
        isAnimating = true
        animatorCallback?.onAnimationStart(ValueAnimator())
        timer?.cancel()

        timer = Timer().apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    if (timerValue < duration) {
                        // Wraps tick at each second boundary and fires onAnimationUpdate on the
                        // timer thread, not posted.
                        if (tick >= TIMER_TIK_DURATION) {
                            animationTimerTextSize = timerTextSize
                            tick = 0
                            animatorCallback?.onAnimationUpdate(ValueAnimator())
                        }
                        animationTimerTextSize = interpolateTextSize(tick, timerTextSize)
                        animationTimerTextAlpha = interpolateTextAlpha(tick)

                        // Integer division; for duration 3000, forward shows 1 for timerValue
                        // 0-999, then 2, then 3; reverse shows 4 at timerValue 0 while alpha is 0,
                        // then 3 for 1-1000, 2 for 1001-2000, 1 for 2001-2999.
                        timerDisplayValue =
                            if (reverse) ((duration + TIMER_TIK_DURATION - timerValue) / TIMER_TIK_DURATION).toString()
                            else ((timerValue + TIMER_TIK_DURATION) / TIMER_TIK_DURATION).toString()

                        // The task runs off the UI thread, so invalidation is posted to the view.
                        post {
                            invalidate()
                        }

                        tick++
                        timerValue++
                    } else {
                        // onAnimationEnd is posted to the UI thread, unlike the update callback.
                        cancelTimer()
                        post {
                            animatorCallback?.onAnimationEnd(ValueAnimator())
                        }
                    }
                }
            }, 0, TIMER_TIK_PERIOD)
        }
    }

    /**
     * Calls onAnimationCancel synchronously on the caller's thread; onAnimationEnd only comes from
     * the timer reaching duration.
     */
    fun cancelAnimation() {
        cancelTimer()
        animatorCallback?.onAnimationCancel(ValueAnimator())
    }


    /**
     * Position within the current second, reset to 0 when it reaches 1000; written by the timer
     * thread.
     */
    private var tick: Int = 0

}
