/*
 * Tells whether two dates fall on the same local calendar day in the default time zone.
 */
package com.fenriro.sdk.core.ext

import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

private val msPerDay: Long = TimeUnit.DAYS.toMillis(1)

infix fun Date.isSameDay(toDate: Date): Boolean {
    // Adding the zone offset before dividing turns epoch time into a local day index.
    val d1 = (time + TimeZone.getDefault().getOffset(time)) / msPerDay
    val d2 = (toDate.time + TimeZone.getDefault().getOffset(toDate.time)) / msPerDay

    return d1 == d2
}
