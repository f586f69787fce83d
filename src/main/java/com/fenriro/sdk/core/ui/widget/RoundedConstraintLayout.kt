/*
 * Clips a constraint layout's children to a rounded rectangle covering the whole view. The radius
 * comes from the constraintCornerRadius attribute or the cornerRadius property. onSizeChanged
 * rebuilds the clip path from the current size and radius, and dispatchDraw applies that path
 * before the children are drawn.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.core.ui.R

class RoundedConstraintLayout @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
    ) : ConstraintLayout(context, attr, defStyle) {

    private val cornersPath = Path()

    var cornerRadius: Int = 0
    set(value) {
        field = value
        requestLayout()
    }

    init {
        context.obtainStyledAttributes(attr, R.styleable.RoundedConstraintLayout).apply {
            cornerRadius =
                getDimensionPixelSize(R.styleable.RoundedConstraintLayout_constraintCornerRadius, 0)

            recycle()
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.clipPath(cornersPath)
        super.dispatchDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reset first so the previous size's rectangle is not kept alongside the new one; the path
        // takes the radius as it is at this moment.
        cornersPath.reset()
        cornersPath.addRoundRect(
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            cornerRadius.toFloat(), cornerRadius.toFloat(),
            Path.Direction.CW,
        )
    }
}
