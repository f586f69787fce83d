/*
 * Draws a horizontal bar split into segments whose widths are proportional to a list of durations,
 * with a fixed-width divider after each segment. setDurationList replaces the segments and clears
 * the highlighted one, setMaxDuration sets the scale, and update changes one segment's duration
 * and highlights it in either the fit or the limit colour. Each of these calls invalidates, so
 * onDraw always works from the latest list, scale and highlight. onDraw shifts the canvas right
 * after every segment, so each segment is drawn starting from x = 0 in the shifted coordinates.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.fenriro.sdk.veui.R

class DurationTimeLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    @ColorInt
    private val backgroundColor: Int
    @ColorInt
    private val dividerColor: Int
    @ColorInt
    private val stableColor: Int
    @ColorInt
    private val fitColor: Int
    @ColorInt
    private val limitColor: Int
    private val dividerWidth: Int
    private val cornerRadius: Float
    private val durationList: MutableList<Long> = mutableListOf()
    private val stableItemPaint = Paint()
    private val changeableItemPaint = Paint()
    private val splitFragmentPaint = Paint()
    private val cornersPath = Path()
    private var maxDurationMs = 0L
    /**
     * Index of the segment painted with changeableItemPaint; -1 means no segment is highlighted.
     */
    private var checkedPosition = 1
        set(value) {
            field = value
            invalidate()
        }
    private var limitExceeded = false

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.DurationTimeLineView)
        backgroundColor = attributes.getColor(R.styleable.DurationTimeLineView_timeline_duration_background_color, Color.TRANSPARENT)
        dividerColor = attributes.getColor(R.styleable.DurationTimeLineView_timeline_duration_divider_color, Color.BLACK)
        stableColor = attributes.getColor(R.styleable.DurationTimeLineView_timeline_duration_stable_color, Color.BLACK)
        fitColor = attributes.getColor(R.styleable.DurationTimeLineView_timeline_duration_fit_color, Color.TRANSPARENT)
        limitColor = attributes.getColor(R.styleable.DurationTimeLineView_timeline_duration_limit_color, Color.TRANSPARENT)
        dividerWidth = attributes.getDimensionPixelSize(R.styleable.DurationTimeLineView_timeline_duration_divider_width, 0)
        cornerRadius = attributes.getDimension(R.styleable.DurationTimeLineView_timeline_duration_corner_radius, 0f)
        setBackgroundColor(backgroundColor)
        attributes.recycle()
        setBackgroundColor(backgroundColor)
        splitFragmentPaint.color = dividerColor
        stableItemPaint.color = stableColor
    }

    private fun drawFullHeightRect(canvas: Canvas, start: Float, end: Float, paint: Paint, radius: Float) {
        canvas.drawRoundRect(start, 0f, end, canvas.height.toFloat(), radius, radius, paint)
    }

    override fun onDraw(canvas: Canvas) {
        var fullItemsInList = durationList.size
        if (limitExceeded) {
            fullItemsInList--
        }
        // Pixels per millisecond after reserving room for dividers, with one divider fewer when
        // the limit is exceeded. Example: width 300, dividerWidth 4, three segments, not exceeded,
        // maxDurationMs 9000 gives (300 - 12) / 9000 = 0.032, so a 3000 ms segment is 96 px wide.
        val minItemOneMsWidth = (width - dividerWidth * fullItemsInList).toFloat() / this.maxDurationMs
        durationList.forEachIndexed { index, durationMs ->
            val durationWidth = durationMs * minItemOneMsWidth
            val fragmentPaint = if (index == checkedPosition) changeableItemPaint else stableItemPaint
            drawFullHeightRect(canvas, 0f, durationWidth, fragmentPaint, cornerRadius)
            // The divider sits directly after its segment, so the next segment starts
            // durationWidth + dividerWidth further right.
            drawFullHeightRect(canvas, durationWidth, durationWidth + dividerWidth, splitFragmentPaint, 0f)
            canvas.translate((durationWidth + dividerWidth), 0f)
        }
        canvas.clipPath(cornersPath)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.reset()
        cornersPath.addRoundRect(
                RectF(0f, 0f, width.toFloat(), height.toFloat()), cornerRadius, cornerRadius, Path.Direction.CW)
    }

    fun setDurationList(durationList: List<Long>) {
        this.durationList.run {
            this@run.clear()
            addAll(durationList)
        }
        // Resetting to -1 means all new segments use the stable colour until update picks one.
        this.checkedPosition = -1
        invalidate()
    }

    fun update(position: Int, durationMs: Long, limitExceeded: Boolean) {
        // Positions past the last index throw, so setDurationList must already hold the segment
        // being updated.
        if (position > durationList.lastIndex) {
            throw IllegalArgumentException("Item not exist")
        } else {
            this.checkedPosition = position
            this.limitExceeded = limitExceeded
            // The paint colour is chosen here rather than in onDraw, and reflects the limit flag
            // from the latest update call.
            changeableItemPaint.color = if (limitExceeded) limitColor else fitColor
            this.durationList[position] = durationMs
            invalidate()
        }
    }

    fun setMaxDuration(maxDurationMs: Long) {
        this.maxDurationMs = maxDurationMs
        invalidate()
    }
}
