/*
 * Stores a span as start and end window/time pairs plus totals, tests whether a TimeBundle
 * position lies inside it, and reports spans whose end is left open.
 */
package com.fenriro.sdk.ve.effects

import com.fenriro.sdk.ve.domain.TimeBundle

open class BaseTimedEffect(
    var startWindow: Int,
    var startTime: Int,
    var startTotal: Int,
    var endWindow: Int,
    var endTime: Int,
    var endTotal: Int
) {

    fun isIncludesIn(timeBundle: TimeBundle): Boolean {
        var result = false
        val currentWindow = timeBundle.window
        val currentTime = timeBundle.time

        when {
            // Windows strictly between the ends match at any time; start 1, end 4 accepts windows
            // 2 and 3.
            currentWindow in (startWindow + 1) until endWindow -> result = true

            currentWindow == startWindow && currentWindow == endWindow -> result =
                currentTime in startTime..endTime

            currentWindow == startWindow -> result = currentTime >= startTime

            currentWindow == endWindow -> result = currentTime <= endTime
        }

        return result
    }

    /**
     * Int.MAX_VALUE in either end field marks an open end.
     */
    val isNotFinished: Boolean
        get() = endWindow == Int.MAX_VALUE || endTime == Int.MAX_VALUE


    override fun toString(): String {
        return ", startWindow = $startWindow, startTime = $startTime, startTotal = $startTotal, endWindow = $endWindow, endTime = $endTime, endTotal = $endTotal"
    }
}
