package ly.img.android.pesdk.utils

import android.view.MotionEvent
import ly.img.android.pesdk.backend.model.chunk.Recyclable
import ly.img.android.pesdk.backend.model.chunk.Transformation

/** A touch event with its points mapped from screen into image coordinates. */
class TransformedMotionEvent(val event: MotionEvent, private val transformation: Transformation?) : Recyclable {

    private var alsoRecyclable: Recyclable? = null

    override fun getAlsoRecyclable(): Recyclable? = alsoRecyclable

    override fun setAlsoRecyclable(recyclable: Recyclable?) {
        alsoRecyclable = recyclable
    }

    override fun recycle() {
        alsoRecyclable?.recycle()
        alsoRecyclable = null
    }

    /** The gesture starts (again): the first touch, or the number of pointers changed. */
    val isCheckpoint: Boolean
        get() = actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN ||
            actionMasked == MotionEvent.ACTION_POINTER_UP

    /** The gesture ends. */
    val isRelease: Boolean
        get() = actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL

    /** How far the first pointer moved since the last checkpoint. */
    class TransformDiff(val xDiff: Float, val yDiff: Float) : Recyclable {
        private var alsoRecyclable: Recyclable? = null

        override fun getAlsoRecyclable(): Recyclable? = alsoRecyclable

        override fun setAlsoRecyclable(recyclable: Recyclable?) {
            alsoRecyclable = recyclable
        }

        override fun recycle() {
            alsoRecyclable?.recycle()
            alsoRecyclable = null
        }
    }

    fun obtainTransformDifference(): TransformDiff {
        val position = getPosition(0)
        return TransformDiff(position[0] - checkpoint[0], position[1] - checkpoint[1])
    }

    companion object {
        private val checkpoint = FloatArray(2)

        /** The event without a transformation; a checkpoint stores where the gesture starts. */
        @JvmStatic
        fun obtain(event: MotionEvent): TransformedMotionEvent = TransformedMotionEvent(event, null).also {
            if (it.isCheckpoint) it.getPosition(0).copyInto(checkpoint)
        }
    }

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
