/*
 * Draws a round color swatch inset by a margin, with a state-list drawable over the whole view
 * whose look follows the activated state. Assigning color or colors changes the oval's fill, and
 * each size change re-places both drawables.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import com.fenriro.android.sdk.ve.timeline.R.dimen as Dimens
import com.fenriro.android.sdk.ve.timeline.R.drawable as Drawables

class CaptionsCheckableColorView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : View(context, attr, defStyle) {

    private val drawable = GradientDrawable()
    /**
     * Null when the resource is not a StateListDrawable; every use is null-safe, so only the oval
     * is drawn in that case.
     */
    private val stateDrawable: StateListDrawable?

    @ColorInt
    var color: Int = 0
        set(value) {
            field = value
            drawable.setColor(value)
        }

    /**
     * Property initializers bypass these setters, so the oval has no fill until color or colors is
     * assigned, and whichever setter runs last decides the fill.
     */
    var colors = intArrayOf(Color.WHITE)
        set(value) {
            field = value
            drawable.colors = value
        }

    init {
        drawable.shape = GradientDrawable.OVAL
        stateDrawable =
            context.getDrawable(Drawables.bg_captions_checkable_color) as? StateListDrawable
    }

    override fun onDraw(canvas: Canvas) {
        // The overlay is drawn after the oval so it sits on top of it.
        drawable.draw(canvas)
        stateDrawable?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val extraSpace = resources.getDimension(Dimens.captions_color_selector_margin).toInt()

        // Example: with a 4px margin in a 40x40 view the oval spans 4 to 36 on each axis while the
        // overlay covers 0 to 40.
        drawable.setBounds(extraSpace, extraSpace, w - extraSpace, h - extraSpace)
        stateDrawable?.setBounds(0, 0, w, h)
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        // An empty state array returns the overlay to its non-activated item, and invalidate makes
        // onDraw show the change.
        val state = if (activated) intArrayOf(android.R.attr.state_activated) else intArrayOf()
        stateDrawable?.state = state
        invalidate()
    }
}
