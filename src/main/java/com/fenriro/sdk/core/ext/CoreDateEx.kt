package com.fenriro.sdk.core.ext

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val msPerDay: Long = TimeUnit.DAYS.toMillis(1)
/**
 * Read once when the file loads; rawOffset excludes daylight saving.
 */
private val timeZoneOffsetMs = TimeZone.getDefault().rawOffset

infix fun Date.isSameDay(toDate: Date): Boolean {
    // Whole local days since the epoch; equal counts mean the same calendar day.
    val d1 = (time + timeZoneOffsetMs) / msPerDay
    val d2 = (toDate.time + timeZoneOffsetMs) / msPerDay

    return d1 == d2
}
