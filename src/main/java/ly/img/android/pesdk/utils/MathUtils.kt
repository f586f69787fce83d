package ly.img.android.pesdk.utils

/** Number helpers of the editor. */
object MathUtils {
    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = if (value > max) max else if (value < min) min else value

    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = if (value > max) max else if (value < min) min else value

    /** Maps the value from [fromMin, fromMax] onto [toMin, toMax], linearly. */
    @JvmStatic
    fun mapRange(value: Float, fromMin: Float, fromMax: Float, toMin: Float, toMax: Float): Float =
        toMin + (value - fromMin) * (toMax - toMin) / (fromMax - fromMin)
}
