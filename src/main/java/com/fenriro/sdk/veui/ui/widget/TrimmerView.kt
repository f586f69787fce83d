/*
 * Draws a horizontal strip of video thumbnails that scrolls by drag or fling, with left and right
 * handles bounding a selected range and a player-position line between them. onSizeChanged lays
 * out the pixel geometry and asks the callback to load thumbnails, and setParams, called after it,
 * maps the params' durations onto that geometry. A touch down picks a drag mode, moves then shift
 * the strip, a handle or the line, and up or cancel clears the mode. Touch and fling changes are
 * converted back to milliseconds by notifyRangeChanged and reported through ActionCallback.
 * dispatchDraw advances any running fling, then draws thumbnails and shadows clipped to a rounded
 * rect, then the handles, border and player line.
 */
package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Range
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Scroller
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.withClip
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.ext.milli2micro
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TrimmerParams
import com.fenriro.sdk.veui.ui.widget.timeline.OnGestureListenerWrapper
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Children added through setThumbAnimationView are drawn by super.dispatchDraw, so they sit under
 * everything this class draws itself.
 */
internal class TrimmerView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    /**
     * Stays 0 until setParams runs; while it is 0, dispatchDraw draws only children and
     * onTouchEvent returns false.
     */
    private var durationMicroSec = 0L

    private val pointerPaint = Paint()
    private val paintPlayerPointer = Paint()

    /**
     * Paint for shadow which is drawn for area which is out of trimmer's left and right pointers
     */
    private val paintShadow = Paint()

    /**
     * Paint for the vertical lines drawn on the trimmer pointers
     */
    private val paintPointerLineColor = Paint()

    /**
     * Image offset X from left View border. Can use to handle Player position
     */
    private var imagesPos = 0
    /**
     * Reused for every thumbnail so that no Rect is allocated per frame.
     */
    private val dest = Rect()
    /**
     * Animates imagesPos after a fling between 0 and imagePosMax; dispatchDraw polls it on every
     * frame.
     */
    private val scroller: Scroller
    /**
     * Current swipe mode that is set in handleActionDown().
     */
    var mode = MODE_NULL
        private set

    /**
     * Width of View
     */
    private var viewWidth = 0
    /**
     * Used only to centre the black lines on the handles vertically.
     */
    private var viewHeight = 0
    /**
     * posAreaStart and posAreaEnd are the screen x bounds of the handle area; positionLeft,
     * positionRight and playerScreenCurrent are pixel offsets from posAreaStart.
     */
    private var posAreaStart = 0
    private var posAreaEnd = 0
    /**
     * used for restricting dragging of right pointer while left is being dragged and vice versa
     */
    private var minPosDelta = 0
    /**
     * Largest allowed pixel gap between the handles: posAreaRange after layout, then derived from
     * availableDurationMs in setParams.
     */
    private var maxPosDelta = 0
    /**
     * Receives range updates and thumbnail load requests; it must be set before layout to receive
     * onLoadThumbs.
     */
    var actionCallback: ActionCallback? = null
    /**
     * A whole number of thumbnails times imageWidth, so the area is at most the width left between
     * the margins and handle rects.
     */
    var imageAreaWidth = 0
        private set
    /**
     * Leftmost bound where images drawing is started.
     * If image chain width is less than the View width, there is empty space at the left/right side
     */
    var imageAreaStart = 0
        private set
    /**
     * Screen x where the thumbnail area ends; also used as the right end of the handle and player
     * areas.
     */
    private var imageAreaEnd = 0
    /**
     * Changing rotation swaps the axes of imageRect, which drawThumbnails uses for scaling.
     */
    var thumbsRotation: Rotation = Rotation.ROTATION_0
        set(value) {
            field = value
            updateImageRect(value)
            invalidate()
        }
    /**
     * Both rects are relative to their handle's x: the left one extends to the left of the handle
     * (negative left) and the right one to the right.
     */
    private lateinit var leftPointerRect: Rect
    private lateinit var rightPointerRect: Rect

    /**
     * Rect for intersection with mouse cursor coordinate. If coordinate is in this reft, user moves center line and no left/right pointers
     */
    private lateinit var lineRect: Rect

    /**
     * Width of the area where the player position is drawn
     */
    private var playerRange = 0
    /**
     * playerAreaMin equals imageAreaStart, so player offsets share the same origin as the handle
     * offsets.
     */
    private var playerAreaMin = 0
    private var playerAreaMax = 0
    /**
     * Pixel width that represents durationScreenScaleMicroSec; every pixel-to-time conversion
     * divides by it.
     */
    private var posAreaRange = 0
    /**
     * Player line offset from playerAreaMin in pixels; handle moves reset it to the handle
     * position.
     */
    private var playerScreenCurrent = 0
    private var positionLeft = 0
    private var positionRight = 0
    /**
     * Largest scroll offset: total chain width minus the visible image area width.
     */
    private var imagePosMax = 0
    /**
     * Full pixel width of the thumbnail chain, last partial thumbnail included; set in setParams.
     */
    private var imageAreaRange = 0
    /**
     * Duration in microseconds shown across posAreaRange, i.e. between the leftmost and rightmost
     * possible handle positions.
     */
    private var durationScreenScaleMicroSec = 0L
    /**
     * Used only for fling detection; drag handling is done by hand in the action handlers.
     */
    private val detector: GestureDetector

    private val paintBitmap = Paint(Paint.FILTER_BITMAP_FLAG)

    /**
     * Null entries are drawn with the first bitmap, or with stubBitmap if that is null too.
     */
    private var images: List<Bitmap?> = emptyList()
    private val imageRect = RectF()
    private val srcCropRect = Rect()
    /**
     * Rounded rect covering the thumbnail area; thumbnails and shadows are clipped to it.
     */
    private val cornersPath = Path()

    /**
     * Stub for preventing of crash on empty image bitmap
     */
    private val stubBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

    /**
     * X of the previous touch event
     */
    private var prevPosX = 0f
    /**
     * Trimmer color when trimming parameters can be cut directly
     */
    @ColorInt
    private val trimmerDefaultColor: Int
    /**
     * Trimmer color when trimming parameters can NOT be cut directly
     */
    @ColorInt
    private val trimmerWrongColor: Int
    @ColorInt
    private val pointerLineColor: Int
    /**
     * Left and right borders margin.
     */
    private val defaultBorders: Int

    /**
     * Width of auxiliary rects for left and right rectPointer bounds
     */
    private val positionRectWidth: Int
    /**
     * Top y of the thumbnails, relative to the top padding because dispatchDraw translates by
     * paddingTop first.
     */
    private val baseLine: Float
    private val imageHeight: Int
    /**
     * Height of the player position line
     */
    private val playerLineHeight: Int
    /**
     * Height of the vertical line drawn on each bound pointer
     */
    private val blackLineHeight: Int
    /**
     * Right bound pointer
     */
    private val rightPointer: Drawable
    /**
     * Left bound pointer
     */
    private val leftPointer: Drawable
    /**
     * Drawable to represent views border lines on the top and the bottom
     */
    private val borderLine: Drawable
    /**
     * A radius of 0, the default, gives a square clip.
     */
    private val cornerRadius: Float
    /**
     * Pixels by which each shadow extends under its handle.
     */
    private val shadowOffset: Int
    private var imagesCountPerScreen: Int = 0
    /**
     * Previous params, compared by video uri to detect a new video; while it is null,
     * setPlayerPosition does nothing.
     */
    private var trimmerParams: TrimmerParams? = null
    private var thumbAnimationView: View? = null
    /**
     * Fraction of the last thumbnail width that is drawn; 0.5 draws half of it.
     */
    private var lastImageReminderPart = 0.0

    /**
     * Width of a single thumbnail, derived from imageHeight and DEFAULT_TRIMMER_ASPECT_RATIO
     */
    private var imageWidth: Int = 0

    /**
     * Each attribute falls back to a library resource when the XML does not set it; the typed
     * array is recycled once all reads are done.
     */
    init {
        pointerPaint.color = Color.WHITE
        paintPlayerPointer.style = Paint.Style.STROKE
        paintPlayerPointer.strokeWidth = resources.getDimension(R.dimen.trim_view_player_pointer)
        paintPlayerPointer.strokeCap = Paint.Cap.ROUND
        paintShadow.style = Paint.Style.FILL
        // Black at 180 of 255 alpha, dimming the thumbnails outside the selected range.
        paintShadow.color = Color.argb(180, 0, 0, 0)
        paintPointerLineColor.style = Paint.Style.FILL
        paintPointerLineColor.strokeWidth =
            resources.getDimension(R.dimen.trim_view_lines_stroke_width)
        paintPointerLineColor.color = Color.argb(255, 0, 0, 0)
        scroller = Scroller(context)

        val customAttributes = context.obtainStyledAttributes(attr, R.styleable.TrimmerView)
        trimmerDefaultColor = customAttributes.getColor(
            R.styleable.TrimmerView_trimmer_default_color,
            ContextCompat.getColor(context, R.color.greenNeon)
        )
        trimmerWrongColor = customAttributes.getColor(
            R.styleable.TrimmerView_trimmer_wrong_color,
            ContextCompat.getColor(context, R.color.warning)
        )
        pointerLineColor = customAttributes.getColor(
            R.styleable.TrimmerView_trimmer_pointer_center_line_color,
            ContextCompat.getColor(context, R.color.black)
        )
        defaultBorders = customAttributes.getDimensionPixelSize(
            R.styleable.TrimmerView_trimmer_borders_margin,
            context.resources.getDimensionPixelSize(R.dimen.trim_view_borders_margin)
        )
        positionRectWidth = customAttributes.getDimensionPixelSize(
            R.styleable.TrimmerView_trimmer_side_rect_width,
            context.resources.getDimensionPixelSize(R.dimen.trim_view_side_rect_width)
        )

        baseLine = customAttributes.getDimension(
            R.styleable.TrimmerView_trimmer_base_line,
            context.resources.getDimension(R.dimen.trim_view_base_line)
        )
        imageHeight = customAttributes.getDimensionPixelSize(
            R.styleable.TrimmerView_trimmer_thumb_height,
            context.resources.getDimensionPixelSize(R.dimen.trim_view_thumb_height)
        )
        playerLineHeight = customAttributes.getDimensionPixelSize(
            R.styleable.TrimmerView_trimmer_player_line_height,
            context.resources.getDimensionPixelSize(R.dimen.trim_view_height)
        )
        blackLineHeight = customAttributes.getDimensionPixelSize(
            R.styleable.TrimmerView_trimmer_black_line_height,
            context.resources.getDimensionPixelSize(R.dimen.trim_view_black_line_height)
        )

        // Falls back to the bundled drawable when the attribute is not set.
        rightPointer = customAttributes.getDrawable(R.styleable.TrimmerView_trimmer_right_pointer)
            ?: customAttributes.resources.getDrawable(R.drawable.bg_trimmer_right_pointer, null)

        leftPointer = customAttributes.getDrawable(R.styleable.TrimmerView_trimmer_left_pointer)
            ?: customAttributes.resources.getDrawable(R.drawable.bg_trimmer_left_pointer, null)

        paintPlayerPointer.color = customAttributes.getColor(
            R.styleable.TrimmerView_video_trimmer_player_pointer_color,
            ContextCompat.getColor(context, R.color.white)
        )

        borderLine = customAttributes.getDrawable(R.styleable.TrimmerView_trimmer_border_line)
            ?: customAttributes.resources.getDrawable(R.drawable.ic_trimmer_border_line, null)

        // Both cornerRadius and shadowOffset default to 0 and have no resource fallback.
        cornerRadius = customAttributes.getDimension(R.styleable.TrimmerView_trimmer_corner_radius, 0f)
        shadowOffset = customAttributes.getDimensionPixelSize(R.styleable.TrimmerView_trimmer_shadow_offset, 0)

        customAttributes.recycle()

        // The velocity is negated because imagesPos grows as content moves left, matching
        // handleActionMove, which subtracts the drag delta.
        detector = GestureDetector(context, object : OnGestureListenerWrapper() {
            override fun onFling(
                e1: MotionEvent?, e2: MotionEvent,
                velocityX: Float, velocityY: Float
            ): Boolean {
                scroller.fling(
                    imagesPos,
                    0,
                    -velocityX.roundToInt(),
                    0,
                    0,
                    imagePosMax,
                    0, 10
                )
                invalidate()
                return true
            }
        })
    }

    /**
     * Called when a new video uri arrives, so stale bitmaps are not drawn.
     */
    private fun clearThumbs() {
        images = emptyList()
        invalidate()
    }

    /**
     * Checks only x, inclusive at both ends, against the rect shifted by offset; for a rect from
     * -20 to 0 with offset 100, x from 80 to 100 matches.
     */
    private fun containsWithOffset(rect: Rect, x: Int, offset: Int) =
        x >= rect.left + offset && x <= rect.right + offset

    /**
     * Spans exactly from the left handle to the right handle, and its top is raised by half the
     * line stroke width.
     */
    private fun drawBorderLine(canvas: Canvas) {
        val top = baseLine - paintPointerLineColor.strokeWidth / 2

        borderLine.setBounds(
            posAreaStart + positionLeft,
            top.roundToInt(),
            posAreaStart + positionRight,
            ceil(top + imageHeight).toInt()
        )
        borderLine.draw(canvas)
    }

    /**
     * Covers from the start of the thumbnail chain on screen (not below 0) to the left handle plus
     * shadowOffset; imageAreaStart equals posAreaStart after layout.
     */
    private fun drawLeftShadow(canvas: Canvas) {
        val top = Math.max(imageAreaStart - imagesPos, 0)
        canvas.drawRect(
            top.toFloat(),
            baseLine,
            (imageAreaStart + positionLeft).toFloat() + shadowOffset,
            baseLine + imageHeight + 1,
            paintShadow
        )
    }

    /**
     * Translating to the handle's x and baseLine lets leftPointerRect be used as is; save and
     * restore undo the translate. The bounds are stretched by half the stroke width above and
     * below.
     */
    private fun drawLeftTrimPointer(canvas: Canvas) {
        canvas.save()
        canvas.translate((posAreaStart + positionLeft).toFloat(), baseLine)
        leftPointer.setBounds(
            leftPointerRect.left,
            leftPointerRect.top - (paintPointerLineColor.strokeWidth / 2).toInt(),
            leftPointerRect.right,
            leftPointerRect.bottom + (paintPointerLineColor.strokeWidth / 2).toInt()
        )
        leftPointer.draw(canvas)
        val horizontalCenter = positionRectWidth
        val verticalCenter = viewHeight / 2
        // Drawn at the centre of the handle rect (-positionRectWidth / 2) and centred on
        // viewHeight; baseLine is subtracted because the canvas is already translated by it.
        canvas.drawLine(
            -horizontalCenter / 2f,
            (verticalCenter - blackLineHeight / 2).toFloat() - baseLine,
            -horizontalCenter / 2f,
            (verticalCenter + blackLineHeight / 2).toFloat() - baseLine,
            paintPointerLineColor
        )
        canvas.restore()
    }

    /**
     * Centres the line vertically on the thumbnails: with imageHeight 40 and playerLineHeight 60
     * it starts 10 px above baseLine and ends 10 px below the thumbnails.
     */
    private fun drawPlayerPosition(canvas: Canvas) {
        val startX = (playerAreaMin + playerScreenCurrent).toFloat()
        val startY = baseLine - (playerLineHeight - imageHeight) / 2
        canvas.drawLine(startX, startY, startX, startY + playerLineHeight, paintPlayerPointer)
    }

    /**
     * actualEnd is the screen x where the chain ends; with imageAreaStart 20, ten 50 px images and
     * imagesPos 100 it is 420. It is kept at least imageAreaEnd and at most viewWidth.
     */
    private fun drawRightShadow(canvas: Canvas) {
        val actualEnd = -imagesPos + images.size * imageWidth + imageAreaStart
        val rightEnd =
            Math.min(Math.max(actualEnd, imageAreaStart + imageAreaWidth), viewWidth)
        canvas.drawRect(
            (posAreaStart + positionRight).toFloat() - shadowOffset,
            baseLine,
            rightEnd.toFloat(),
            baseLine + imageHeight + 1,
            paintShadow
        )
    }

    /**
     * Mirrors drawLeftTrimPointer, with rightPointerRect extending to the right of the handle and
     * the line at +positionRectWidth / 2.
     */
    private fun drawRightTrimPointer(canvas: Canvas) {
        canvas.save()
        canvas.translate((posAreaStart + positionRight).toFloat(), baseLine)
        rightPointer.setBounds(
            rightPointerRect.left,
            rightPointerRect.top - (paintPointerLineColor.strokeWidth / 2).toInt(),
            rightPointerRect.right,
            rightPointerRect.bottom + (paintPointerLineColor.strokeWidth / 2).toInt()
        )
        rightPointer.draw(canvas)
        val w = positionRectWidth
        val h = viewHeight / 2 - blackLineHeight / 2
        canvas.drawLine(
            w / 2f,
            h.toFloat() - baseLine,
            w / 2f,
            (viewHeight / 2 + blackLineHeight / 2).toFloat() - baseLine,
            paintPointerLineColor
        )
        canvas.restore()
    }

    /**
     * Thumbnail i starts at imageAreaStart + i * imageWidth - imagesPos; the last one is shortened
     * by lastImageReminderPart, and any thumbnail fully off screen is skipped.
     */
    private fun drawThumbnails(canvas: Canvas) {
        images.forEachIndexed { index, image ->
            val left = -imagesPos + imageWidth * index + imageAreaStart
            val width = if (index == images.lastIndex) {
                (imageWidth * lastImageReminderPart).roundToInt()
            } else {
                imageWidth
            }
            val right = left + width

            if (right > 0 && left < viewWidth) {
                dest.set(
                    left,
                    baseLine.roundToInt(),
                    right,
                    baseLine.roundToInt() + imageHeight
                )

                // The clip keeps the rotated and scaled bitmap inside dest; transforms made inside
                // withClip are undone when it returns.
                canvas.withClip(dest) {
                    val bitmap = image ?: images.firstOrNull() ?: stubBitmap

                    val centerX = dest.centerX().toFloat()
                    val centerY = dest.centerY().toFloat()

                    // For 0 and 180 degrees both scale factors are 1 for a full-width thumbnail;
                    // for 90 and 270 both equal imageHeight / imageWidth (1.25 with the 0.8 aspect
                    // ratio).
                    rotate(thumbsRotation.angle.toFloat(), centerX, centerY)
                    val scaleX = imageRect.width() / dest.width()
                    val scaleY = dest.height() / imageRect.height()
                    scale(scaleX, scaleY, centerX, centerY)

                    // cut image to dstRect proportions
                    val cropYInTargetSpace =
                        (bitmap.height.toDouble() * dest.width() / bitmap.width - dest.height()) / (bitmap.height.toDouble() * dest.width() / bitmap.width) * bitmap.height / 2.0
                    // Each value is half of the bitmap's excess along that axis once the bitmap is
                    // fitted to dest's aspect. For a 100x200 bitmap and a 40x50 dest, cropY = (80
                    // - 50) / 80 * 200 / 2 = 37.5, cropX is negative and becomes 0, and the source
                    // rect 0,37,100,162 has dest's 0.8 aspect.
                    val cropXInTargetSpace =
                        (bitmap.width.toDouble() * dest.height() / bitmap.height - dest.width()) / (bitmap.width.toDouble() * dest.height() / bitmap.height) * bitmap.width / 2.0

                    val cropY = cropYInTargetSpace.coerceAtLeast(0.0)
                    val cropX = cropXInTargetSpace.coerceAtLeast(0.0)

                    srcCropRect.set(
                        cropX.toInt(),
                        cropY.toInt(),
                        (bitmap.width - cropX).toInt(),
                        (bitmap.height - cropY).toInt()
                    )

                    drawBitmap(
                        bitmap,
                        srcCropRect,
                        dest,
                        paintBitmap
                    )
                }
            }
        }
    }

    /**
     * Works only while no mode is active. The player line wins over the handles, and the left
     * handle over the right; a touch elsewhere scrolls the strip. Grabbing a handle moves the
     * player line onto it, and every case reports a user change.
     */
    private fun handleActionDown(event: MotionEvent) {
        if (mode == MODE_NULL) {
            val x = event.getX(0).roundToInt()

            mode = when {
                containsWithOffset(
                    lineRect,
                    x,
                    playerAreaMin + playerScreenCurrent
                ) -> MODE_MOVE_LINE
                containsWithOffset(leftPointerRect, x, posAreaStart + positionLeft) -> {
                    playerScreenCurrent = positionLeft
                    MODE_MOVE_LEFT
                }
                containsWithOffset(rightPointerRect, x, posAreaStart + positionRight) -> {
                    playerScreenCurrent = positionRight
                    MODE_MOVE_RIGHT
                }
                else -> MODE_MOVE
            }
            notifyRangeChanged(true)
            invalidate()
        }
    }

    /**
     * The delta is taken from prevPosX, which onTouchEvent updates after every event. With no
     * active mode the method returns without notifying.
     */
    private fun handleActionMove(event: MotionEvent) {
        when (mode) {
            MODE_MOVE -> {
                imagesPos -= (event.x - prevPosX).roundToInt()
                imagesPos = Math.min(Math.max(imagesPos, 0), imagePosMax)
            }
            MODE_MOVE_LINE -> {
                playerScreenCurrent += (event.x - prevPosX).roundToInt()
                playerScreenCurrent =
                    Math.min(Math.max(playerScreenCurrent, positionLeft), positionRight)
            }
            MODE_MOVE_RIGHT -> {
                // The new position is clamped so the gap to the other handle stays between
                // minPosDelta and maxPosDelta; the player line follows the handle.
                positionRight += (event.x - prevPosX).roundToInt()
                positionRight =
                    restrictRight(positionLeft, positionRight, minPosDelta, maxPosDelta)
                playerScreenCurrent = positionRight
            }
            MODE_MOVE_LEFT -> {
                positionLeft += (event.x - prevPosX).roundToInt()
                positionLeft =
                    restrictLeft(positionLeft, positionRight, minPosDelta, maxPosDelta)
                playerScreenCurrent = positionLeft
            }
            else -> return
        }
        notifyRangeChanged(true)
        invalidate()
    }

    /**
     * Reports with fromUser false once the gesture ends; the touch-down and move reports used
     * true.
     */
    private fun handleActionUp() {
        mode = MODE_NULL
        notifyRangeChanged(false)
        invalidate()
    }

    /**
     * startMks is the video time at the left edge of the image area (imagesPos / imageAreaRange *
     * duration), and handle offsets add posAreaRange-relative times. With imagesPos 0,
     * posAreaRange 300, a 30,000,000 µs scale and positionLeft 60, the left time is 6,000,000 µs,
     * reported as 6000 ms. The center time is clamped between left and right.
     */
    private fun notifyRangeChanged(fromUser: Boolean, notifyCallback: Boolean = true) {
        val startMks =
            (imagesPos.toDouble() / imageAreaRange * durationMicroSec).roundToLong()
        val left =
            (positionLeft.toDouble() / posAreaRange * durationScreenScaleMicroSec).roundToLong()
        val right =
            (positionRight.toDouble() / posAreaRange * durationScreenScaleMicroSec).roundToLong()
        val center = Math.min(
            Math.max(
                (playerScreenCurrent.toDouble() / posAreaRange * durationScreenScaleMicroSec).roundToLong(),
                left
            ), right
        )

        val leftValue = TimeUnit.MICROSECONDS.toMillis(startMks + left)
        val rightValue = TimeUnit.MICROSECONDS.toMillis(startMks + right)
        val centerValue = TimeUnit.MICROSECONDS.toMillis(startMks + center)

        if (notifyCallback) {
            actionCallback?.onRangeChanged(Range(leftValue, rightValue), centerValue, fromUser)
        }
    }

    /**
     * The checks run in order and the first match wins, so the 0 bound comes before the gap
     * limits. With right 300, maxPosDelta 200 and minPosDelta 50, left 50 becomes 100 and left 280
     * becomes 250.
     */
    private fun restrictLeft(
        left: Int, right: Int, minPosDelta: Int, maxPosDelta: Int
    ): Int = when {
        left < 0 -> 0
        left < right - maxPosDelta -> right - maxPosDelta
        left > right - minPosDelta -> right - minPosDelta
        else -> left
    }

    /**
     * The gap limits are checked before the posAreaRange bound, so a value that breaks both ends
     * up at left + minPosDelta or left + maxPosDelta. With left 100 and minPosDelta 50, right 120
     * becomes 150.
     */
    private fun restrictRight(
        left: Int, right: Int, minPosDelta: Int, maxPosDelta: Int
    ): Int = when {
        right < left + minPosDelta -> left + minPosDelta
        right > left + maxPosDelta -> left + maxPosDelta
        right > posAreaRange -> posAreaRange
        else -> right
    }

    /**
     * Angles that are multiples of 180 keep the thumbnail shape; 90 and 270 swap width and height.
     */
    private fun updateImageRect(rotation: Rotation) {
        if (rotation.angle % 180 == 0) {
            imageRect.set(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())
        } else {
            imageRect.set(0f, 0f, imageHeight.toFloat(), imageWidth.toFloat())
        }
    }

    /**
     * The fling runs by reading currX and invalidating again on each frame until
     * computeScrollOffset returns false. The handles, border and player line are drawn outside the
     * rounded clip, so they can extend past it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (durationMicroSec == 0L) {
            return
        }
        if (scroller.computeScrollOffset()) {
            imagesPos = scroller.currX
            notifyRangeChanged(true)
            invalidate()
        }
        canvas.translate(0f, paddingTop.toFloat())

        canvas.withClip(cornersPath) {
            drawThumbnails(canvas)
            drawLeftShadow(canvas)
            drawRightShadow(canvas)
        }

        drawLeftTrimPointer(canvas)
        drawRightTrimPointer(canvas)
        drawBorderLine(canvas)
        drawPlayerPosition(canvas)
    }

    /**
     * The width comes straight from the spec size; the height is raised to imageHeight when the
     * spec is smaller.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val height = MeasureSpec.getSize(heightMeasureSpec).coerceAtLeast(imageHeight)

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height)
    }

    /**
     * With w 1080, defaultBorders 16, positionRectWidth 24 and imageHeight 100, imageWidth is 80,
     * (1080 - 80) / 80 gives 12 thumbnails, imageAreaWidth is 960 and imageAreaStart is 60. The
     * handles reset to the full range, and setParams later replaces both gap limits.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewHeight = h
        viewWidth = w
        imageWidth = (imageHeight * DEFAULT_TRIMMER_ASPECT_RATIO).roundToInt()

        updateImageRect(thumbsRotation)

        imagesCountPerScreen =
            (w - 2 * (defaultBorders + positionRectWidth)) / imageWidth
        imageAreaWidth = imagesCountPerScreen * imageWidth
        imageAreaStart = (w - imageAreaWidth) / 2
        imageAreaEnd = imageAreaStart + imageAreaWidth

        // prepare drawables
        val leftPointH = rightPointer.intrinsicHeight.coerceAtMost(imageHeight)
        // Both handle rects take their height from rightPointer's intrinsic height, capped at
        // imageHeight and centred; an intrinsic height of 60 with imageHeight 100 gives top 20 and
        // bottom 80.
        val leftPointTop = (imageHeight - leftPointH) / 2
        val leftPointBottom = leftPointTop + leftPointH
        leftPointerRect = Rect(-positionRectWidth, leftPointTop, 0, leftPointBottom)
        rightPointerRect = Rect(0, leftPointTop, positionRectWidth, leftPointBottom)

        // prepare lineRect
        lineRect = Rect(
            -positionRectWidth / 2,
            0,
            positionRectWidth / 2,
            imageHeight
        )

        // The handle area and the player area both coincide with the thumbnail area.
        posAreaStart = imageAreaStart
        posAreaEnd = imageAreaEnd
        posAreaRange = posAreaEnd - posAreaStart
        maxPosDelta = posAreaRange
        positionLeft = 0
        positionRight = posAreaRange
        playerScreenCurrent = 0
        playerAreaMin = imageAreaStart
        playerAreaMax = imageAreaEnd
        playerRange = playerAreaMax - playerAreaMin
        // Default minimum gap of a quarter of the area, kept until setParams computes one from
        // minItemDurationMicroSec.
        minPosDelta = maxPosDelta / 4

        // Requests thumbnails sized to this layout; the results come back through setThumbs.
        actionCallback?.onLoadThumbs(
            ThumbParams(
                imageWidth,
                imageHeight,
                imagesCountPerScreen
            )
        )

        // Resizes the placeholder to cover the thumbnail area; its layoutParams must be
        // FrameLayout.LayoutParams for the cast to succeed.
        with(thumbAnimationView) {
            if (this != null) {
                val params = layoutParams as LayoutParams
                params.width = imageAreaWidth
                params.height = imageHeight
                layoutParams = params
            }
        }

        // Rebuilt on every size change so the clip follows the new image area.
        cornersPath.reset()
        cornersPath.addRoundRect(
            imageAreaStart.toFloat(),
            baseLine,
            imageAreaEnd.toFloat(),
            baseLine + imageHeight,
            cornerRadius,
            cornerRadius,
            Path.Direction.CW
        )
    }

    /**
     * Method to handle touch screen events.
     * @param event The motion event.
     * @return True if the event was handled, false otherwise.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false before setParams lets touches pass through. The detector sees every
        // event first so fling velocity covers the whole gesture, and prevPosX is updated after
        // the handlers so move deltas are per event.
        if (durationMicroSec == 0L) {
            return false
        }
        event?.let {
            detector.onTouchEvent(it)
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    handleActionDown(it)
                }
                MotionEvent.ACTION_MOVE -> {
                    handleActionMove(it)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handleActionUp()
                }
            }
            prevPosX = it.x
        }

        return true
    }

    /**
     * Should call after onSizeChanged callback
     */
    fun setParams(newParams: TrimmerParams) {
        // Must run after onSizeChanged because every pixel value below scales posAreaRange and
        // imageWidth.
        durationMicroSec = newParams.totalVideoDurationMicroSec
        durationScreenScaleMicroSec = newParams.durationScreenScaleMicroSec
        lastImageReminderPart = newParams.lastImageReminderPart

        // if it's a new video then remove old thumbnails
        if (newParams.videoSourceUri != trimmerParams?.videoSourceUri) {
            thumbAnimationView?.visibility = View.VISIBLE
            clearThumbs()
        }
        trimmerParams = newParams
        // Pixel gap for the minimum item duration, rounded up: posAreaRange 960, 1,000,000 µs over
        // a 30,000,000 µs scale gives 32.
        minPosDelta = ceil(
            posAreaRange.toDouble() * newParams.minItemDurationMicroSec / newParams.durationScreenScaleMicroSec
        ).toInt()
        // Pixel gap for the available duration, rounded down so the selection never exceeds it.
        maxPosDelta = floor(
            posAreaRange.toDouble() * newParams.availableDurationMs.milli2micro() / newParams.durationScreenScaleMicroSec
        ).toInt()

        // The unused part of the last thumbnail is removed: 20 thumbnails of 80 px with a
        // remainder of 0.75 gives 1600 - 20 = 1580.
        imageAreaRange = newParams.totalThumbsCount * imageWidth - (1.0 - lastImageReminderPart)
            .times(imageWidth).roundToInt()

        imagePosMax = imageAreaRange - imageAreaWidth
        // Scrolls so that the range's upper end sits at the right edge of the area, not before 0;
        // an upper end of 40,000 ms with a 30 s scale starts at 10 s.
        val actualStart = Math.max(newParams.videoPositionRangeMs.upper.milli2micro() -
            durationScreenScaleMicroSec, 0L)

        // Converts that start time to a scroll offset, capped so the strip never scrolls past its
        // end.
        imagesPos = Math.min(
            (actualStart.toDouble() / durationMicroSec * imageAreaRange).roundToInt(),
            imagePosMax
        )

        // Handle offsets are measured from actualStart, floored at 0, and the right one is capped
        // at posAreaRange.
        positionLeft =
            (Math.max(newParams.videoPositionRangeMs.lower.milli2micro() -
                actualStart, 0L).toDouble() / durationScreenScaleMicroSec * posAreaRange).roundToInt()
        positionRight =
            Math.min((Math.max(newParams.videoPositionRangeMs.upper.milli2micro() -
                actualStart, 0L).toDouble() / durationScreenScaleMicroSec * posAreaRange).roundToInt(),
                posAreaRange)
        // The player line starts at the left handle.
        playerScreenCurrent = positionLeft

        invalidate()
    }

    /**
     * The line is placed relative to the time at the strip's left edge and is not clamped to the
     * handles, so it can be drawn outside them; playerRange equals posAreaRange after layout.
     */
    fun setPlayerPosition(positionMs: Long) {
        if (trimmerParams == null) return

        val positionMks = positionMs.milli2micro()
        val imagesStart = (imagesPos.toDouble() / imageAreaRange * durationMicroSec).roundToLong()
        playerScreenCurrent =
            ((positionMks - imagesStart).toDouble() / durationScreenScaleMicroSec * playerRange).roundToInt()

        invalidate()
    }

    /**
     * Adds a view that is shown in place of the thumbnails until they are loaded.
     */
    fun setThumbAnimationView(animationView: View) {
        // Added as a child, so it is laid out by FrameLayout and drawn under the trimmer content.
        thumbAnimationView = animationView
        this.addView(animationView)
    }

    fun setThumbs(thumbs: List<Bitmap?>) {
        // The placeholder is hidden only once the last entry is non-null; earlier partial lists
        // keep it visible.
        if (thumbs.lastOrNull() != null) {
            thumbAnimationView?.visibility = View.GONE
        }
        this.images = thumbs
        invalidate()
    }

    /**
     * @param canDirectlyCut false to draw the trimmer in the wrong-state color
     */
    fun setTrimmerState(canDirectlyCut: Boolean) {
        // Handle drawables and pointerPaint take the state color, while the center line color is
        // reset to its attribute value.
        val colorFilter = if (canDirectlyCut) trimmerDefaultColor else trimmerWrongColor

        pointerPaint.color = colorFilter
        // state_activated lets a state-list border drawable switch appearance in the wrong state.
        borderLine.state = if (canDirectlyCut) IntArray(0) else intArrayOf(
            android.R.attr.state_activated
        )
        paintPointerLineColor.color = pointerLineColor
        leftPointer.applyColor(colorFilter)
        rightPointer.applyColor(colorFilter)

        invalidate()
    }

    /**
     * Times are in milliseconds, and centerTime always lies within the range.
     */
    interface ActionCallback {
        fun onRangeChanged(range: Range<Long>, centerTime: Long, fromUser: Boolean)

        fun onLoadThumbs(params: ThumbParams)
    }

    /**
     * Size and count of thumbnails that fill one screen, computed in onSizeChanged.
     */
    data class ThumbParams(
        val imageWidth: Int,
        val imageHeight: Int,
        val imagesCountPerScreen: Int
    )

    /**
     * The mode values are distinct constants compared only for equality; MODE_NULL means no
     * gesture is in progress.
     */
    companion object {
        private const val MODE_NULL = 0
        /**
         * User changed center line (between left and right pointers)
         */
        private const val MODE_MOVE_LINE = 3
        /**
         * User changed x of view start (imagesPos). Lines aren’t dragged
         */
        private const val MODE_MOVE = 4
        /**
         * User changed x of left pointer. Center line is changed too (move to left pointer)
         */
        private const val MODE_MOVE_LEFT = 1
        /**
         * User changed x of right pointer. Center line is changed too (move to right pointer)
         */
        private const val MODE_MOVE_RIGHT = 2

        /**
         * Thumbnail width is imageHeight times this value, so 100 px thumbnails are 80 px wide.
         */
        private const val DEFAULT_TRIMMER_ASPECT_RATIO = 0.8f
    }
}
