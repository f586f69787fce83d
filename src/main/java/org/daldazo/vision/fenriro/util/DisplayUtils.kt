/*
 * Pixel helpers that read the context's display metrics and the platform's status bar dimension.
 */
package org.daldazo.vision.fenriro.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics

object DisplayUtils {
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
     * which gives 28 px.
     */
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /** Width and height in pixels. */
    fun screenSize(context: Context): IntArray {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }

    fun getScreenHeight(activity: Activity): Int = screenSize(activity)[1]

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimension, and the height is then
        // 0.
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
