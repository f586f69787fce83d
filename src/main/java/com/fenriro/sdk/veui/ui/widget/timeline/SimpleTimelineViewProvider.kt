/*
 * Supplies plain, empty views for timeline items. They carry no content, so updateViewIfNeeded has
 * nothing to refresh, and each item is drawn only through the fixed outline drawable and a
 * background color made from black and the given alpha.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Color
import android.view.View
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.TimedEffect

/** The object editors' timeline items (text, stickers, captions, blur): a plain outlined bar. */
class SimpleTimelineViewProvider : TimelineViewProvider {

    override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View = View(context)

    override fun updateViewIfNeeded(targetView: View, old: TimedEffect, new: TimedEffect, timeMsPerPixel: Double) = Unit

    override fun provideBackgroundOutlineResource(view: View): Int = R.drawable.bg_effect_normal_new

    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int =
        mutateColor(Color.BLACK, alpha)
}
