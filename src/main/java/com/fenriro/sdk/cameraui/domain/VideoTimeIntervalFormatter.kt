/*
 * Turns a duration in milliseconds into localized minute and second text from string resources,
 * dropping whichever part is zero.
 */
package com.fenriro.sdk.cameraui.domain

import android.content.Context
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

internal class VideoTimeIntervalFormatter(
    private val context: Context
) : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        // Truncates, so 1999 ms becomes 1 second.
        val durationSec = TimeUnit.MILLISECONDS.toSeconds(durationMs)

        val min = durationSec / 60
        val sec = durationSec % 60

        val minStr =
            context.getString(R.string.video_time_interval_formatter_minutes, min)
        val secStr =
            context.getString(R.string.video_time_interval_formatter_seconds, sec)

        // For 95000 ms both parts show, joined by a space; 120000 ms shows only minutes; 0 ms
        // still shows the seconds text for 0.
        return when {
            min == 0L && sec == 0L -> secStr
            min > 0L && sec > 0L -> "$minStr $secStr"
            min != 0L -> minStr
            else -> secStr
        }
    }
}
