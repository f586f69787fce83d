package com.fenriro.sdk.veui.domain

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.fenriro.sdk.veui.domain.effects.TimedEffect

/**
 * Visual representation of given [Timeline] item, e.g. clip in timeline view.
 */
interface TimelineViewProvider {
    /**
     * Provide [View] that represents timeline item visually.
     *
     * @param context UI context used to create view.
     * @param info external representation of Timeline item.
     * @param timeMsPerPixel coefficient used to calculate view geometry based on timings.
     */
    fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View

    /**
     * Update timeline item view if click changed.
     *
     * @param targetView terget view which need to update
     * @param old old [TimedEffect]
     * @param new new [TimedEffect]
     * @param timeMsPerPixel coefficient used to calculate view geometry based on timings.
     */
    fun updateViewIfNeeded(
        targetView: View,
        old: TimedEffect,
        new: TimedEffect,
        timeMsPerPixel: Double
    )

    /**
     * Must return a drawable resource id, as the annotation requires.
     */
    @DrawableRes
    fun provideBackgroundOutlineResource(view: View): Int

    /**
     * Function that override color alpha.
     * @param original (original item color or custom color)
     * @param alpha the new alpha, from 0 to 255
     */
    fun mutateColor(original: Int, alpha: Int): Int =
        Color.argb(alpha, Color.red(original), Color.green(original), Color.blue(original))

    /**
     * Returns a packed ARGB color with alpha in 0..255, as in mutateColor. For example,
     * mutateColor(0xFF112233.toInt(), 128) gives 0x80112233.
     */
    @ColorInt
    fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int
}
