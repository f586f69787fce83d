/*
 * Lays out one view per video range on a horizontal timeline. Each range is as wide as its
 * playback duration times timeMsPerPixel, and the ranges sit end to end after a start position;
 * optional transition icons sit on the left edge of the range they lead into. setThumbsMeta sets
 * the pixel scale once layout has run, and setScale changes it; until the scale is non-zero, no
 * range is sized or placed. Touches on a range go to a TimelineDragTouchListener whose callback
 * resizes the range from its left or right pointer, shifts its neighbours and, near a screen edge,
 * auto-scrolls with a Scroller pumped by a main-thread Handler. When a drag ends, new play bounds
 * are read back from the view's offset and width and reported through ActionCallback, which also
 * supplies positions, aspect ratio and duration text.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.ui.widget.TransitionIconView
import com.fenriro.sdk.veui.ui.widget.gestures.ClickGestureDetector
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sign

/**
 * Children are placed with absolute x values inside this container, and dispatchDraw moves the
 * container itself by changing its x rather than scrolling its content.
 */
internal class TimelineVideoContainerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Raises the clicked range above its siblings first, then reports its range; a view with no
     * range tag is still raised but nothing is reported.
     */
    private val onRangeClickCallback: (View) -> Unit = { view: View ->
        view.elevation = CHILD_MAX_ELEVATION
        getVideoRange(view)?.let { range ->
            actionCallback?.onVideoRangeClicked(range)
        }
    }

    /**
     * If the view has no drag mode yet, it is set to EFFECT, which reports a long click instead of
     * dragging. A LEFT_POINTER or RIGHT_POINTER mode that is already set starts a resize drag, and
     * previousScrollPosition is reset so scroller deltas count from zero. Returning false leaves
     * the long press unconsumed.
     */
    private val onRangeLongClickListener = OnLongClickListener { view ->
        val range = getVideoRange(view) ?: return@OnLongClickListener false
        view.effectDragMode = view.effectDragMode ?: DragMode.EFFECT
        if (view.effectDragMode != DragMode.EFFECT) {
            previousScrollPosition = 0
            videoRangeDragTouchListener.startDrag(view)
        } else {
            actionCallback?.onVideoRangeLongClicked(range)
        }
        false
    }

    /**
     * Transition icons carry their TransitionData as the plain view tag (set in setVideoRanges),
     * so this cast fails for any other view.
     */
    private val onTransitionIconClickCallback: (View) -> Unit = { view: View ->
        val data = view.tag as TransitionData
        actionCallback?.onTransitionIconClicked(data)
    }

    /**
     * Receives touches on the container's own area through the touch listener set in init; a click
     * there reports a null range, which clears the selection.
     */
    private val clickGestureDetector = ClickGestureDetector(object : ClickGestureDetector.ActionCallback {
        override fun onClick() = actionCallback?.onVideoRangeClicked(null) ?: Unit
    })

    /**
     * Drives auto-scroll during a drag; isScrollerIdle tells onLocation whether to resize from
     * finger movement or leave resizing to scrollerRunnable.
     */
    private val scroller = Scroller(context, DecelerateInterpolator())
    private var isScrollerIdle = true
    private val videoRangeDragTouchListener = TimelineDragTouchListener(VideoRangeDragTouchCallback())

    private val scrollerHandler = Handler(Looper.getMainLooper())
    /**
     * Runs about every SCROLLER_UPDATE_DELAY_MS while auto-scrolling. It takes the scroller
     * movement not yet applied and rounds it away from zero to a multiple of 4 with scaleUp (currX
     * 13 after 0 gives 16), then resizes the dragged range by that amount. A negative result moves
     * every range and icon right by twice its size; otherwise the container moves left by it. The
     * loop stops when the scroller is finished, no view is being dragged, or the delta is zero.
     */
    private val scrollerRunnable = object : Runnable {
        override fun run() {
            val computeScrollOffset = scroller.computeScrollOffset()
            val viewInDrag = videoRangeDragTouchListener.currentViewInDrag
            val i = scaleUp((scroller.currX - previousScrollPosition), 4)
            if (computeScrollOffset && viewInDrag != null && i != 0) {
                val offset = updateViewSizeOnDrag(viewInDrag, i)
                if (offset < 0) {
                    videoRanges.forEach { it.second.x -= (offset * 2) }
                    transitions.forEach { it.second.x -= (offset * 2) }
                } else {
                    x -= offset
                }
                previousScrollPosition = scroller.currX
                requestLayout()
                // Clearing pending callbacks before reposting keeps a single tick chain, even when
                // onLocation has also posted this runnable.
                scrollerHandler.removeCallbacksAndMessages(null)
                scrollerHandler.postDelayed(this, SCROLLER_UPDATE_DELAY_MS)
            } else {
                // Stops the scroller and resets the applied position, so the next auto-scroll
                // starts counting from zero.
                isScrollerIdle = true
                scroller.forceFinished(true)
                previousScrollPosition = 0
                scrollerHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * The order of this list is the left-to-right order of the ranges; entries are matched by
     * mediaId, never by position.
     */
    private var videoRanges: List<Pair<VideoRecordRange, TimelinePointersView>> = emptyList()
    private var transitions: List<Pair<TransitionData, TransitionIconView>> = emptyList()
    /**
     * True from onScaleStarted until the next setThumbsMeta; while set, range views stretch their
     * existing thumbnails by the ratio of the current scale to previousThumbsTimeMsPerPixel.
     */
    private var shouldScaleVideoTimeline = false
    /**
     * The currentPosition last applied in dispatchDraw; onEnd uses it to turn a dragged edge into
     * a scroll amount.
     */
    private var previousPosition = 0
    /**
     * Set in onMeasure to the measured width capped at the screen width; it is the base for
     * auto-scroll edge zones and for the pixel scale.
     */
    private var visibleAreaWidth = 0
    /**
     * Zero until onSizeChanged computes it once from imageHeight and the aspect ratio.
     */
    private var imageWidth = 0
    /**
     * Multiplied by a duration in milliseconds to give a width in pixels throughout this class;
     * zero means no scale is known yet.
     */
    private var timeMsPerPixel = 0.0
    /**
     * The scale for zoom 1, taken from the thumbnail metadata; setScale multiplies it by the zoom
     * factor.
     */
    private var defaultTimeMsPerPixel = 0.0
    /**
     * The scale at which the current thumbnails were produced.
     */
    private var previousThumbsTimeMsPerPixel = 0.0
    /**
     * Scroller x already applied to the dragged range, so each tick applies only the new part.
     */
    private var previousScrollPosition = 0
    private var selectedVideoRange: VideoRecordRange? = null
    /**
     * Only read in setRangeViewParams, so a change schedules a full relayout pass.
     */
    var shouldSetThumbsParamsDirectly: Boolean = false
        set(value) {
            field = value
            invalidateView()
        }
    var actionCallback: ActionCallback? = null
    private var supportsTransitions: Boolean = false

    /**
     * Fraction of the visible width at each edge where a dragged pointer triggers auto-scroll,
     * clamped to 0..1 with a default of 0.1.
     */
    private val scrollableAreaPercent: Float
    /**
     * Pixels added to the auto-scroll distance each time performHorizontalScroll decides to keep
     * scrolling.
     */
    private val scrollInitialOffset: Int

    internal val imageHeight: Int
    private val cornerRadius: Float

    @DrawableRes
    private val rangeLeftPointerResId: Int

    @DrawableRes
    private val rangeRightPointerResId: Int

    @DrawableRes
    private val transitionIconBg: Int
    private val transitionIconViewSize: Int
    private val transitionIconImageSize: Int

    @ColorInt
    private val videoViewBgColor: Int

    /**
     * Uses 1.25 when no ActionCallback is attached.
     */
    private val timelineVideoViewCallback = object : TimelineVideoView.ActionCallback {
        override val aspect: Float
            get() = actionCallback?.aspectRatio ?: 1.25f
    }

    /**
     * All styled attributes are read before the TypedArray is recycled; the vals above can only be
     * assigned here.
     */
    init {
        context
            .obtainStyledAttributes(attr, R.styleable.TimelineContainerView)
            .apply {
                scrollableAreaPercent = getFloat(
                    R.styleable.TimelineContainerView_timeline_scrollable_area_percent,
                    0.1f
                ).coerceIn(0f, 1f)

                scrollInitialOffset = getDimensionPixelOffset(
                    R.styleable.TimelineContainerView_timeline_scroll_initial_offset,
                    context.resources.getDimensionPixelSize(R.dimen.timeline_music_scroll_distance)
                )

                imageHeight = getDimensionPixelSize(
                    R.styleable.TimelineContainerView_timeline_video_timeline_height,
                    context.resources.getDimensionPixelSize(R.dimen.timeline_video_height)
                )

                cornerRadius = getDimension(R.styleable.TimelineContainerView_timeline_video_corner_radius, 0f)

                rangeLeftPointerResId = getResourceId(
                    R.styleable.TimelineContainerView_timelineVideoRangeLeftPointer,
                    R.drawable.ic_timeline_left_pointer
                )

                rangeRightPointerResId = getResourceId(
                    R.styleable.TimelineContainerView_timelineVideoRangeRightPointer,
                    R.drawable.ic_timeline_right_pointer
                )

                transitionIconBg = getResourceId(
                    R.styleable.TimelineContainerView_timelineTransitionIconBg,
                    R.drawable.bg_transition_icon
                )

                transitionIconViewSize = getDimensionPixelSize(
                    R.styleable.TimelineContainerView_timelineTransitionIconViewSize,
                    context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_view_size)
                )

                transitionIconImageSize = getDimensionPixelSize(
                    R.styleable.TimelineContainerView_timelineTransitionIconImageSize,
                    context.resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_image_size)
                )

                videoViewBgColor = getColor(
                    R.styleable.TimelineContainerView_timelineVideoViewBgColor,
                    Color.WHITE
                )
            }
            .recycle()

        // Returning false lets normal touch handling continue after the click detector has seen
        // the event.
        setOnTouchListener { _, event ->
            clickGestureDetector.onTouchEvent(event)
            false
        }
    }

    /**
     * The initial width is the playback duration times timeMsPerPixel, so 4000 ms at 0.05 px/ms
     * gives 200 px, and before a scale is known it gives 0. The video view is nested in a wrapper
     * that adds a time label, and then in a pointers view that receives the listeners and initial
     * position.
     */
    private fun createVideoRangeView(range: VideoRecordRange) = TimelineVideoView(context).run {
        id = View.generateViewId()
        layoutParams = ViewGroup.LayoutParams(
            (range.providePlaybackDurationMs() * timeMsPerPixel).roundToInt(),
            imageHeight
        )
        bgColor = videoViewBgColor
        this.cornerRadius = this@TimelineVideoContainerView.cornerRadius
        actionCallback = timelineVideoViewCallback
        wrapToPointersView(VideoTimelineWrapperView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight)
            addView(this@run)
            addTimeLabel()
            foreground = ContextCompat.getDrawable(context, R.drawable.bg_selectable_video_timeline)
        }, range)
    }

    /**
     * Walks down the nesting built in createVideoRangeView from the pointers view through the
     * wrapper to the video view; any other view type throws.
     */
    private fun getContentView(view: View): TimelineVideoView =
        when (view) {
            is TimelinePointersView -> getContentView(view.contentView)
            is TimelineVideoView -> view
            is VideoTimelineWrapperView -> view.getVideoTimelineView()
            else -> throw IllegalArgumentException("Not found")
        }

    /**
     * Same walk as getContentView but ends at the wrapper's time label; unknown view types give
     * null instead of throwing.
     */
    private fun getTimeView(view: View): TextView? =
        when {
            view is TimelinePointersView -> getTimeView(view.contentView)
            view is TextView -> view
            view is VideoTimelineWrapperView -> view.getTimeLabelText()
            else -> null
        }

    /**
     * Gives null for a view without a range tag, such as a transition icon.
     */
    private fun getVideoRange(view: View) = view.getTag(R.id.tag_video_range) as? VideoRecordRange

    /**
     * Places every icon, then gives it a lower elevation whenever its left edge falls inside the
     * previous icon's span. The step spreads the 8 to 4 range over the icon count: with 4 icons
     * the step is 1, so a run of overlapping icons gets 7, 6, 5, 4, 4. An icon that does not
     * overlap keeps the current value rather than resetting to 8. With no icons the loop never
     * runs, so the step is unused.
     */
    private fun invalidateTransitionViews() {
        var prevElevation = TRANSITION_ICON_MAX_ELEVATION
        val step = (TRANSITION_ICON_MAX_ELEVATION - TRANSITION_ICON_MIN_ELEVATION) / transitions.size
        // Starts as an empty-width span at 0, so the first icon only counts as overlapping if its
        // x is exactly 0.
        var prevRange = 0f..0f

        transitions.forEach {
            val view = it.second
            setTransitionIconParams(view, it.first, isVisible = true)
            resolveTransitionElevation(view, prevRange) { intersect ->
                if (intersect) {
                    prevElevation = max(prevElevation - step, TRANSITION_ICON_MIN_ELEVATION)
                }
                prevElevation
            }
            prevRange = view.x..(view.x + view.width)
        }
    }

    /**
     * Removing before posting leaves at most one pending pass, so several changes in one frame
     * cost one relayout.
     */
    private fun invalidateView() {
        removeCallbacks(invalidateViewCallback)
        post(invalidateViewCallback)
    }

    private val invalidateViewCallback = Runnable { invalidateViewsInternal() }

    private fun invalidateViewsInternal() {
        if (timeMsPerPixel == 0.0) return // length of each video item depends on the value of timeMsPerPixel.
        // Ranges are placed before icons because each icon reads the x of the range it leads into.
        videoRanges.forEach {
            setRangeViewParams(it.second, it.first)
        }
        if (supportsTransitions) {
            invalidateTransitionViews()
        }
    }

    private fun resolveTransitionElevation(
        view: View,
        prevRange: ClosedFloatingPointRange<Float>,
        elevation: (Boolean) -> Float
    ) {
        // Only the icon's left edge is tested against the previous icon's span.
        view.elevation = elevation(prevRange.contains(view.x))
    }

    // Rounds the absolute value up to the nearest multiple of [multiple],
    // keeping the sign of value
    private fun scaleUp(value: Int, multiple: Int): Int {
        if (multiple == 0) return value
        // For example, -5 with multiple 4 gives remainder 1, and (5 + 4 - 1) * -1 = -8.
        val i = Math.abs(value) % multiple

        // check if value is already a multiple
        return if (i == 0) value else (Math.abs(value) + multiple - i) * value.sign
    }

    /**
     * Sets x to startPosition plus the pixel widths of all ranges listed before this one;
     * takeWhile stops at the first matching mediaId. With startPosition 100 and earlier ranges of
     * 3000 ms and 2000 ms at 0.05 px/ms, x is 100 + 150 + 100 = 350. It also sets the width,
     * thumbnail offset and scaling, selection, label text and elevation.
     */
    private fun setRangeViewParams(view: View, range: VideoRecordRange) {
        setVideoRange(view, range)

        val startPosition = actionCallback?.startPosition ?: 0

        val nextToStartPosition = videoRanges
            .takeWhile { it.first.mediaId != range.mediaId }
            .sumOf { (range, _) ->
                (range.providePlaybackDurationMs() * timeMsPerPixel).roundToInt()
            }

        val videoView = getContentView(view)
        videoView.updateLayoutParams<ViewGroup.LayoutParams> {
            width = (range.providePlaybackDurationMs() * timeMsPerPixel).roundToInt()
        }

        // The offset is the pixel position of playFromMs within the source, the same value
        // getResultRange later turns back into milliseconds.
        if (shouldSetThumbsParamsDirectly) {
            videoView.thumbsRotation = range.rotation
            videoView.offset = range.playFromMs * timeMsPerPixel
        }

        // Going from 0.05 to 0.1 px/ms gives a factor of 2.0, which stretches the old thumbnails
        // until ones for the new scale arrive.
        videoView.imageScaleFactor = if (shouldScaleVideoTimeline) {
            timeMsPerPixel / previousThumbsTimeMsPerPixel
        } else {
            1.0
        }

        view.x = (startPosition + nextToStartPosition).toFloat()
        view.isSelected = (range.mediaId == selectedVideoRange?.mediaId)

        getTimeView(view)?.let { timeLabelText ->
            timeLabelText.text = actionCallback?.getFormattedDuration(range.providePlaybackDurationMs())
            // When transitions are supported, only the selected range shows its duration label.
            if (supportsTransitions) {
                timeLabelText.isVisible = view.isSelected
            }
        }

        // Selected ranges are drawn above the others, and a drag or click raises a range to the
        // same maximum.
        view.elevation = if (view.isSelected) CHILD_MAX_ELEVATION else CHILD_MIN_ELEVATION
    }

    /**
     * Centres the icon horizontally on the left edge of the range whose mediaId matches
     * rightRangeId, and vertically within that range, with the activated state following
     * availability. If no range matches, position is left alone but visibility is still applied.
     * Before layout the icon's width and height read zero, so its centred position comes from a
     * later invalidateTransitionViews pass.
     */
    private fun setTransitionIconParams(view: View, data: TransitionData, isVisible: Boolean) {
        videoRanges.firstOrNull { getVideoRange(it.second)?.mediaId == data.rightRangeId }?.second?.let { rightRangeView ->
            view.x = (rightRangeView.x - (view.width / 2))
            view.y = (rightRangeView.y + ((rightRangeView.height - view.height) / 2))
            view.isActivated = data.isAvailable
        }
        view.isInvisible = !isVisible
    }

    private fun setVideoRange(view: View, value: VideoRecordRange) {
        view.setTag(R.id.tag_video_range, value)
    }

    /**
     * Changes the width of the dragged range by delta and returns how far content shifted. A left
     * pointer widens the range as it moves left, between the minimum duration in pixels and
     * playToMs in pixels. A right pointer widens it as it moves right, up to the source length
     * after playFromMs: with durationMs 10000, playFromMs 2000 and 0.05 px/ms the cap is 400 px,
     * so 300 px plus a delta of 150 gives 400. Any other mode keeps the current width.
     */
    private fun updateViewSizeOnDrag(view: View, delta: Int): Int {
        val range = getVideoRange(view) ?: throw IllegalStateException("Video range is null!")

        val rangeView = getContentView(view)
        val rangeWidth = rangeView.layoutParams.width
        val minRangeDurationPx = ((actionCallback?.minRangeDurationMs ?: 0L) * timeMsPerPixel).toInt()

        val newWidth = when (view.effectDragMode) {
            DragMode.LEFT_POINTER -> {
                val maxLeftOffset = (range.playToMs * timeMsPerPixel).toInt()
                    .coerceAtLeast(minRangeDurationPx)
                val newViewWidth = rangeView.layoutParams.width + (-1 * delta)
                newViewWidth.coerceIn(minRangeDurationPx, maxLeftOffset)
            }

            DragMode.RIGHT_POINTER -> {
                val maxWidth = ((range.durationMs - range.playFromMs) * timeMsPerPixel).toInt()
                    .coerceAtLeast(minRangeDurationPx)
                val newViewWidth = rangeView.layoutParams.width + delta
                newViewWidth.coerceIn(minRangeDurationPx, maxWidth)
            }

            else -> rangeView.width
        }
        rangeView.updateLayoutParams<ViewGroup.LayoutParams> { width = newWidth }
        // Converts the new pixel width back to milliseconds for the label text.
        getTimeView(view)?.text = actionCallback?.getFormattedDuration((newWidth / timeMsPerPixel).toLong())

        return when (view.effectDragMode) {
            // The offset moves by delta but stays between 0 and the largest start that still
            // leaves the minimum duration. An offset of 100 with delta -30 becomes 70, so diff is
            // -30; the dragged range, all ranges before it and the icons up to the one leading
            // into it all move by that amount. If no icon leads into this range, the index is -1
            // and no icon moves.
            DragMode.LEFT_POINTER -> {
                val maxLeftOffset = (range.playToMs * timeMsPerPixel).toInt()
                    .coerceAtLeast(minRangeDurationPx) - minRangeDurationPx

                val oldOffset: Double = rangeView.offset
                rangeView.offset += delta
                rangeView.offset = rangeView.offset.coerceIn(0.0, maxLeftOffset.toDouble())

                val diff = (rangeView.offset - oldOffset).toInt()

                view.x += diff

                videoRanges
                    .takeWhile { it.first.mediaId != range.mediaId }.forEach { item ->
                        item.second.x += diff
                    }

                val index = transitions.indexOfFirst { it.first.rightRangeId == range.mediaId }
                transitions
                    .take(index + 1).forEach { item ->
                        item.second.x += diff
                    }

                diff
            }

            // diff is the width change after clamping. Ranges before the dragged one move by half
            // of it, ranges after it by one and a half times it, the dragged range by half and the
            // container by a quarter.
            DragMode.RIGHT_POINTER -> {
                val diff = newWidth - rangeWidth

                videoRanges
                    .takeWhile { it.first.mediaId != range.mediaId }.forEach { item ->
                        item.second.x += (diff / 2f)
                    }

                videoRanges
                    .drop(videoRanges.indexOfLast { it.first.mediaId == range.mediaId } + 1)
                    .forEach { item ->
                        item.second.x += (diff * 3f / 2)
                    }

                val index = transitions.indexOfFirst { it.first.rightRangeId == range.mediaId }
                transitions
                    .drop(index + 1).forEach { item ->
                        item.second.x += (diff / 2f)
                    }

                transitions
                    .drop(transitions.indexOfLast { it.first.rightRangeId == range.mediaId } + 1)
                    .forEach { item ->
                        item.second.x += (diff * 3f / 2)
                    }

                x += (diff / 4f)
                view.x += (diff / 2f)

                diff
            }

            else -> {
                // Modes other than the two pointers change nothing, so the caller shifts by zero.
                0
            }
        }
    }

    /**
     * The click listener fires at most once per short interval. Touches go to the shared drag
     * listener, so only one range can be dragged at a time. Vertical centring uses the container
     * height and is done at once if the view is already laid out; otherwise it happens once after
     * the next layout, and the listener removes itself.
     */
    private fun wrapToPointersView(videoView: VideoTimelineWrapperView, range: VideoRecordRange): TimelinePointersView {
        val pointersView = TimelinePointersView(rangeLeftPointerResId, rangeRightPointerResId, videoView, context)
        pointersView.id = View.generateViewId()
        pointersView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pointersView.setOneFirePerIntervalClickListener(ClickInterval.SHORT, onRangeClickCallback)
        pointersView.setOnTouchListener(videoRangeDragTouchListener)
        pointersView.setOnLongClickListener(onRangeLongClickListener)
        if (ViewCompat.isLaidOut(pointersView) && !pointersView.isLayoutRequested) {
            pointersView.y = (height.toFloat() - imageHeight) / 2
        } else {
            pointersView.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    pointersView.y = (height.toFloat() - imageHeight) / 2
                }
            })
        }
        setRangeViewParams(pointersView, range)
        return pointersView
    }

    /**
     * When no range is being dragged, the container follows the scroll position from the callback
     * on every draw. During a drag, x is left to the drag code so its shifts are not overwritten,
     * and previousPosition keeps the value from before the drag began.
     */
    override fun dispatchDraw(canvas: Canvas) {
        if (videoRangeDragTouchListener.currentViewInDrag == null) {
            val currentPosition = actionCallback?.currentPosition ?: 0
            x = -currentPosition.toFloat()
            previousPosition = currentPosition
        }
        super.dispatchDraw(canvas)
    }

    private inner class VideoRangeDragTouchCallback : TimelineDragTouchListener.ActionCallback {
        private var currentScrollOffset = 0
        private var previousX = -1f
        private var previousHorizontalScrollUpdateTime = -1L

        /**
         * Runs at most once every HORIZONTAL_SCROLL_UPDATE_DELAY_MS after a scroll starts; the
         * timestamp only changes when a scroll is started. With a visible width of 1000 and a
         * fraction of 0.1, the edge zones are x > 900 and x < 100. In a zone, the distance grows
         * by scrollInitialOffset as long as the finger has not moved back more than
         * AUTO_SCROLL_STOP_THRESHOLD pixels; anywhere else it drops to 0. A scroll is started only
         * when that distance differs from the scroll already applied.
         */
        private fun performHorizontalScroll(currentX: Float) {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - previousHorizontalScrollUpdateTime < HORIZONTAL_SCROLL_UPDATE_DELAY_MS) {
                return
            }

            val nearRightEdge = (currentX > ((1f - scrollableAreaPercent) * visibleAreaWidth))
            val nearLeftEdge = (currentX < (scrollableAreaPercent * visibleAreaWidth))
            currentScrollOffset = when {
                nearRightEdge && (currentX - previousX >= -AUTO_SCROLL_STOP_THRESHOLD)
                -> currentScrollOffset + scrollInitialOffset

                nearLeftEdge && (currentX - previousX <= AUTO_SCROLL_STOP_THRESHOLD)
                -> currentScrollOffset - scrollInitialOffset

                else -> 0
            }
            if (currentScrollOffset - previousScrollPosition != 0) {
                scroller.forceFinished(true)
                scroller.startScroll(previousScrollPosition, 0, currentScrollOffset, 0)
                isScrollerIdle = false
                previousHorizontalScrollUpdateTime = elapsedRealtime
            }
        }

        /**
         * Here x is the parameter, not the container's x. The first event of a drag only records a
         * baseline. While the scroller is idle, the range is resized by the finger movement since
         * the last event, so going from 400 to 412 gives 12; while it scrolls, scrollerRunnable
         * resizes instead and previousX is not advanced.
         */
        override fun onLocation(view: View, localX: Float, localY: Float, x: Float, y: Float) {
            if (previousX == -1f) previousX = x
            performHorizontalScroll(x)
            if (isScrollerIdle) {
                updateViewSizeOnDrag(view, (x - previousX).roundToInt())
                previousX = x
                requestLayout()
            } else {
                scrollerHandler.removeCallbacksAndMessages(null)
                scrollerHandler.post(scrollerRunnable)
            }
        }

        override fun onStart(view: View) {
            view.elevation = CHILD_MAX_ELEVATION
            if (view is TimelinePointersView) {
                view.activateCurrentPointer(true)
            }
            actionCallback?.onDragActionStarted()
        }

        /**
         * Reports the final range, then asks the callback to scroll by the distance from the first
         * range's left edge to the edge that was dragged, minus the position used before the drag.
         * For a right pointer this is the right edge of the dragged range, for a left pointer its
         * left edge, and for other modes it is 0.
         */
        override fun onEnd(view: View, y: Float) {
            previousX = -1f

            if (view is TimelinePointersView) {
                view.activateCurrentPointer(false)
            }

            val range = getResultRange(view)
            actionCallback?.onVideoRangeChanged(range)

            val firstRangeX = videoRanges.firstOrNull()?.second?.x ?: 0f
            var scrollX = 0

            when (view.effectDragMode) {
                DragMode.RIGHT_POINTER -> {
                    scrollX = ((view.x + getContentView(view).layoutParams.width) - firstRangeX - previousPosition).roundToInt()
                }

                DragMode.LEFT_POINTER -> {
                    scrollX = (view.x - firstRangeX - previousPosition).roundToInt()
                }

                else -> {}
            }

            actionCallback?.changePosition(scrollX)
        }

        /**
         * Turns pixels back into milliseconds: an offset of 100 px at 0.05 px/ms gives playFromMs
         * 2000, and a width of 200 px adds 4000, so playToMs is 6000. All other fields of the
         * range are copied unchanged.
         */
        private fun getResultRange(view: View): VideoRecordRange {
            val range = getVideoRange(view) ?: error("Video range is null!")
            val boundView = getContentView(view)
            val playFromMs = (boundView.offset / timeMsPerPixel).roundToLong()
            val playToMs = playFromMs + (boundView.layoutParams.width / timeMsPerPixel).roundToLong()
            return range.copy(
                playFromMs = playFromMs,
                playToMs = playToMs
            )
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Always reports the event as handled
        super.dispatchTouchEvent(ev)
        // Returning true makes this view keep receiving the rest of a gesture even when no child
        // consumed the down event.
        return true
    }

    /**
     * The container never intercepts, so children keep their touch streams even while a drag is
     * running.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (videoRangeDragTouchListener.isDragInProgress) {
            super.onInterceptTouchEvent(event)
        }
        return false
    }

    /**
     * Consumes events that reach the container only while the drag listener reports a drag in
     * progress.
     */
    override fun onTouchEvent(event: MotionEvent) = videoRangeDragTouchListener.isDragInProgress

    /**
     * Width is startPosition plus the furthest right child edge (measured width plus x, rounded
     * up), but never less than the screen width; with no children the size from the spec is used.
     * Height is at least imageHeight. visibleAreaWidth is then the smaller of the screen width and
     * this measured width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec).coerceAtLeast(imageHeight)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val startPosition = actionCallback?.startPosition ?: 0

        val maxChildWidth = children.map { child ->
            ceil(child.measuredWidth + child.x).toInt()
        }.maxOrNull() ?: MeasureSpec.getSize(widthMeasureSpec)

        setMeasuredDimension(
            (startPosition + maxChildWidth).coerceAtLeast(screenWidth),
            height
        )

        visibleAreaWidth = screenWidth.coerceAtMost(measuredWidth)
    }

    /**
     * The body runs only on the first size change. A height of 60 with ratio 1.25 gives 75 px
     * thumbnails, and a visible width of 1080 then fits 14.4 images per screen. Scale is 1.0 until
     * thumbnail metadata sets defaultTimeMsPerPixel. Ranges are centred vertically in the current
     * height.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (imageWidth != 0) return // no need to recalculate, keep existing image
        val ratio = actionCallback?.aspectRatio ?: 1.25f
        imageWidth = (imageHeight * ratio).roundToInt()

        val scale = if (defaultTimeMsPerPixel == 0.0) {
            1.0 // scale is unknown until the thumbs meta is set
        } else {
            timeMsPerPixel / defaultTimeMsPerPixel
        }
        val numVisibleImages = visibleAreaWidth.toDouble() / imageWidth

        actionCallback?.onLoadThumbs(
            ThumbParams(
                imageWidth = imageWidth,
                imageHeight = imageHeight,
                numImagesPerScreen = numVisibleImages,
                scale = scale
            )
        )

        videoRanges.forEach { pair ->
            val rangeView = pair.second
            rangeView.y = (height.toFloat() - imageHeight) / 2
        }
    }

    /**
     * A range whose mediaId is missing from the map gets an empty list, which replaces any
     * thumbnails it had.
     */
    fun setThumbs(data: Map<ParcelUuid, List<Bitmap>>) {
        videoRanges.forEach { pair ->
            val thumbs = data[pair.first.mediaId] ?: emptyList()
            val videoView = getContentView(pair.second)
            videoView.thumbs = thumbs
        }
    }

    /**
     * Needs visibleAreaWidth from layout, so before layout the work waits for the next layout
     * pass. The new default is visible width over the on-screen duration in milliseconds: 1080 px
     * over 10 s gives 0.108 px/ms. An existing zoom is kept: with an old default of 0.1 and a
     * current value of 0.2, the new value is 0.2 * 0.108 / 0.1 = 0.216. Thumbnails then match the
     * scale, so stretching is turned off and views are relaid at once.
     */
    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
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
                    oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    // Same calculation as the branch for a view that is already laid out, run
                    // after the listener removes itself.
                    val timeMsPerPixel = visibleAreaWidth.toDouble() / CoreTimeUtils.micro2milli(meta.durationScreenScaleMicroSec)
                    val previousTimeMsPerPixel = defaultTimeMsPerPixel
                    defaultTimeMsPerPixel = timeMsPerPixel
                    this@TimelineVideoContainerView.timeMsPerPixel = if (previousTimeMsPerPixel != 0.0) {
                        this@TimelineVideoContainerView.timeMsPerPixel * (defaultTimeMsPerPixel / previousTimeMsPerPixel)
                    } else {
                        defaultTimeMsPerPixel
                    }
                    previousThumbsTimeMsPerPixel = this@TimelineVideoContainerView.timeMsPerPixel
                    shouldScaleVideoTimeline = false
                    actionCallback?.onTimeValueCalculated(this@TimelineVideoContainerView.timeMsPerPixel)
                    invalidateViewsInternal()
                }
            })
        } else {
            val timeMsPerPixel = visibleAreaWidth.toDouble() / CoreTimeUtils.micro2milli(meta.durationScreenScaleMicroSec)
            val previousTimeMsPerPixel = defaultTimeMsPerPixel
            defaultTimeMsPerPixel = timeMsPerPixel
            this.timeMsPerPixel = if (previousTimeMsPerPixel != 0.0) {
                this.timeMsPerPixel * (defaultTimeMsPerPixel / previousTimeMsPerPixel)
            } else {
                defaultTimeMsPerPixel
            }
            previousThumbsTimeMsPerPixel = this.timeMsPerPixel
            shouldScaleVideoTimeline = false
            actionCallback?.onTimeValueCalculated(this.timeMsPerPixel)
            invalidateViewsInternal()
        }
    }

    fun supportsTransitions(value: Boolean) {
        supportsTransitions = value
    }

    /**
     * Views of ranges whose mediaId is gone are removed. Surviving ids keep their view but take
     * the new range value, and new ids get a new view; the list order follows ranges. Positions
     * set while creating views use the list from before this assignment, and the posted
     * invalidateView recomputes them all. Transition icons are rebuilt from scratch each time and
     * stay hidden until that pass places them; without transition support the old icon list is
     * kept.
     */
    fun setVideoRanges(ranges: List<VideoRecordRange>, transitionData: List<TransitionData>) {
        videoRanges
            .filter { item -> ranges.none { it.mediaId == item.first.mediaId } }
            .forEach { removeView(it.second) }

        videoRanges = ranges.map { range ->
            videoRanges.find { it.first.mediaId == range.mediaId }
                ?.copy(first = range)
                ?: run {
                    val pointersView = createVideoRangeView(range)
                    addView(pointersView)
                    range to pointersView
                }
        }

        if (supportsTransitions) {
            transitions.forEach { removeView(it.second) }

            transitions = transitionData.map { data ->
                TransitionIconView(context).run {
                    id = View.generateViewId()
                    tag = data
                    layoutParams = LayoutParams(transitionIconViewSize, transitionIconViewSize)
                    background = ContextCompat.getDrawable(context, transitionIconBg)
                    setIconSize(transitionIconImageSize)
                    setIcon(data.effectProvider.iconRes)
                    setOneFirePerIntervalClickListener(ClickInterval.SHORT, onTransitionIconClickCallback)
                    setTransitionIconParams(this, data, isVisible = false)
                    this@TimelineVideoContainerView.addView(this)
                    return@map data to this
                }
            }
        }

        invalidateView()
    }

    /**
     * Makes the following setScale passes stretch the current thumbnails instead of showing them
     * at their native size.
     */
    fun onScaleStarted() {
        shouldScaleVideoTimeline = true
    }

    /**
     * The scale is relative to the zoom-1 value, so a default of 0.1 with scale 1.5 gives 0.15.
     * Views are relaid synchronously, not posted.
     */
    fun setScale(currentScale: Float) {
        timeMsPerPixel = defaultTimeMsPerPixel * currentScale
        actionCallback?.onTimeValueCalculated(timeMsPerPixel)
        invalidateViewsInternal()
    }

    /**
     * The selection is compared by mediaId during the posted relayout.
     */
    fun setSelectedRange(range: VideoRecordRange?) {
        selectedVideoRange = range
        invalidateView()
    }

    /**
     * Asks for thumbnails at the zoom reached, using the same parameters as onSizeChanged but with
     * the current scale ratio.
     */
    fun onScaleFinished() {
        actionCallback?.onLoadThumbs(
            ThumbParams(
                imageWidth = imageWidth,
                imageHeight = imageHeight,
                numImagesPerScreen = visibleAreaWidth.toDouble() / imageWidth,
                scale = timeMsPerPixel / defaultTimeMsPerPixel
            )
        )
    }

    /**
     * Sums all range widths in pixels; the range being dragged uses its live layout width, because
     * its duration-based width is only updated when the drag ends.
     */
    fun getImageAreaRange(): Int =
        videoRanges.sumOf {
            when (videoRangeDragTouchListener.currentViewInDrag?.id) {
                it.second.id -> getContentView(it.second).layoutParams.width
                else -> (it.first.providePlaybackDurationMs() * timeMsPerPixel).roundToInt()
            }
        }

    /**
     * startPosition is a pixel offset before the first range; currentPosition is applied as the
     * negative x of the container.
     */
    interface ActionCallback {
        val aspectRatio: Float
        val minRangeDurationMs: Long
        val startPosition: Int
        val currentPosition: Int
        fun onDragActionStarted()
        fun onLoadThumbs(params: ThumbParams)
        fun onTimeValueCalculated(timeMs: Double)
        fun onVideoRangeChanged(range: VideoRecordRange)
        fun onVideoRangeClicked(range: VideoRecordRange?)
        fun onVideoRangeLongClicked(range: VideoRecordRange)
        fun changePosition(pixels: Int)
        fun getFormattedDuration(durationMs: Long): String
        fun onTransitionIconClicked(data: TransitionData)
    }

    /**
     * numImagesPerScreen can be fractional, since it is visible width divided by image width.
     */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        val numImagesPerScreen: Double,
        val scale: Double
    )

    /**
     * True only while a view is held by the drag listener; the touch overrides above check the
     * listener's own isDragInProgress instead.
     */
    val isDragInProgress
        get() = videoRangeDragTouchListener.currentViewInDrag != null

    companion object {
        private const val SCROLLER_UPDATE_DELAY_MS = 10L
        private const val HORIZONTAL_SCROLL_UPDATE_DELAY_MS = 30L
        /**
         * Pixels the finger may move back toward the centre while auto-scroll keeps growing.
         */
        private const val AUTO_SCROLL_STOP_THRESHOLD = 2
        private const val CHILD_MIN_ELEVATION = 2f
        private const val CHILD_MAX_ELEVATION = 10f
        /**
         * Icons stay at 4 to 8, above unselected ranges at 2 and below selected or dragged ranges
         * at 10.
         */
        private const val TRANSITION_ICON_MIN_ELEVATION = 4f
        private const val TRANSITION_ICON_MAX_ELEVATION = 8f
    }
}
