/*
 * Shows an image clipped to a rounded rectangle and draws a state-list border drawable over it.
 * The border shows its activated state when drawBorder is true. The corner radius and border
 * drawable are read from XML attributes in init and can be replaced later. onSizeChanged rebuilds
 * the clip path and the border bounds for the new size. onDraw clips, draws the image, then draws
 * the border on top.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.ext.getDrawableOrNull
import com.fenriro.sdk.core.ui.R

class BorderedImageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : AppCompatImageView(context, attr, defStyle) {

    /**
     * Rounded-rectangle clip used by onDraw, built from the view's current width and height and
     * the corner radius.
     */
    private val cornersPath = Path()
    private var borderDrawable: StateListDrawable = StateListDrawable()

    private var cornerRadius = 0f
    var drawBorder = false
        set(value) {
            field = value
            // The activated state selects the border variant in the state list. An empty array
            // matches only items that require no state.
            val state = if (drawBorder) {
                intArrayOf(android.R.attr.state_activated)
            } else {
                IntArray(0)
            }
            borderDrawable.state = state
            invalidate()
        }

    init {
        context.obtainStyledAttributes(attr, R.styleable.BorderedImageView).run {
            setCornerRadius(getDimension(R.styleable.BorderedImageView_bordered_image_corner_radius, 0f))
            setBorderDrawable(getResourceId(R.styleable.BorderedImageView_bordered_image_border_drawable, 0))
            recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Clipping first confines both the image and the border to the rounded corners.
        canvas.clipPath(cornersPath)
        super.onDraw(canvas)
        borderDrawable.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornersPath.reset()

        // The path is rebuilt here and again whenever the corner radius is set.
        RectF(0f, 0f, width.toFloat(), height.toFloat())
            .let { rectF ->
                cornersPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
            }
        // The border is stretched over the whole view.
        borderDrawable.setBounds(0, 0, w, h)
    }

    fun setBorderDrawable(@DrawableRes resId: Int) {
        // A drawable that is null or not a StateListDrawable is replaced with an empty one, which
        // draws nothing.
        borderDrawable = (context.getDrawableOrNull(resId) as? StateListDrawable) ?: StateListDrawable()
        borderDrawable.setBounds(0, 0, width, height)
        // The new drawable needs the current drawBorder state, or it would show its default item
        // until drawBorder is assigned again.
        borderDrawable.state = if (drawBorder) intArrayOf(android.R.attr.state_activated) else IntArray(0)
        requestLayout()
        invalidate()
    }

    fun setCornerRadius(radius: Float) {
        cornerRadius = radius
        cornersPath.reset()
        cornersPath.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        invalidate()
    }
}
