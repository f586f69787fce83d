/*
 * Places a content view between two image handles in a horizontal row and tags each child with a
 * DragMode: left handle, effect, right handle. A shared touch listener copies the touched child's
 * mode into this row's own tag and performs a long click when a handle is pressed. It returns
 * false, so the touch continues to the normal handling. activateCurrentPointer later uses that
 * recorded mode. The handles stay invisible until the row is selected, and touches on an invisible
 * handle are refused. getX and setX are shifted by the left handle's width, so callers place the
 * content view.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.children

import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode

@SuppressLint("ViewConstructor")
internal class TimelinePointersView(
    @DrawableRes val leftPointerDrawableResId: Int,
    @DrawableRes val rightPointerDrawableResId: Int,
    val contentView: View,
    context: Context
) : LinearLayout(context, null, 0) {

    val leftPointer: View
    private val rightPointer: View

    /**
     * Here effectDragMode refers to this row's own tag, not the child's.
     */
    private val onTouchListener = OnTouchListener { view, motionEvent ->
        effectDragMode = view.effectDragMode

        // The long click is performed on the row, not on the handle.
        if (motionEvent.actionMasked == MotionEvent.ACTION_DOWN && (view == leftPointer || view == rightPointer)) {
            // Dispatch LongClick on pointer ACTION_DOWN event
            performLongClick()
        }

        return@OnTouchListener false
    }

    init {
        orientation = HORIZONTAL

        leftPointer = ImageView(context).apply {
            setPointerParams(this, DragMode.LEFT_POINTER)
        }
        rightPointer = ImageView(context).apply {
            setPointerParams(this, DragMode.RIGHT_POINTER)
        }
        contentView.effectDragMode = DragMode.EFFECT

        // Order matters: getPointerWidth reads child 0, which must be the left handle.
        addView(leftPointer)
        addView(contentView, contentView.layoutParams)
        addView(rightPointer)

        // INVISIBLE still takes layout space, so the row width does not change when the handles
        // are shown or hidden.
        setPointersVisibility(false)

        children.forEach { it.setOnTouchListener(onTouchListener) }
    }

    /**
     * Returns 0 until the first layout.
     */
    private fun getPointerWidth(): Int {
        return getChildAt(0).width
    }

    /**
     * Each handle is twice the drawable's intrinsic width and as tall as the content's layout
     * height. The matrix scales the drawable, keeping its aspect ratio, and pushes it against the
     * content side. E.g. a 12x40 drawable with a content height of 60 gives a 24x60 handle; scale
     * min(2, 1.5) = 1.5 gives an 18x60 image at x 6..24 in the left handle.
     */
    private fun setPointerParams(view: ImageView, dragMode: DragMode) {
        val res = when (dragMode) {
            DragMode.LEFT_POINTER -> leftPointerDrawableResId
            DragMode.RIGHT_POINTER -> rightPointerDrawableResId
            else -> throw IllegalArgumentException("Not supported type")
        }

        val drawable = requireNotNull(ContextCompat.getDrawable(view.context, res))

        // contentView must already have layout params when it is passed in.
        val height = contentView.layoutParams.height
        view.layoutParams = LayoutParams(drawable.intrinsicWidth * 2, height)

        val rect = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val source = RectF(rect)
        // Scale pointer by 2x
        val dest = RectF(0f, 0f, drawable.intrinsicWidth * 2f, height.toFloat())
        view.scaleType = ImageView.ScaleType.MATRIX
        val align = when (dragMode) {
            DragMode.LEFT_POINTER -> Matrix.ScaleToFit.END
            DragMode.RIGHT_POINTER -> Matrix.ScaleToFit.START
            else -> throw IllegalArgumentException("Not supported type")
        }
        view.imageMatrix = Matrix().apply {
            setRectToRect(source, dest, align)
        }
        view.setImageDrawable(drawable)
        view.effectDragMode = dragMode
    }

    private fun setPointersVisibility(visible: Boolean) {
        leftPointer.visibility = if (visible) VISIBLE else INVISIBLE
        rightPointer.visibility = if (visible) VISIBLE else INVISIBLE
    }

    /**
     * Uses the mode recorded by the last touch; EFFECT or no mode only logs.
     */
    fun activateCurrentPointer(isActivated: Boolean) {
        val pointer = when (effectDragMode) {
            DragMode.LEFT_POINTER -> leftPointer
            DragMode.RIGHT_POINTER -> rightPointer
            else -> {
                Log.w(TAG, "Unhandled state - $effectDragMode")
                return
            }
        }
        pointer.isActivated = isActivated
    }

    private val leftPointerTouchRect = Rect()
    private val rightPointerTouchRect = Rect()

    /**
     * Coordinates are compared in this row's space against hit rects refreshed in onLayout. A
     * refused ACTION_DOWN makes the parent stop sending the rest of that gesture.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val eventX = event.x.toInt()
        val eventY = event.y.toInt()

        return if (leftPointerTouchRect.contains(eventX, eventY) && leftPointer.visibility != VISIBLE ||
            rightPointerTouchRect.contains(eventX, eventY) && rightPointer.visibility != VISIBLE
        ) {
            // Ignore touch event if view is not visible and touch lays on the left or right anchors
            false
        } else super.dispatchTouchEvent(event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is measured unconstrained so children take their own widths; e.g. 24 px handles
        // and a 300 px content view give 348.
        super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec)
        setMeasuredDimension(
            leftPointer.measuredWidth + rightPointer.measuredWidth + contentView.measuredWidth,
            contentView.measuredHeight
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        leftPointer.getHitRect(leftPointerTouchRect)
        rightPointer.getHitRect(rightPointerTouchRect)
    }

    /**
     * Selection alone decides whether the handles are visible.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setPointersVisibility(selected)
    }

    // Position is reported for the content view, excluding the left pointer
    override fun getX(): Float {
        // E.g. a row at x 76 with a 24 px handle reports 100, the inverse of setX.
        return super.getX() + getPointerWidth()
    }

    /**
     * E.g. value 100 with a 24 px handle puts the row at 76, so the content starts at 100. Before
     * layout the handle width reads 0, so the row sits at 100 until the listener corrects it.
     */
    override fun setX(value: Float) {
        super.setX(value - getPointerWidth())
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            super.setX(value - getPointerWidth())
        } else {
            // Apply the position again once the view is laid out
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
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
                    // The listener removes itself, so it applies the position only once.
                    view.removeOnLayoutChangeListener(this)
                    super@TimelinePointersView.setX(value - getPointerWidth())
                }
            })
        }
    }

    companion object {
        private const val TAG = "TimelinePointersView"
    }

}
