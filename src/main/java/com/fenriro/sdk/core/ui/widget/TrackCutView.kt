/*
 * Draws a horizontally scrollable waveform of rounded bars under a selection window that stays
 * fixed on screen, and converts the scroll offset into a selection start time. Durations come from
 * setDurations and bar values from setSoundWave. onMeasure sizes the width from the sample count,
 * and onLayout derives the selection and longest durations, the bar count and the scroll range
 * that the time conversions and touch handling depend on. Drags scroll directly, while flings run
 * through OverScroller and computeScroll. Both report onTimelineScrolled while moving and
 * onTimeSelected when the finger lifts or the fling ends.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.R
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class TrackCutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Called at the end of every onLayout with the bar count computed there.
     */
    interface OnLayoutListener {

        /**
         * This method will be called after the view position has been recalculated with measured zone
         */
        fun onViewCalculated(waveBlocks: Int)
    }

    interface OnTimeChangeListener {

        /**
         * Called while the wave view is scrolled by the user input
         */
        fun onTimelineScrolled(currentTimeMs: Long)

        /**
         * Called when the user lifts the finger from the view or inertia ends
         */
        fun onTimeSelected(startTimeMs: Long, durationMs: Long)
    }

    private val wavePaint: Paint
    private val selectionPaint: Paint
    private val playbackPaint: Paint
    private val clearPaint: Paint

    /**
     * One bar per value, with its height scaled against the largest value. The list size also sets
     * the measured width.
     */
    private var resampleData: List<Float> = emptyList()

    /**
     * Eight radii, an x and y pair for each of the four corners, as Path.addRoundRect expects. All
     * are filled with one value in init.
     */
    private val waveCorners = FloatArray(8)
    private val selectionCorners = FloatArray(8)
    private val waveWidth: Float
    private val waveSpacing: Float
    private val waveVerticalMargin: Float
    private val waveMaxHeight: Float
    private val waveMinHeight: Float
    private val selectionMargin: Float
    /**
     * Total horizontal inset, one selectionMargin on each side. It is subtracted in bar counts and
     * added in the measured width.
     */
    private val sideMargins: Float
    private val selectionRounding: Float
    private val waveRounding: Float

    /**
     * Fraction of the selection width, from the left margin, that the playback highlight covers.
     */
    private var playbackPosition: Float = 0f

    private var videoDurationMs: Long = 0
    private var audioDurationMs: Long = 0
    /**
     * Set in onLayout to the shorter of the two durations, and stays zero until the first layout.
     */
    private var selectionDurationMs: Long = 0
    private var longestDurationMs: Long = 0

    /**
     * Start time of the current selection, which setPlaybackPosition measures from. It is written
     * by notifyTimeSelected and scrollToStart.
     */
    private var startOffsetMs: Long = 0
    private var waveBlocksNumber: Int = 0
    /**
     * Largest allowed scrollX in pixels. Zero means the view cannot scroll, and touches are then
     * ignored.
     */
    private var widthScrollable: Int = 0

    /**
     * Set by a drag and cleared by a fling, so ACTION_UP reports a selection only for a plain
     * drag. A fling reports when it finishes instead.
     */
    private var hasScroll = false
    // listeners for calculated measurements
    private var timeChangeListener: OnTimeChangeListener? = null
    private var layoutListener: OnLayoutListener? = null

    private val gestureDetector: GestureDetector
    private val scroller: OverScroller = OverScroller(context)

    @ColorInt
    private val selectionColor: Int
    @ColorInt
    private var playbackColor: Int
    @ColorInt
    private var waveColor: Int

    init {
        selectionMargin = resources.getDimension(R.dimen.track_cut_playback_margin)
        sideMargins = selectionMargin * 2
        selectionRounding = resources.getDimension(R.dimen.track_cut_playback_rounding)
        waveRounding = resources.getDimension(R.dimen.track_cut_wave_rounding)
        waveWidth = resources.getDimension(R.dimen.track_cut_wave_width)
        waveSpacing = resources.getDimension(R.dimen.track_cut_wave_spacing)
        waveVerticalMargin = resources.getDimension(R.dimen.track_cut_wave_vertical_margin)
        waveMaxHeight = resources.getDimension(R.dimen.track_cut_wave_max_height)
        waveMinHeight = resources.getDimension(R.dimen.track_cut_wave_min_height)

        for (index in waveCorners.indices) {
            waveCorners[index] = waveRounding
        }

        for (index in selectionCorners.indices) {
            selectionCorners[index] = selectionRounding
        }

        // Selection and playback colors come from XML attributes with resource defaults. The
        // TypedArray must be recycled after reading.
        context.obtainStyledAttributes(attrs, R.styleable.TrackCutView).apply {
            selectionColor = getColor(
                R.styleable.TrackCutView_backgroundSelectorColor,
                ContextCompat.getColor(context, R.color.trackCutSelectionGray)
            )
            playbackColor = getColor(
                R.styleable.TrackCutView_playbackSelectorColor,
                ContextCompat.getColor(context, R.color.black)
            )
            recycle()
        }

        waveColor = ContextCompat.getColor(context, R.color.trackCutWaveGray)
        wavePaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = waveColor
            it.style = Paint.Style.FILL
        }
        selectionPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = selectionColor
            it.style = Paint.Style.FILL
        }
        playbackPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = playbackColor
            it.style = Paint.Style.FILL
        }
        // CLEAR mode erases pixels inside the saved layer, which cuts parts out of the playback
        // highlight.
        clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        }

        gestureDetector = GestureDetector(context, MyGestureListener())
    }

    /**
     * Calculate scroll offset in pixels using current time of video
     */
    private fun calculateScrollFromTime(currentTime: Long): Int {
        // Maps time in [0, longest − selection] linearly onto [0, widthScrollable]. For example,
        // longest 60000, selection 20000 and widthScrollable 800 give 10000 ms → 10000·800/40000 =
        // 200 px. Equal durations leave no range, so the result is 0.
        val maxScrollTime = longestDurationMs - selectionDurationMs
        return if (maxScrollTime == 0L) {
            0
        } else {
            (currentTime.toFloat() * widthScrollable / maxScrollTime).toInt()
        }
    }

    /**
     * Calculate current time using scroll view offset in pixels
     */
    private fun calculateScrolledTime(offset: Int): Long {
        // Inverse of calculateScrollFromTime, so with the numbers above, offset 200 →
        // 200/800·40000 = 10000 ms.
        return (((offset.toFloat() / widthScrollable.toFloat()) * (longestDurationMs - selectionDurationMs)).toLong())
    }

    /**
     * Returns the inset applied to both the top and bottom of a bar. A percent of 1 gives 0, a
     * full max-height bar, and 0 gives range/2, leaving waveMinHeight. With max 40, min 8 and
     * percent 0.5, the inset is (32 − 16)/2 = 8, so the bar is 24 tall.
     */
    private fun calculateWaveHeight(percents: Float): Float {
        val range = waveMaxHeight - waveMinHeight
        return (range - percents * range) / 2
    }

    /**
     * Redraws the wave path in the playback color inside an offscreen layer over the visible area.
     * It then erases the left margin and everything right of the playback point, so only the bars
     * between the selection start and the playback position stay highlighted.
     */
    private fun drawPlaybackOverlay(path: Path, canvas: Canvas) {
        canvas.saveLayer(
            RectF(scrollX.toFloat(), 0f, scrollX.toFloat() + canvas.width, canvas.height.toFloat()),
            playbackPaint
        )
        canvas.drawPath(path, playbackPaint)
        canvas.drawRect(
            scrollX.toFloat(),
            0f, scrollX + selectionMargin, canvas.height.toFloat(), clearPaint
        )
        // For example, width 400, margin 16 and position 0.5 give (400 − 32)·0.5 = 184, so
        // clearing starts 200 px right of scrollX.
        val offset = (canvas.width - sideMargins) * playbackPosition
        canvas.drawRect(
            scrollX + selectionMargin + offset,
            0f,
            scrollX + selectionMargin + canvas.width,
            canvas.height.toFloat(),
            clearPaint
        )
        canvas.restore()
    }

    /**
     * Adding scrollX keeps the rounded selection rectangle fixed on screen while the content under
     * it scrolls.
     */
    private fun drawSelectionOverlay(canvas: Canvas) {
        val selectionPath = Path()
        selectionPath.addRoundRect(
            scrollX.toFloat() + selectionMargin,
            0f,
            scrollX.toFloat() + canvas.width - selectionMargin,
            canvas.height.toFloat(),
            selectionCorners,
            Path.Direction.CW
        )
        canvas.drawPath(selectionPath, selectionPaint)
    }

    /**
     * Builds a path holding only the bars that can be visible at the current scrollX, then draws
     * the selection, the wave and the playback highlight.
     */
    private fun drawWave(canvas: Canvas) {
        val path = Path()
        val vertical = waveVerticalMargin
        val bottom = vertical + waveMaxHeight
        // determine how many waves we can draw now
        val blocksLeft =
            ceil((canvas.width.toFloat() + sideMargins) / (waveWidth + waveSpacing)).toInt()
        // calculate first visible position according to horizontal scroll
        val firstIndex = (max(
            ((scrollX.toFloat() - selectionMargin) / (waveWidth + waveSpacing)).toInt(),
            0
        ))
        // Clamped to the data size so the loop never indexes past the samples. For example,
        // scrollX 116, margin 16 and cell 10 give firstIndex 10.
        val lastIndex = min(firstIndex + blocksLeft, resampleData.size)

        val standardOffset = waveWidth + waveSpacing
        val firstOffset = if (firstIndex > 0) {
            selectionMargin + firstIndex * standardOffset - waveSpacing
        } else {
            selectionMargin + firstIndex * standardOffset
        }
        var left = firstOffset
        var right = left + waveWidth
        // samples are normalized by the largest one
        val maxSample = resampleData.maxOrNull()
        maxSample?.let { maxSample ->
            for (index in firstIndex until lastIndex) {
                val currentSample = resampleData[index]
                val percent = currentSample / maxSample
                val waveOffset = calculateWaveHeight(percent)
                path.addRoundRect(
                    left,
                    vertical + waveOffset,
                    right,
                    bottom - waveOffset,
                    waveCorners,
                    Path.Direction.CW
                )
                left = right + waveSpacing
                right = left + waveWidth
            }

            // Draw order matters: the selection is the background, the wave sits on it, and the
            // playback layer sits on top of the wave.
            drawSelectionOverlay(canvas)
            canvas.drawPath(path, wavePaint)
            drawPlaybackOverlay(path, canvas)
        }
    }

    /**
     * Also stores the start as startOffsetMs, so later playback positions are measured from the
     * new selection.
     */
    private fun notifyTimeSelected(offset: Int) {
        val startTime = calculateScrolledTime(offset)
        startOffsetMs = startTime
        timeChangeListener?.onTimeSelected(startTime, selectionDurationMs)
    }

    /**
     * Runs each frame while a fling is animating. It reports every intermediate time and reports
     * the final selection once, when the scroller finishes. postInvalidateOnAnimation keeps the
     * frames coming.
     */
    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            timeChangeListener?.onTimelineScrolled(calculateScrolledTime(scroller.currX))
            if (scroller.isFinished) {
                notifyTimeSelected(scroller.currX)
            }
            postInvalidateOnAnimation()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.let { drawWave(it) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // When audio is longer, the bar count is stretched by audio/video and the extra pixel
        // width becomes the scroll range. For example, width 400, sideMargins 32, cell 10 and
        // spacing 4 give 36 blocks. Audio 60000 against video 20000 then gives 108 bars and 108·10
        // − 4 + 32 − 400 = 708 px. Otherwise only the visible bars are counted and nothing
        // scrolls.
        selectionDurationMs = minOf(audioDurationMs, videoDurationMs)
        longestDurationMs = maxOf(audioDurationMs, videoDurationMs)
        val widthCell = waveWidth + waveSpacing
        val moreSide = if (audioDurationMs > videoDurationMs) {
            val blocks = ((width.toFloat() - sideMargins) / widthCell).toInt()
            waveBlocksNumber = (audioDurationMs * blocks / videoDurationMs).toInt()
            (waveBlocksNumber * widthCell - waveSpacing + sideMargins - width).toInt()
        } else {
            waveBlocksNumber = ((width - sideMargins) / widthCell).toInt()
            0
        }

        widthScrollable = moreSide
        layoutListener?.onViewCalculated(waveBlocksNumber)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec is ignored, and the width is sized to fit every bar plus the side
        // margins. The height is taken from the spec size.
        val measuredWidth =
            (resampleData.size.toFloat() * (waveWidth + waveSpacing) - waveSpacing + sideMargins).toInt()
        val measuredHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Handle touch events
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // disable parent scrolling while this view active
        parent.requestDisallowInterceptTouchEvent(true)
        // The event is consumed even when the view cannot scroll, but gestures are processed only
        // when a scroll range exists.
        if (widthScrollable > 0) {
            gestureDetector.onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_UP) {
                // notify about selection if user lifted the finger only
                if (hasScroll) {
                    notifyTimeSelected(scrollX)
                    hasScroll = false
                }
            }
        }
        return true
    }

    /**
     * Start position auto-select. Scroll will be applied
     */
    fun scrollToStart(currentTimeMs: Long) {
        // Listeners are not notified here, but the playback position is taken from this start.
        startOffsetMs = currentTimeMs
        // Takes effect correctly only after onLayout has set the durations and widthScrollable.
        scrollTo(calculateScrollFromTime(currentTimeMs), 0)
    }

    /**
     * Set audio and video durations (in millis). Values will be used to calculate offsets.
     */
    fun setDurations(audioDurationMs: Long, videoDurationMs: Long) {
        // Does not request layout, so the values are used from the next onLayout.
        this.audioDurationMs = audioDurationMs
        this.videoDurationMs = videoDurationMs
    }

    fun setLayoutListener(listener: OnLayoutListener) {
        this.layoutListener = listener
    }

    /**
     * Set current playback position to display on the wave.
     */
    fun setPlaybackPosition(currentTimeMs: Long) {
        // Ignored until a layout has set a non-zero selection. For example, start 10000, current
        // 15000 and selection 20000 give 0.25.
        if (selectionDurationMs > 0) {
            playbackPosition = ((currentTimeMs - startOffsetMs).toFloat() / selectionDurationMs.toFloat())
            postInvalidate()
        }
    }

    /**
     * Set resampled audio samples list.
     */
    fun setSoundWave(data: List<Float>) {
        // Only invalidates, so the measured width follows the new data on the next layout pass.
        // The current scroll position is reported as the selection right away.
        resampleData = data
        invalidate()
        notifyTimeSelected(scrollX)
    }

    fun setTimeChangeListener(listener: OnTimeChangeListener) {
        this.timeChangeListener = listener
    }

    fun stopScrolling() {
        // Stops a fling without reporting it, because computeScroll then sees a finished scroller
        // and never calls notifyTimeSelected.
        scroller.forceFinished(true)
    }

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * A touch during a fling stops it where it is and reports that position as the selection.
         */
        override fun onDown(event: MotionEvent): Boolean {
            if (!scroller.isFinished) {
                scroller.forceFinished(true)
                postInvalidateOnAnimation()
                notifyTimeSelected(scrollX)
            }

            if (hasScroll) {
                timeChangeListener?.onTimelineScrolled(calculateScrolledTime(scrollX))
            }
            return true
        }

        override fun onFling(
            event1: MotionEvent?,
            event2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            scroller.forceFinished(true)
            // Velocity is negated because a leftward swipe must increase scrollX. The fling is
            // bounded to [0, widthScrollable].
            scroller.fling(scrollX, 0, -velocityX.toInt(), 0, 0, widthScrollable, 0, 0)
            postInvalidateOnAnimation()
            hasScroll = false
            return true
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceX is positive when the finger moves left. The result is clamped to [0,
            // widthScrollable].
            val targetScroll = (scrollX + distanceX).roundToInt()
            val finalScroll = if (targetScroll <= 0) 0 else {
                if (targetScroll > widthScrollable) {
                    widthScrollable
                } else targetScroll
            }

            scrollTo(finalScroll, 0)
            timeChangeListener?.onTimelineScrolled(calculateScrolledTime(finalScroll))
            hasScroll = true

            return true
        }
    }
}
