package com.fenriro.sdk.core.ext

import java.util.Locale
import kotlin.math.roundToLong

/**
 * Conversions between the time units the media code mixes: seconds (as Double), milli-, micro- and
 * nanoseconds (as Long). Whole-unit conversions to a coarser unit truncate.
 */
object CoreTimeUtils {
    const val MILLIS_IN_SECOND = 1000L
    const val SECONDS_IN_MINUTES = 60L
    const val MINUTES_IN_HOUR = 60L

    @JvmStatic fun milli2sec(timeMs: Long): Double = timeMs / 1_000.0
    @JvmStatic fun nano2sec(timeNs: Long): Double = timeNs / 1_000_000_000.0
    @JvmStatic fun second2nano(timeSec: Double): Long = (timeSec * 1_000_000_000L).roundToLong()
    @JvmStatic fun second2micro(timeSec: Double): Long = (timeSec * 1_000_000L).roundToLong()
    @JvmStatic fun milli2micro(timeMs: Long): Long = timeMs * 1_000L
    @JvmStatic fun milli2nano(timeMs: Long): Long = timeMs * 1_000_000L
    @JvmStatic fun micro2milli(timeUs: Long): Long = timeUs / 1_000L
    @JvmStatic fun micro2nano(timeUs: Long): Long = timeUs * 1_000L
    @JvmStatic fun nano2micro(timeNs: Long): Long = timeNs / 1_000L
    @JvmStatic fun nano2milli(timeNs: Long): Long = timeNs / 1_000_000L

    /** Nanoseconds as milliseconds with three decimals, for logs. */
    @JvmStatic fun formatNsToMs(timeNs: Long): String = String.format(Locale.ENGLISH, "%.3f", timeNs / 1_000_000.0)
}

fun Long.milli2micro(): Long = CoreTimeUtils.milli2micro(this)

fun Long.micro2milli(): Long = CoreTimeUtils.micro2milli(this)
