package ly.img.android.pesdk.utils

import kotlin.math.hypot

/** Vector helpers, and the "snap system": a value space in which each snap point is widened to a sticky zone. */
object VectorUtils {

    @JvmStatic
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float = hypot(x2 - x1, y2 - y1)

    /** The value in the snap space, where every snap point below it adds the zone's width. */
    @JvmStatic
    fun mapToSnapSystem(value: Float, snapPoints: FloatArray, snapRange: Float, centered: Boolean): Float {
        var result = value
        for (point in snapPoints.sorted()) {
            if (point < value) result += snapRange
            else if (point == value && centered) result += snapRange / 2f
        }
        return result
    }

    /** The value of a point of the snap space; inside a snap point's zone it is the snap point. */
    @JvmStatic
    fun mapFromSnapSystem(snapValue: Float, snapPoints: FloatArray, snapRange: Float, centered: Boolean): Float {
        var offset = 0f
        for (point in snapPoints.sorted()) {
            val zoneStart = point + offset
            if (snapValue < zoneStart) return snapValue - offset
            if (snapValue <= zoneStart + snapRange) return point
            offset += snapRange
        }
        return snapValue - offset
    }
}
