/*
 * Draws a colour swatch as an oval GradientDrawable inset by colorPadding on every side, with a
 * themed state-list drawable painted over it at full size. Setting color fills the oval with one
 * colour, while setting colors gives the same drawable a gradient, so whichever setter ran last
 * decides the fill. Bounds for both drawables are only assigned in onSizeChanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R

class CheckableColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val colorInternal = GradientDrawable()
    private val colorPadding: Int
    /**
     * Null when the theme attribute does not resolve to a StateListDrawable; each use is
     * null-safe, so the view then draws only the oval.
     */
    private val colorCheckableBackground: StateListDrawable?

    var color = 0
        set(@ColorInt color) {
            field = color
            colorInternal.setColor(color)
        }

    var colors = intArrayOf(Color.WHITE)
        set(colors) {
            field = colors
            colorInternal.colors = colors
        }

    init {
        colorInternal.shape = GradientDrawable.OVAL
        colorPadding = resources.getDimensionPixelSize(R.dimen.editor_text_color_padding)
        colorCheckableBackground =
            context.getDrawable(context.getResIdFromAttr(R.attr.editorTextColorItemBackground)) as? StateListDrawable
    }

    override fun onDraw(canvas: Canvas) {
        colorInternal.draw(canvas)
        colorCheckableBackground?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        colorInternal.setBounds(
            colorPadding,
            colorPadding,
            w - colorPadding,
            h - colorPadding
        )
        colorCheckableBackground?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // An empty state array clears the activated look, and invalidate is required because
        // onDraw reads the drawable's current state.
        val state = if (activated) intArrayOf(android.R.attr.state_activated) else intArrayOf()
        colorCheckableBackground?.state = state
        invalidate()
    }
}
