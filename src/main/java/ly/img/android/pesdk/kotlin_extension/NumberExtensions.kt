/*
 * Clamps a number from one side, for Int, Long, Float and Double. Chained, they clamp to a range,
 * e.g. 15 butMin 0 butMax 10 gives 10.
 */
package ly.img.android.pesdk.kotlin_extension

/** This value, but at least [min]. */
infix fun Int.butMin(min: Int): Int = if (this < min) min else this
infix fun Long.butMin(min: Long): Long = if (this < min) min else this
/**
 * A NaN receiver fails the comparison and comes back unchanged.
 */
infix fun Float.butMin(min: Float): Float = if (this < min) min else this
infix fun Double.butMin(min: Double): Double = if (this < min) min else this

/** This value, but at most [max]. */
infix fun Int.butMax(max: Int): Int = if (this > max) max else this
infix fun Long.butMax(max: Long): Long = if (this > max) max else this
infix fun Float.butMax(max: Float): Float = if (this > max) max else this
infix fun Double.butMax(max: Double): Double = if (this > max) max else this
