/*
 * Formats a duration as mm:ss, or h:mm:ss once an hour is reached. Hours wrap at 24, so 25 h
 * prints as 1:00:00.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import kotlin.math.ceil

class GalleryDurationFormatter : DurationFormatter {
    override fun format(durationMs: Long, locale: Locale): String {
        val s = (durationMs + 500) / 1000
        val m = s / 60
        val h = (m / 60) % 24
        val minutes = m % 60
        val mls = durationMs % 1000L
        val secondsLast500msSumFix = (durationMs / 1000f) % 60.0f
        // Seconds round up from .500 on: 59,500 ms gives 59.5, ceil makes 60, and %60 gives 0,
        // which prints as "01:00".
        val fixedSeconds = if (mls >= 500) ceil(secondsLast500msSumFix) else secondsLast500msSumFix
        val seconds = fixedSeconds.toLong() % 60
        return if (h != 0L) {
            String.format(locale, "%d:%02d:%02d", h, minutes, seconds)
        } else {
            String.format(locale, "%02d:%02d", minutes, seconds)
        }
    }
}
