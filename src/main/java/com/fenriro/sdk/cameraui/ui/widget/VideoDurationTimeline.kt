/*
 * Draws a rounded track with a shaded recorded part, evenly spaced tick marks and a vertical
 * cursor, and lets the user drag the cursor to pick a duration between minDurationMs and
 * maxDurationMs. Touches set currentPointerPosition. It is held between the right end of the
 * recorded part and the view width, and onActionCallback receives that position converted to
 * milliseconds and rounded down to 100 ms. Changing any of the three duration properties redraws
 * the view. onSizeChanged rebuilds cornersPath, which both background passes draw. After the first
 * layout, the cursor moves to the right edge, which maps to maxDurationMs.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.fenriro.sdk.cameraui.R
import kotlin.math.max
import kotlin.math.min

/**
 * View which helps user to customize video length
 */
class VideoDurationTimeline @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, @AttrRes defStyle: Int = 0
) : View(context, attrs, defStyle) {

    // Paint for default background
    private val defaultBackgroundPaint = Paint()

    // Paint for recorded part background
    private val recordedBackgroundPaint = Paint()

    // Paint for default lines
    private val defaultLinesPaint = Paint().apply {
        isAntiAlias = true
    }

    // Paint for recorded lines
    private val recordedLinesPaint = Paint().apply {
        isAntiAlias = true
    }

    // Paint for cursor
    private val cursorPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }

    // Background corners path
    private val cornersPath = Path()

    // Variables which are set in style
    private val lineWidth: Float
    private val linesHeightPercent: Float
    private val linesIntervalMs: Long
    private val cornerRadius: Float
    private val disabledAlpha: Float

    /**
     * The already recorded length. onDraw shades the track up to it, after subtracting
     * minDurationMs, and onTouchEvent never lets the cursor move left of it.
     */
    var recordedDurationMs: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    // The most duration which can be reached on timeline
    var maxDurationMs: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    // The least duration which can be reached on timeline
    var minDurationMs: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    // Current position of pointer
    private var currentPointerPosition: Float = 0F

    var onActionCallback: ActionCallback? = null

    /**
     * The cursor starts at the right edge. If the view is not laid out yet, width is still 0, so
     * the move waits for a layout listener that runs once.
     */
    init {
        // Move position to right after first layout
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            currentPointerPosition = width.toFloat()
            notifyPositionChanged()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                ) {
                    // The listener removes itself, so later layouts do not reset the user's chosen
                    // position.
                    v.removeOnLayoutChangeListener(this)
                    currentPointerPosition = width.toFloat()
                    notifyPositionChanged()
                }
            })
        }

        // Each attribute falls back to a resource or literal default when it is absent from XML,
        // and the TypedArray is recycled after all values are read.
        context.obtainStyledAttributes(attrs, R.styleable.VideoDurationTimeline).apply {
            // default background
            defaultBackgroundPaint.color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_default_background_color,
                    ContextCompat.getColor(context, R.color.black50)
            )

            // recorded part background
            recordedBackgroundPaint.color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_background_color,
                    ContextCompat.getColor(context, R.color.white90)
            )

            // lines
            lineWidth = getDimension(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_lines_width,
                    context.resources.getDimension(R.dimen.video_duration_timeline_line_width)
            )
            linesHeightPercent = getFloat(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_lines_height_percent,
                    DEFAULT_LINES_HEIGHT_PERCENT
            )
            // This value is the divisor for the tick count in drawLines, so a value of 0 there
            // throws ArithmeticException.
            linesIntervalMs = getInt(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_lines_interval_ms,
                    1000
            ).toLong()

            // default lines
            defaultLinesPaint.color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_default_lines_color,
                    ContextCompat.getColor(context, R.color.neutralLight)
            )

            // recorded lines
            recordedLinesPaint.color = getColor(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_recorded_lines_color,
                    ContextCompat.getColor(context, R.color.white50)
            )

            // cursor
            cursorPaint.apply {
                strokeWidth = getDimension(
                        R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_width,
                        context.resources.getDimension(R.dimen.video_duration_timeline_pointer_width)
                )
                color = getColor(
                        R.styleable.VideoDurationTimeline_video_duration_timeline_cursor_color,
                        ContextCompat.getColor(context, R.color.white)
                )
            }

            // corners
            cornerRadius = getDimension(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_corner_radius,
                    context.resources.getDimension(R.dimen.video_duration_timeline_corner_radius)
            )

            // setEnabled(false) applies this value as the view's alpha.
            disabledAlpha = getFloat(
                    R.styleable.VideoDurationTimeline_video_duration_timeline_disabled_alpha,
                    0.5F
            )
        }.recycle()
    }

    /**
     * Shifts the line right by half the stroke and stops it one full stroke short of the right
     * edge. Example: stroke 4, width 300, position 300 gives min(302, 296) = 296. The vertical
     * inset of half a stroke keeps the round caps inside the view.
     */
    private fun drawCursor(canvas: Canvas, position: Float) {
        val halfCursorWidth = cursorPaint.strokeWidth / 2

        val pointerPos =
                min(position + halfCursorWidth, canvas.width - halfCursorWidth * 2)

        canvas.drawLine(
                pointerPos,
                halfCursorWidth,
                pointerPos,
                canvas.height - halfCursorWidth,
                cursorPaint
        )
    }

    private fun drawDefaultBackground(canvas: Canvas) {
        canvas.drawPath(cornersPath, defaultBackgroundPaint)
    }

    /**
     * linesCount counts both ends of the range. With min 0, max 10000 and interval 1000 it is 11,
     * and gap is (width − 11·lineWidth)/10. The loop skips the first and last index, so only inner
     * ticks are drawn, each shifted right by cursorPaint.strokeWidth. A range shorter than one
     * interval gives linesCount 1 and draws nothing.
     */
    private fun drawLines(canvas: Canvas, recordedPartPosition: Float) {
        val halfPointerWidth = cursorPaint.strokeWidth
        val linesCount = ((maxDurationMs - minDurationMs) / linesIntervalMs).toInt() + 1

        val remainderWidth = canvas.width - lineWidth * linesCount

        val gap = remainderWidth / (linesCount - 1)

        // Ticks are centred vertically. Example: height 50 and 0.2 give 10 px ticks with 20 px
        // above and below.
        val linesHeight = canvas.height * linesHeightPercent

        val linesVerticalPadding = (canvas.height - linesHeight) / 2

        for (i in 1 until linesCount - 1) {
            val x = i * (gap + lineWidth) + halfPointerWidth

            canvas.drawRect(
                    x,
                    linesVerticalPadding,
                    x + lineWidth,
                    linesVerticalPadding + linesHeight,
                    if (x + lineWidth <= recordedPartPosition) recordedLinesPaint else defaultLinesPaint
            )
        }
    }

    /**
     * Intersects a rectangle from 0 to endPos with the rounded cornersPath, so the shade keeps the
     * track's rounded left corners. A new Path is built on every draw.
     */
    private fun drawRecordedBackground(canvas: Canvas, endPos: Float) {
        val recordedRegionPath = Path()

        val recordedRectPath = Path().apply {
            addRect(0f, 0f, endPos, canvas.height.toFloat(), Path.Direction.CW)
        }

        recordedRegionPath.apply {
            addPath(cornersPath)
            op(recordedRectPath, cornersPath, Path.Op.INTERSECT)
        }

        canvas.drawPath(recordedRegionPath, recordedBackgroundPaint)
    }

    private fun notifyPositionChanged() {
        onActionCallback?.onRequestedDurationChanged(getRequestedDurationMs())
    }

    // Duration is rounded down to a multiple of 100 ms
    private fun positionToDurationMs(position: Float): Long {
        // The pixel position is scaled onto the range and offset by the minimum. Example: width
        // 300, min 1000, max 16000, position 151 gives 151·15000/300 = 7550, plus 1000 is 8550,
        // which rounds down to 8500.
        return ((position * (maxDurationMs - minDurationMs) / width).toLong() + minDurationMs) / 100 * 100
    }

    /**
     * The input is a duration measured from minDurationMs, so callers subtract the minimum first.
     * Example: width 300 and range 15000 map 7500 to 150 px. When maxDurationMs is 0, the result
     * is 0.
     */
    fun durationToPosition(durationMs: Long): Float {
        return if (maxDurationMs == 0L) 0F else durationMs * (width.toFloat() / (maxDurationMs - minDurationMs))
    }

    fun getRequestedDurationMs(): Long = positionToDurationMs(currentPointerPosition)

    /**
     * Paint order matters. The recorded shade goes down first, the full rounded background is
     * painted over it, then the ticks, and the cursor last so it stays on top.
     */
    override fun onDraw(canvas: Canvas) {
        // Clamped at 0, so a recorded length below the minimum gives no negative width.
        val recordedPartPosition = durationToPosition(max(recordedDurationMs - minDurationMs, 0L))

        drawRecordedBackground(canvas, recordedPartPosition)

        drawDefaultBackground(canvas)

        drawLines(canvas, recordedPartPosition)

        drawCursor(canvas, currentPointerPosition)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The path is sized from the new width and height, so the background shapes follow the
        // view's current size.
        cornersPath.apply {
            reset()
            addRoundRect(
                    RectF(0f, 0f, width.toFloat(), height.toFloat()),
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
            )
        }
    }

    /**
     * Normally such warnings are reported by the lint analyzer.
     * But this is a custom view and we already have user interaction implemented via onTouchEvent().
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // While disabled, events are consumed but the cursor does not move and no callback fires.
        if (!isEnabled) return true

        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            // Stops a parent, such as a scrolling container, from taking over the drag once it
            // starts.
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        // DOWN and MOVE store the raw x and go on to clamping below. UP only reports the position
        // already stored. Any other action, such as CANCEL, only redraws.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> currentPointerPosition = event.x
            MotionEvent.ACTION_UP -> {
                notifyPositionChanged()
                invalidate()
                return true
            }
            else -> {
                invalidate()
                return true
            }
        }


        // The lower bound is the right end of the recorded part, or 0 if nothing is recorded.
        // Example: recorded 5000, min 1000, range 15000, width 300 gives 4000·300/15000 = 80 px.
        val recordedPosition =
                if (recordedDurationMs == 0L) 0F else
                    durationToPosition(max(recordedDurationMs - minDurationMs, 0L))

        currentPointerPosition = max(currentPointerPosition, recordedPosition)
        currentPointerPosition = min(currentPointerPosition, width.toFloat())

        // Called on every DOWN and MOVE, so the callback follows the drag continuously, not just
        // on release.
        notifyPositionChanged()
        invalidate()

        return true
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Dims the whole view rather than just its paints.
        alpha = if (enabled) 1.0F else disabledAlpha
    }

    /**
     * Receives the requested duration in ms, already rounded down to 100 ms, after drags, on
     * release and after the first layout.
     */
    interface ActionCallback {
        fun onRequestedDurationChanged(requestedDurationMs: Long)
    }

    companion object {
        private const val DEFAULT_LINES_HEIGHT_PERCENT = 0.2F
    }
}
