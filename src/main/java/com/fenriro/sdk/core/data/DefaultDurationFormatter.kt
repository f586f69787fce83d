package com.fenriro.sdk.core.data

import com.fenriro.sdk.core.ext.CoreTimeUtils as TimeUtils
import java.util.Locale
import kotlin.math.ceil

/**
 * Formats duration to the string according to the next rules:
 *  * < 1 hour -> m:ss format (i.e 0:04, 9:04, 36:59) Note: m is not zero-padded
 *  * otherwise -> h:mm:ss format (i.e 1:03:56, 12:12:12, 23:59:59), hours are taken modulo 24
 *
 * Seconds are rounded up when the millisecond remainder is at least half a second.
 */
class DefaultDurationFormatter : DurationFormatter {
    override fun format(durationMs: Long, locale: Locale): String {
        val seconds = (durationMs + TimeUtils.MILLIS_IN_SECOND / 2) / TimeUtils.MILLIS_IN_SECOND

        val minutesTotal = seconds / TimeUtils.SECONDS_IN_MINUTES
        // Hours wrap at 24, so 25 hours formats as 1:00:00 and exactly 24 hours falls into the
        // m:ss branch.
        val hoursLeft = minutesTotal / TimeUtils.MINUTES_IN_HOUR % 24
        val minutesLeft = minutesTotal % TimeUtils.MINUTES_IN_HOUR

        val secondsLeftMilli = durationMs % TimeUtils.MILLIS_IN_SECOND
        val actualSecondsLeft =
            durationMs / TimeUtils.MILLIS_IN_SECOND.toFloat() % TimeUtils.SECONDS_IN_MINUTES.toFloat()
        // A remainder under 500 ms is truncated, otherwise rounded up: 3725400 ms gives 1:02:05,
        // and 3725600 ms gives 1:02:06.
        val secondsLeft = (
                if (secondsLeftMilli < TimeUtils.MILLIS_IN_SECOND / 2) {
                    actualSecondsLeft
                } else {
                    ceil(actualSecondsLeft.toDouble()).toFloat()
                }
                ).toLong() % TimeUtils.SECONDS_IN_MINUTES
        // Zero hours after the modulo selects m:ss without padding the minutes.
        return if (hoursLeft != 0L) {
            String.format(locale, "%d:%02d:%02d", hoursLeft, minutesLeft, secondsLeft)
        } else {
            String.format(locale, "%d:%02d", minutesLeft, secondsLeft)
        }
    }
}
