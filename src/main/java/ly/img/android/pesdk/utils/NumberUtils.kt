package ly.img.android.pesdk.utils

import java.util.concurrent.TimeUnit

/** This value within [min, max]; max wins when the range is empty. */
fun Int.clamp(min: Int, max: Int): Int = if (this > max) max else if (this < min) min else this
fun Long.clamp(min: Long, max: Long): Long = if (this > max) max else if (this < min) min else this
fun Float.clamp(min: Float, max: Float): Float = if (this > max) max else if (this < min) min else this
fun Double.clamp(min: Double, max: Double): Double = if (this > max) max else if (this < min) min else this

/** This duration converted from one unit to another. */
fun Long.convert(from: TimeUnit, to: TimeUnit): Long = to.convert(this, from)

/** The value within [min, max]. */
@JvmName("clampValue")
fun clamp(value: Int, min: Int, max: Int): Int = value.clamp(min, max)
