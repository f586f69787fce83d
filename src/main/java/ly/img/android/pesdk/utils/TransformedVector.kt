package ly.img.android.pesdk.utils

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min
import ly.img.android.pesdk.backend.model.chunk.Transformation

/**
 * A point with a width, a height and a rotation, in source (image) coordinates and, through a
 * transformation, in destination (screen) coordinates. Relative source values are fractions of
 * the image: positions of its width and height, sizes of its shorter side.
 */
class TransformedVector private constructor() {
    private val transformation = Transformation.permanent()
    private var imageWidth = 1f
    private var imageHeight = 1f

    var sourcePositionX = 0f
        private set
    var sourcePositionY = 0f
        private set
    var sourceWidth = 0f
        private set
    var sourceHeight = 0f
        private set
    var sourceRotation = 0f
        private set

    /** The transformation from source to destination, and the image size for relative values. */
    fun updateTransformation(transformation: Transformation, imageWidth: Float, imageHeight: Float) {
        this.transformation.set(transformation)
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
    }

    fun updateTransformation(transformation: Transformation, imageWidth: Int, imageHeight: Int) =
        updateTransformation(transformation, imageWidth.toFloat(), imageHeight.toFloat())

    fun setSource(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        sourcePositionX = x
        sourcePositionY = y
        sourceWidth = width
        sourceHeight = height
        sourceRotation = rotation
    }

    fun setRelativeSource(x: Float, y: Float, width: Float, height: Float, rotation: Float) {
        val shortSide = min(imageWidth, imageHeight)
        setSource(x * imageWidth, y * imageHeight, width * shortSide, height * shortSide, rotation)
    }

    /** How much the transformation scales lengths. */
    private val scale: Float
        get() {
            val values = FloatArray(9).also { transformation.getValues(it) }
            return hypot(values[0], values[3])
        }

    private val angle: Float
        get() {
            val values = FloatArray(9).also { transformation.getValues(it) }
            return Math.toDegrees(atan2(values[3].toDouble(), values[0].toDouble())).toFloat()
        }

    val destinationPositionX: Float
        get() = floatArrayOf(sourcePositionX, sourcePositionY).also { transformation.mapPoints(it) }[0]

    val destinationPositionY: Float
        get() = floatArrayOf(sourcePositionX, sourcePositionY).also { transformation.mapPoints(it) }[1]

    val destinationWidth: Float
        get() = sourceWidth * scale

    val destinationHeight: Float
        get() = sourceHeight * scale

    val destinationRotation: Float
        get() = sourceRotation + angle

    fun recycle() {
        pool.add(this)
    }

    companion object {
        private val pool = ConcurrentLinkedQueue<TransformedVector>()

        @JvmStatic
        fun obtain(): TransformedVector = pool.poll() ?: TransformedVector()
    }
}
