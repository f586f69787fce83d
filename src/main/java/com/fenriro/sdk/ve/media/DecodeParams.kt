package com.fenriro.sdk.ve.media

import android.media.MediaFormat
import android.opengl.Matrix
import android.util.Size
import com.fenriro.sdk.ve.data.VideoDrawParams
import com.fenriro.sdk.ve.data.VideoScaleType

/**
 * Geometry and colour of one decoded video: the visible (display) size, the size of the decoded
 * buffer (container, with stride and slice height), the colour format and the rotation, and the
 * matrices that place the frame into the draw size as its [VideoDrawParams] ask.
 */
class DecodeParams private constructor(
    private var currentDrawParams: VideoDrawParams,
    private var drawSize: Size
) {
    var displayWidth = 0
        private set
    var displayHeight = 0
        private set
    var containerWidth = 0
        private set
    var containerHeight = 0
        private set
    var colorFormat = 0
        private set

    /** Rotation the file asks for, in degrees. */
    private var formatRotation = 0

    /** Rotation the user applied on top, in degrees. */
    private var externalRotation = 0

    /** Places the frame in the draw size (fit or fill, rotated). */
    val vertexMatrix = FloatArray(16)

    /** Takes the visible part of the decoded buffer. */
    val textureMatrix = FloatArray(16)

    /** Fills the whole draw size with the frame, for a background drawn behind it. */
    val centeredVertexMatrix = FloatArray(16)
    val centeredTextureMatrix = FloatArray(16)

    constructor(mediaFormat: MediaFormat, drawParams: VideoDrawParams, drawSize: Size) :
        this(drawParams, drawSize) {
        loadMediaFormat(mediaFormat)
    }

    /**
     * For buffers decoded by ffmpeg: [lineSize] is the row length of the luma plane.
     */
    constructor(
        width: Int,
        height: Int,
        lineSize: Int,
        colorFormat: Int,
        drawParams: VideoDrawParams,
        drawSize: Size
    ) : this(drawParams, drawSize) {
        displayWidth = width
        displayHeight = height
        containerWidth = maxOf(lineSize, width)
        containerHeight = height
        this.colorFormat = colorFormat
        updateMatrices()
    }

    val drawParams: VideoDrawParams
        get() = currentDrawParams

    val displaySize: Size
        get() = Size(displayWidth, displayHeight)

    /** The display size as seen after rotation. */
    val rotatedDisplaySize: Size
        get() = if (rotationInternal % 180 == 0) displaySize else Size(displayHeight, displayWidth)

    val rotationInternal: Int
        get() = (formatRotation + externalRotation) % 360

    /** Bytes of one YUV 4:2:0 frame of the container size. */
    val normalDataSize: Int
        get() = containerWidth * containerHeight * 3 / 2

    fun loadMediaFormat(format: MediaFormat) {
        val width = format.getInteger(MediaFormat.KEY_WIDTH)
        val height = format.getInteger(MediaFormat.KEY_HEIGHT)
        if (format.containsKey(KEY_CROP_LEFT) && format.containsKey(KEY_CROP_RIGHT) &&
            format.containsKey(KEY_CROP_TOP) && format.containsKey(KEY_CROP_BOTTOM)
        ) {
            displayWidth = format.getInteger(KEY_CROP_RIGHT) - format.getInteger(KEY_CROP_LEFT) + 1
            displayHeight = format.getInteger(KEY_CROP_BOTTOM) - format.getInteger(KEY_CROP_TOP) + 1
        } else {
            displayWidth = width
            displayHeight = height
        }
        containerWidth = format.intOr(MediaFormat.KEY_STRIDE, width).coerceAtLeast(width)
        containerHeight = format.intOr(MediaFormat.KEY_SLICE_HEIGHT, height).coerceAtLeast(height)
        colorFormat = format.intOr(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
        formatRotation = format.intOr(MediaFormat.KEY_ROTATION, formatRotation)
        updateMatrices()
    }

    fun applyExternalRotate(angle: Int) {
        externalRotation = ((angle % 360) + 360) % 360
        updateMatrices()
    }

    fun setDrawParams(drawParams: VideoDrawParams) {
        currentDrawParams = drawParams
        updateMatrices()
    }

    fun setDrawSize(size: Size) {
        drawSize = size
        updateMatrices()
    }

    private fun updateMatrices() {
        if (displayWidth <= 0 || displayHeight <= 0 || containerWidth <= 0 || containerHeight <= 0) return
        val fill = when (currentDrawParams.scaleType) {
            is VideoScaleType.CenterCrop -> true
            is VideoScaleType.CenterInside -> false
        }
        placeFrame(vertexMatrix, fill)
        placeFrame(centeredVertexMatrix, true)
        Matrix.setIdentityM(textureMatrix, 0)
        Matrix.scaleM(
            textureMatrix, 0,
            displayWidth.toFloat() / containerWidth, displayHeight.toFloat() / containerHeight, 1f
        )
        textureMatrix.copyInto(centeredTextureMatrix)
    }

    /**
     * Rotates the frame quad, then scales it so the rotated frame keeps its aspect in the draw
     * size: fitting inside it, or filling it (the rest is cut off).
     */
    private fun placeFrame(matrix: FloatArray, fill: Boolean) {
        val rotated = rotatedDisplaySize
        val videoAspect = rotated.width.toFloat() / rotated.height
        val drawAspect = if (drawSize.width > 0 && drawSize.height > 0) {
            drawSize.width.toFloat() / drawSize.height
        } else {
            videoAspect
        }
        var scaleX = 1f
        var scaleY = 1f
        if ((videoAspect > drawAspect) != fill) {
            scaleY = drawAspect / videoAspect
        } else {
            scaleX = videoAspect / drawAspect
        }
        Matrix.setIdentityM(matrix, 0)
        Matrix.scaleM(matrix, 0, scaleX, scaleY, 1f)
        Matrix.rotateM(matrix, 0, -rotationInternal.toFloat(), 0f, 0f, 1f)
    }

    private fun MediaFormat.intOr(key: String, default: Int) =
        if (containsKey(key)) getInteger(key) else default

    private companion object {
        const val KEY_CROP_LEFT = "crop-left"
        const val KEY_CROP_RIGHT = "crop-right"
        const val KEY_CROP_TOP = "crop-top"
        const val KEY_CROP_BOTTOM = "crop-bottom"
    }
}
