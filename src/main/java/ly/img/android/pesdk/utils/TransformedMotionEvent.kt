package ly.img.android.pesdk.utils

import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.chunk.Transformation

/** A touch event with its points mapped from screen into image coordinates. */
class TransformedMotionEvent(val event: MotionEvent, private val transformation: Transformation?) {

    val actionMasked: Int
        get() = event.actionMasked

    val pointerCount: Int
        get() = event.pointerCount

    /** The point of the pointer, mapped by the transformation. */
    fun getPosition(index: Int): FloatArray {
        val point = floatArrayOf(event.getX(index), event.getY(index))
        transformation?.mapPoints(point)
        return point
    }
}
