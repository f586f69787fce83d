/*
 * Tells whether two instants fall on the same calendar day in the device's default time zone by
 * shifting each by its local offset and comparing whole-day numbers.
 */
package com.fenriro.sdk.core.ext

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val msPerDay = TimeUnit.DAYS.toMillis(1)

fun Date.isSameDay(toDate: Date): Boolean {
    val timeAdjustedFirst = time + TimeZone.getDefault().getOffset(time)
    val timeAdjustedSecond = toDate.time + TimeZone.getDefault().getOffset(toDate.time)

    return timeAdjustedFirst / msPerDay == timeAdjustedSecond / msPerDay
}
