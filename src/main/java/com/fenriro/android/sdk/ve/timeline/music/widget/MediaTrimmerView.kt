/*
 * Draws a horizontal trim selector for an audio clip: two draggable handles around a kept range,
 * shadows outside it, a filled trapezoid for fade-in and fade-out over the kept range, and a
 * vertical playback cursor. Positions are kept in pixels from contentAreaStart and are rebuilt
 * from the view size in onSizeChanged, which resets the range to the full width. Positions go out
 * to callers and listeners as percentages of contentAreaWidth (0 to 100), while
 * setTrimPositionsRatio and setPlayerPosition take fractions of the width. Touch handling picks
 * one drag mode on ACTION_DOWN and moves only that element on each ACTION_MOVE by the distance
 * since the previous event. It reports final values on release, and every redraw also reports the
 * cursor position to the cursor listener.
 */
package com.fenriro.android.sdk.ve.timeline.music.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.withTranslation
import androidx.core.view.ViewCompat
import com.fenriro.android.sdk.ve.timeline.R
import com.fenriro.android.sdk.ve.timeline.trimmer.TrimmerData
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Size-dependent fields stay zero until onSizeChanged runs, so setMinRangeRatio and
 * setTrimPositionsRatio defer their work to the next layout when the view is not yet laid out.
 */
internal class MediaTrimmerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : View(context, attributeSet, defStyleAttrs) {

    private val leftPointer: Drawable
    private val rightPointer: Drawable
    private val borderLine: Drawable
    @ColorInt
    private val shadowColor: Int
    @ColorInt
    private val volumeColor: Int
    @ColorInt
    private var playerPointerColor: Int
    /**
     * Vertical inset, in pixels, of the fade trapezoid from areaTop and areaBottom.
     */
    private val rectWidth: Int
    private val pointerWidth: Float
    /**
     * Twice the configured dimension; subtracted from the view height to get the height of the
     * handle drawables.
     */
    private val verticalPadding: Int
    /**
     * Handle bounds in local coordinates relative to the handle's own position: the left one spans
     * -pointerWidth to 0 so it sits left of leftPosition, the right one spans 0 to pointerWidth so
     * it sits right of rightPosition.
     */
    private val leftPointerRect = RectF()
    private val rightPointerRect = RectF()
    private val fillPaint = Paint()
    private val pointerPaint = Paint()
    private val fadePaint = Paint()

    private var touchBounds: RectF? = null
    /**
     * x of the previous touch event, saved after every event so each move applies only the
     * distance since the last one.
     */
    private var lastTouchX = 0f
    /**
     * Current gesture, one of the MODE_ constants; set on ACTION_DOWN and returned to MODE_NONE on
     * up or cancel.
     */
    var mode = MODE_NONE
        private set
    /**
     * Handle positions in pixels from contentAreaStart, kept within 0..contentAreaWidth by the
     * clamp functions.
     */
    private var leftPosition = 0f
    private var rightPosition = 0f
    /**
     * Minimum and maximum allowed distance between the handles in pixels; maxRange is the full
     * width, so only minRange narrows movement.
     */
    private var minRange = 0f
    private var maxRange = 0f
    /**
     * The area the handles move over: padding plus one pointerWidth is left on each side for the
     * handle drawables.
     */
    private var contentAreaWidth = 0f
    private var contentAreaStart = 0f
    private var contentAreaEnd = 0f
    /**
     * Fade lengths as fractions of the clip duration, applied to the current kept width when
     * drawing.
     */
    private var fadeInRatio = 0f
    private var fadeOutRatio = 0f
    private var areaTop = 0f
    private var areaBottom = 0f
    private var playerPointerWidth: Float
    /**
     * Cursor position in pixels from playerOffset.
     */
    private var playerPosition = 0f
    private var playerOffset = 0f
    private var playerLimit = 0f
    /**
     * Equals contentAreaWidth after onSizeChanged; scales the fractions passed to
     * setPlayerPosition and setTrimPositionsRatio.
     */
    private var trimmableWidth = 0f

    var onTrimmerChangeListener: OnTrimmerChangeListener? = null
    var onTrimmerCursorChangeListener: OnTrimmerCursorChangeListener? = null

    /**
     * Hiding the handles swaps the two outside shadows for one shadow over the whole area and
     * stops touches from picking a handle.
     */
    var trimPointersVisible = true
        set(visible) {
            field = visible
            invalidate()
        }

    /**
     * Each styled attribute falls back to a resource value or a fixed color; the paints are then
     * set up as a fill for shadows, a round-capped stroke for the cursor and a fill for the fade
     * shape.
     */
    init {
        context.obtainStyledAttributes(
            attributeSet,
            R.styleable.MediaTrimmerView
        ).run {
            playerPointerWidth = getDimensionPixelSize(
                R.styleable.MediaTrimmerView_trimmer_player_pointer_width,
                context.resources.getDimensionPixelSize(R.dimen.media_trimmer_player_pointer_width)
            ).toFloat()
            playerPointerColor = getColor(R.styleable.MediaTrimmerView_trimmer_player_pointer_color, Color.WHITE)
            pointerWidth = getDimensionPixelSize(
                R.styleable.MediaTrimmerView_trimmer_pointer_width,
                context.resources.getDimensionPixelSize(R.dimen.media_trimmer_pointer_width)
            ).toFloat()
            shadowColor = getColor(
                R.styleable.MediaTrimmerView_trimmer_shadow_color, ContextCompat.getColor(context, R.color.black_a50)
            )
            rightPointer = getDrawable(
                R.styleable.MediaTrimmerView_music_trimmer_right_pointer
            ) ?: resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)
            leftPointer = getDrawable(
                R.styleable.MediaTrimmerView_music_trimmer_left_pointer
            ) ?: resources.getDrawable(R.drawable.bg_music_trimmer_pointer, null)
            borderLine = getDrawable(
                R.styleable.MediaTrimmerView_music_trimmer_border_line
            ) ?: ColorDrawable(Color.WHITE)
            rectWidth = context.resources.getDimensionPixelSize(R.dimen.timeline_music_trimmer_rect_width)
            volumeColor = getColor(
                R.styleable.MediaTrimmerView_music_trimmer_volume_color, ContextCompat.getColor(context, R.color.black_a50)
            )
            verticalPadding = context.resources.getDimensionPixelSize(R.dimen.media_trimmer_vertical_padding) * 2
            // The typed array must be recycled after the last read.
            recycle()
        }
        fillPaint.style = Paint.Style.FILL
        fillPaint.color = shadowColor
        pointerPaint.strokeWidth = playerPointerWidth
        pointerPaint.color = playerPointerColor
        pointerPaint.style = Paint.Style.STROKE
        pointerPaint.strokeCap = Paint.Cap.ROUND
        fadePaint.color = volumeColor
        fadePaint.style = Paint.Style.FILL
    }

    /**
     * Tests only x against the rect shifted by offset, so a touch at any height over a handle's
     * horizontal span counts. Example: with pointerWidth 40, the left handle at offset 140 covers
     * x 100..140.
     */
    private fun isInside(rect: RectF, x: Float, offset: Float): Boolean {
        return  x >= rect.left + offset && x <= rect.right + offset
    }

    /**
     * Spans exactly the kept range over the full area height; drawn after the shadows so it stays
     * on top of them.
     */
    private fun drawBorderLine(canvas: Canvas) {
        borderLine.setBounds(
            (leftPosition + contentAreaStart).toInt(),
            areaTop.toInt(),
            (rightPosition + contentAreaStart).toInt(),
            areaBottom.toInt()
        )
        borderLine.draw(canvas)
    }

    fun getContentAreaStart() = contentAreaStart

    fun getContentAreaWidth() = contentAreaWidth

    /**
     * Percent of contentAreaWidth; for example, playerPosition 150 in a 600-pixel area gives 25.
     */
    fun getPlayerPositionProgress(): Float {
        return (playerPosition / contentAreaWidth) * 100
    }

    /**
     * With left 0 and right 600 in a 600-pixel area this is [0, 100].
     */
    fun getRangePositionsProgress(): Range<Float> {
        return Range(
            ((leftPosition / contentAreaWidth) * 100),
            (rightPosition / contentAreaWidth) * 100
        )
    }

    /**
     * Single shadow over the whole content area, used while the handles are hidden.
     */
    private fun drawFullArea(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart,
            areaTop,
            contentAreaEnd,
            areaBottom,
            fillPaint
        )
    }

    private fun drawPlayerCursor(canvas: Canvas) {
        val x = playerOffset + playerPosition
        canvas.drawLine(x, 0f, x, canvas.height.toFloat(), pointerPaint)
        // Runs inside onDraw, so the listener hears the position on every redraw, not only during
        // drags.
        onTrimmerCursorChangeListener?.onCursorMoved((playerPosition / contentAreaWidth) * 100)
    }

    /**
     * Each handle is drawn by translating the canvas to its position and setting the drawable
     * bounds from its local rect; the right handle's x is truncated to a whole pixel first.
     */
    private fun drawPointers(canvas: Canvas) {
        //Left
        canvas.withTranslation(
            x = contentAreaStart + leftPosition,
            y = areaTop
        ) {
            leftPointer.setBounds(
                leftPointerRect.left.roundToInt(),
                leftPointerRect.top.roundToInt(),
                leftPointerRect.right.roundToInt(),
                leftPointerRect.bottom.roundToInt()
            )
            leftPointer.draw(this)
        }
        //Right
        canvas.withTranslation(
            x = (contentAreaStart + rightPosition).toInt().toFloat(),
            y = areaTop,
        ) {
            rightPointer.setBounds(
                rightPointerRect.left.roundToInt(),
                rightPointerRect.top.roundToInt(),
                rightPointerRect.right.roundToInt(),
                rightPointerRect.bottom.roundToInt()
            )
            rightPointer.draw(this)
        }
    }

    /**
     * Dims from the content start to the left handle and from the right handle to the content end,
     * leaving the kept range unshaded.
     */
    private fun drawShadows(canvas: Canvas) {
        canvas.drawRect(
            contentAreaStart,
            areaTop,
            contentAreaStart + leftPosition,
            areaBottom,
            fillPaint
        )
        canvas.drawRect(
            contentAreaStart + rightPosition,
            areaTop,
            contentAreaEnd,
            areaBottom,
            fillPaint
        )
    }

    /**
     * Builds a trapezoid across the kept range that rises from the bottom inset to the top inset
     * over the fade-in length, runs flat, then falls over the fade-out length. The local width
     * equals rightPosition - leftPosition; e.g. left 100, right 500, fadeInRatio 0.1 and
     * fadeOutRatio 0.2 give a 40-pixel rise and an 80-pixel fall. The path is left open, and the
     * fill style fills it as if closed.
     */
    private fun drawFadeVolume(canvas: Canvas) {
        val trimmableWidth = ((rightPosition + pointerWidth) - (leftPosition + pointerWidth))
        val leftFadeDelta = fadeInRatio * trimmableWidth
        val rightFadeDelta = trimmableWidth * fadeOutRatio
        val path = Path().apply {
            moveTo(leftPosition + pointerWidth, areaBottom - rectWidth)
            lineTo(leftPosition + pointerWidth + leftFadeDelta, areaTop + rectWidth)
            lineTo(rightPosition + pointerWidth - rightFadeDelta, areaTop + rectWidth)
            lineTo(rightPosition + pointerWidth, areaBottom - rectWidth)
        }
        canvas.drawPath(path, fadePaint)
    }

    /**
     * The order sets stacking: the fade shape lies under the shadows, border and handles, and the
     * cursor is painted last, over everything.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawFadeVolume(canvas)
        if (trimPointersVisible) {
            drawShadows(canvas)
            drawBorderLine(canvas)
            drawPointers(canvas)
        } else {
            drawFullArea(canvas)
        }
        drawPlayerCursor(canvas)
    }

    /**
     * Recomputes all geometry and resets state: the range returns to the full width, minRange to 0
     * and the cursor to the start, so values set earlier are lost on any size change.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        contentAreaStart = paddingStart + pointerWidth
        contentAreaEnd = w - (paddingEnd + pointerWidth)
        areaTop = paddingTop.toFloat()
        areaBottom = h.toFloat() - paddingBottom
        contentAreaWidth = contentAreaEnd - contentAreaStart
        // RectF.set(left, top, right, bottom) through the index operator; the handle height is the
        // view height minus verticalPadding.
        leftPointerRect[-pointerWidth, 0f, 0f] = h - verticalPadding.toFloat()
        rightPointerRect[0f, 0f, pointerWidth] = h - verticalPadding.toFloat()
        // Centered on a handle position, half a pointerWidth to each side.
        touchBounds = RectF(-pointerWidth / 2, 0f, pointerWidth / 2, h.toFloat())
        leftPosition = 0f
        rightPosition = contentAreaWidth
        minRange = 0f
        maxRange = contentAreaWidth
        playerPosition = 0f
        // The cursor is drawn at playerOffset + playerPosition, so it shares the handles' origin.
        playerOffset = contentAreaStart
        playerLimit = contentAreaEnd
        trimmableWidth = contentAreaEnd - contentAreaStart
    }

    /**
     * Returning true keeps the rest of the gesture coming to this view. lastTouchX is saved after
     * dispatch so that onTouchMove still sees the previous x.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> onTouchDown(event)
            MotionEvent.ACTION_MOVE -> onTouchMove(event)
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> onTouchUp()
        }
        lastTouchX = event.x
        return true
    }

    private fun onTouchDown(event: MotionEvent) {
        // Keeps the parent from intercepting the rest of the gesture, such as a scrolling
        // container taking over horizontal moves.
        parent?.requestDisallowInterceptTouchEvent(true)
        // A new mode is chosen only when no gesture is active.
        if (mode == MODE_NONE) {
            // The left handle is tested first, so where the two handle spans overlap the left one
            // wins. Any touch off a visible handle drags the cursor, but the cursor does not jump
            // until the first move.
            mode = when {
                trimPointersVisible && isInside(
                    leftPointerRect,
                    event.x,
                    contentAreaStart + leftPosition
                ) -> MODE_PICK_LEFT
                trimPointersVisible && isInside(
                    rightPointerRect,
                    event.x,
                    contentAreaStart + rightPosition
                ) -> MODE_PICK_RIGHT

                else -> {
                    MODE_PICK_CURSOR
                }
            }
            when (mode) {
                MODE_PICK_LEFT -> onTrimmerChangeListener?.onLeftPointerPressed()
                MODE_PICK_RIGHT -> onTrimmerChangeListener?.onRightPointerPressed()
                MODE_PICK_CURSOR -> {
                    onTrimmerCursorChangeListener?.onCursorTouchStarted()
                }
            }
            invalidate()
        }
    }

    /**
     * For handle drags, reports the cursor position and the final range with fromUser true before
     * the release callback; a cursor drag only ends the cursor touch.
     */
    private fun onTouchUp() {
        when (mode) {
            MODE_PICK_LEFT -> {
                notifyCursorTouchEnded()
                notifyTrimPositionsChanged(true)
                onTrimmerChangeListener?.onLeftPointerReleased()
            }
            MODE_PICK_RIGHT -> {
                notifyCursorTouchEnded()
                notifyTrimPositionsChanged(true)
                onTrimmerChangeListener?.onRightPointerReleased()
            }
            MODE_PICK_CURSOR -> {
                notifyCursorTouchEnded()
                onTrimmerCursorChangeListener?.onCursorDragEnded()
            }
        }
        // Clearing mode lets setPlayerPosition move the cursor again.
        mode = MODE_NONE
        invalidate()
    }

    private fun onTouchMove(event: MotionEvent) {
        when (mode) {
            MODE_PICK_LEFT -> {
                // Applies the finger delta and then clamps; if the left handle passes the cursor,
                // the cursor is pushed along with it.
                leftPosition += event.x - lastTouchX
                leftPosition = clampLeft(leftPosition, rightPosition, minRange, maxRange)
                if (leftPosition >= playerPosition) {
                    playerPosition = leftPosition
                }
                notifyTrimPositionsChanged(true)
            }
            MODE_PICK_RIGHT -> {
                // Same as the left case; a right handle moved onto or before the cursor pulls the
                // cursor back with it.
                rightPosition += event.x - lastTouchX
                rightPosition = clampRight(leftPosition, rightPosition, minRange, maxRange)
                if (rightPosition <= playerPosition) {
                    playerPosition = rightPosition
                }
                notifyTrimPositionsChanged(true)
            }
            MODE_PICK_CURSOR -> {
                // Keeps the cursor between the handles. Example: event.x 300, playerOffset 40,
                // left 100 and right 200 give min(max(260, 100), 200) = 200.
                playerPosition = min(
                    max((event.x - playerOffset), leftPosition),
                    rightPosition
                )
            }
        }
        invalidate()
    }

    private fun notifyCursorTouchEnded() {
        onTrimmerCursorChangeListener?.onCursorTouchEnded((playerPosition / contentAreaWidth) * 100)
    }

    /**
     * Range in percent; fromUser is true for drags and false when set through
     * setTrimPositionsRatio.
     */
    private fun notifyTrimPositionsChanged(fromUser: Boolean) {
        onTrimmerChangeListener?.onTrimPositionsChanged(
            Range(
                ((leftPosition / contentAreaWidth) * 100),
                (rightPosition / contentAreaWidth) * 100
            ),
            fromUser
        )
    }

    /**
     * The checks run in order and the first match wins: below zero snaps to 0, then the left
     * handle is kept at most maxPosDelta and at least minPosDelta left of the right one. Example:
     * right 500, minPosDelta 50 and left 480 give 450.
     */
    private fun clampLeft(positionLeft: Float, positionRight: Float, minPosDelta: Float, maxPosDelta: Float): Float {
        return when {
            positionLeft < 0 -> 0f
            positionLeft < positionRight - maxPosDelta -> positionRight - maxPosDelta
            positionLeft > positionRight - minPosDelta -> positionRight - minPosDelta
            else -> positionLeft
        }
    }

    /**
     * Enforces the minimum gap first, then the maximum gap, then the content width. Example: left
     * 100 and minPosDelta 50 with right 120 give 150; right 650 in a 600-pixel area with
     * maxPosDelta 600 gives 600.
     */
    private fun clampRight(positionLeft: Float, positionRight: Float, minPosDelta: Float, maxPosDelta: Float): Float {
        return when {
            positionRight < positionLeft + minPosDelta -> positionLeft + minPosDelta
            positionRight > positionLeft + maxPosDelta -> positionLeft + maxPosDelta
            positionRight > contentAreaWidth -> contentAreaWidth
            else -> positionRight
        }
    }

    /**
     * Sets ratio for min range, after which movement is prohibited.
     * The value is between 0 and 1.
     */
    fun setMinRangeRatio(ratio: Float) {
        // Before layout contentAreaWidth is still zero, so the value is applied in a one-shot
        // layout listener instead; onSizeChanged runs before layout listeners, so the width is
        // ready there. Example: ratio 0.1 on a 600-pixel area keeps the handles at least 60 pixels
        // apart.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            minRange = contentAreaWidth * ratio
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed first so it runs only once.
                    view.removeOnLayoutChangeListener(this)
                    minRange = contentAreaWidth * ratio
                }
            })
        }
    }

    /**
     * Takes a color resource id, not a color value; there is no invalidate, so the change shows on
     * the next redraw.
     */
    fun setPlayerPointerColor(@ColorRes resId: Int) {
        playerPointerColor = ContextCompat.getColor(context, resId)
        pointerPaint.color = playerPointerColor
    }

    /**
     * Takes a dimension resource id; like the color setter, it takes effect on the next redraw.
     */
    fun setPlayerPointerWidth(@DimenRes resId: Int) {
        playerPointerWidth = context.resources.getDimensionPixelSize(resId).toFloat()
        pointerPaint.strokeWidth = playerPointerWidth
    }

    fun setFadeDurations(trimmerData: TrimmerData) {
        // Example: a 2000 ms fade-in on a 10000 ms clip gives 0.2, so the rise covers a fifth of
        // the kept width.
        fadeInRatio = trimmerData.fadeEffect.fadeInDurationMs.toFloat() / trimmerData.durationMs
        fadeOutRatio = trimmerData.fadeEffect.fadeOutDurationMs.toFloat() / trimmerData.durationMs
        invalidate()
    }

    /**
     * Takes a fraction 0..1 of the width and is not clamped to the handles; it is ignored during a
     * gesture so playback updates do not fight a drag.
     */
    fun setPlayerPosition(position: Float) {
        if (mode == MODE_NONE) {
            playerPosition = position * trimmableWidth
            invalidate()
        }
    }

    /**
     * Takes fractions 0..1 of the width, not percentages, and does not clamp them; listeners get
     * the resulting percentages with fromUser false. Example: lower 0.25 on a 600-pixel area puts
     * the left handle at 150.
     */
    fun setTrimPositionsRatio(progressRange: Range<Float>) {
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            leftPosition = progressRange.lower * trimmableWidth
            rightPosition = progressRange.upper * trimmableWidth
            notifyTrimPositionsChanged(false)
            invalidate()
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    leftPosition = progressRange.lower * trimmableWidth
                    rightPosition = progressRange.upper * trimmableWidth
                    notifyTrimPositionsChanged(false)
                    invalidate()
                }
            })
        }
    }

    /**
     * Receives the kept range in percent while a handle is dragged and on its release, plus press
     * and release of each handle.
     */
    interface OnTrimmerChangeListener {
        fun onTrimPositionsChanged(progressRange: Range<Float>, fromUser: Boolean)
        fun onLeftPointerPressed()
        fun onLeftPointerReleased()
        fun onRightPointerPressed()
        fun onRightPointerReleased()
    }

    /**
     * Positions are percentages of contentAreaWidth; onCursorMoved fires on every draw, and
     * onCursorTouchEnded fires when any drag ends.
     */
    interface OnTrimmerCursorChangeListener {
        fun onCursorMoved(normalizedPosition: Float)
        fun onCursorTouchStarted()
        fun onCursorTouchEnded(normalizedPosition: Float)
        fun onCursorDragEnded()
    }

    companion object {
        /**
         * Values of mode; a new gesture can start only from MODE_NONE.
         */
        private const val MODE_NONE = 0
        private const val MODE_PICK_LEFT = 1
        private const val MODE_PICK_RIGHT = 2
        private const val MODE_PICK_CURSOR = 3
    }
}
