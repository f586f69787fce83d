/*
 * Draws the span of an applied effect on a timeline that scrolls under a fixed center line.
 * Timeline positions are used directly as pixels. The callback's current position is drawn at the
 * view's horizontal center, so any position p is drawn at p + center - progress. Drawing is
 * clipped to a rounded rect covering positions 0 to the max position. The span runs from
 * startApplyPosition to the center while applying, or to stopApplyPosition once stopped. The
 * setters do not invalidate, so their changes appear only on the next draw.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.fenriro.sdk.veui.R

class TimelineSingleView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {

    private var isApplying = false
    private var startApplyPosition = 0
    private var stopApplyPosition = 0
    private val paint: Paint
    private val rect = Rect()
    private val cornerRadius: Float
    private val cornersPath = Path()
    var actionCallback: ActionCallback? = null

    /**
     * Setting both ends to 0 leaves an empty rect once applying has stopped.
     */
    fun removeLastEffect() {
        startApplyPosition = 0
        stopApplyPosition = 0
    }

    fun startApplying(position: Int) {
        startApplyPosition = position
        isApplying = true
    }

    fun stopApplying(position: Int) {
        stopApplyPosition = position
        isApplying = false
    }

    override fun onDraw(canvas: Canvas) {
        val center = measuredWidth / 2
        val state = actionCallback

        // Without a callback both values are 0, so the clip has no width and nothing is drawn.
        val progress = state?.getCurrentPosition() ?: 0
        val duration = state?.getMaxPosition() ?: 0

        cornersPath.reset()
        val left = (center - progress).toFloat()
        cornersPath.addRoundRect(
            left,
            0f,
            left + duration,
            height.toFloat(),
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
        canvas.clipPath(cornersPath)

        // E.g. width 400 gives center 200; with progress 1000 and start 600 the span begins at
        // -200 and, while applying, ends at 200; stopped at 1100 it ends at 300.
        val start = startApplyPosition + center - progress
        val end = if (isApplying) center else stopApplyPosition + center - progress
        rect[start, 0, end] = height
        canvas.drawRect(rect, paint)
    }

    interface ActionCallback {
        fun getStartPosition(): Int
        fun getCurrentPosition(): Int
        fun getMaxPosition(): Int
    }

    init {
        // The color defaults to a color resource when the attribute is unset, and the corner
        // radius below defaults to 0, giving square corners.
        context.obtainStyledAttributes(attr, R.styleable.TimelineSingleView).apply {
            val color = getColor(
                R.styleable.TimelineSingleView_timeline_applying_effect_color,
                ContextCompat.getColor(context, R.color.supernova_a20)
            )
            recycle()

            paint = Paint().also {
                it.color = color
            }
        }

        context.obtainStyledAttributes(attr, R.styleable.TimelineContainerView).apply {
            cornerRadius = getDimension(
                R.styleable.TimelineContainerView_timeline_video_corner_radius,
                0f
            )
            recycle()
        }
    }
}
