/*
 * Draws a 512x512 ARGB bitmap texture into a rect fitted to the current transformation, clipped to
 * the requested region. glSetup creates the scissor, a full-viewport layer shape, a linear,
 * edge-clamped texture filled by loadTexture, and the shape program, in that order; onDrawLayer
 * then reuses them on every frame. Each draw turns the destination rect's corners into a
 * texture-coordinate copy and a vertex-coordinate copy, then draws a four-vertex triangle strip.
 * The layer draws no UI and ignores touches.
 */
package ly.img.android.pesdk.backend.layer

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread

import ly.img.android.PESDK
import ly.img.android.opengl.canvas.GlClearScissor
import ly.img.android.opengl.canvas.GlLayerShape
import ly.img.android.opengl.canvas.GlShape
import ly.img.android.opengl.programs.GlProgramShapeDraw
import ly.img.android.opengl.textures.GlImageTexture
import ly.img.android.pesdk.backend.layer.base.GlLayer
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.chunk.Transformation
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.utils.TransformedMotionEvent

@SuppressLint("ViewConstructor")
class WatermarkGlLayer(stateHandler: StateHandler) : GlLayer(stateHandler) {

    private var transformSettings: TransformSettings
    private lateinit var programLayerDraw: GlProgramShapeDraw
    private lateinit var layerShape: GlLayerShape

    private lateinit var texture: GlImageTexture
    private lateinit var scissor: GlClearScissor
    /**
     * Unit-square corners in triangle-strip order, passed unchanged with the per-draw arrays to
     * updateVerticesData.
     */
    private val texturePosData = floatArrayOf(
            0f, 0f,
            0f, 1f,
            1f, 0f,
            1f, 1f)

    /**
     * Eight floats hold four x,y corners; filled from backgroundTexturePosData on each draw before
     * normalization.
     */
    private val layerPosData = FloatArray(8)
    private val backgroundTexturePosData = FloatArray(8)

    private val imageRect = Rect()
    private val imageRectF = RectF()

    @WorkerThread
    private fun loadTexture() {
        // Pooled rect that is recycled right after checkFitting, so it must not be read after that
        // point.
        val dataRect: MultiRect = MultiRect.obtain(0, 0, 512, 512)

        val checkedBitmap = PESDK.checkFitting(
                Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888),
                dataRect,
                0f, 0f)

        dataRect.recycle()

        texture.setBitmap(checkedBitmap)
    }

    @AnyThread
    fun getTextureDestinationRect(contextRect: RectF): MultiRect {
        // Uses the fixed 512x512 size against the context size, then centers the result on the
        // context rect; the caller owns the returned rect and must recycle it, as onDrawLayer
        // does.
        return MultiRect.generateCenteredRect(
                MultiRect.obtain(),
                512.0, 512.0,
                contextRect.width(), contextRect.height(),
                false)
                .setCenter(contextRect.centerX(), contextRect.centerY())
    }

    init {
        transformSettings = stateHandler.getStateModel(TransformSettings::class.java)
        // Because this is false, GlLayerBase.render skips postInvalidateUi and only marks the
        // preview dirty.
        setWillDrawUi(false)
    }

    /**
     * GlLayer.glDrawLayer calls this before the first draw and again after the context is rebound
     * or released; returning true ends setup in one pass.
     */
    override fun glSetup(): Boolean {
        scissor = GlClearScissor()
        layerShape = GlLayerShape(GlShape.FILL_VIEWPORT_VERTICES_DATA, false)

        // Texture
        texture = GlImageTexture().apply {
            setBehave(GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)
        }

        // The texture must be assigned before this call, because loadTexture writes into it.
        loadTexture()

        programLayerDraw = GlProgramShapeDraw()

        return true
    }

    @WorkerThread
    override fun onDrawLayer(requested: Requested) {

        // Pooled rect, recycled once the destination rect has been derived from it.
        val contextRect = transformSettings.obtainFitRect(requested.transformation)
        val region = requested.region

        // GL setup scissor for the GlTexture
        scissor.set(contextRect, region).enable()

        val targetTexRect = getTextureDestinationRect(contextRect)


        // Reads the four corners of the centered rect into the shared array before that rect goes
        // back to the pool.
        targetTexRect.getEdges(backgroundTexturePosData)
        targetTexRect.recycle()

        contextRect.recycle()

        val mBackgroundTexturePosData = backgroundTexturePosData

        Transformation.obtain().also { transformation ->
            requested.transformation
            transformation.mapPoints(mBackgroundTexturePosData)
            transformation.recycle()
        }

        // layer positions
        System.arraycopy(backgroundTexturePosData, 0, layerPosData, 0, 8)

        // GL normalize to texture and vertex coordinates
        GlShape.normalizeToTextureCords(backgroundTexturePosData, requested.region)
        // The copy above happens first, so the same corners are normalized once as texture
        // coordinates and once as vertex coordinates against the same region.
        GlShape.normalizeToVertexCords(layerPosData, requested.region)

        // GL pass vertex and texture positions to the shape
        layerShape.updateVerticesData(layerPosData, texturePosData, backgroundTexturePosData)

        // GL enable shader program and we are ready to go
        layerShape.enable(programLayerDraw)

        programLayerDraw.setUniformImage(texture)


        // Four vertices in strip order form two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)

        // GL we are done
        this.layerShape.disable()
        // Disabling the scissor last stops its clip from affecting later layers.
        this.scissor.disable()
    }


    override fun render() {
        super.render()
    }

    //UI
    override fun setImageRect(rect: Rect) {
        imageRect.set(rect)
        imageRectF.set(rect)
    }

    @MainThread
    override fun onMotionEvent(event: TransformedMotionEvent) {
    }

    override fun doRespondOnClick(event: TransformedMotionEvent): Boolean {
        return false
    }

    override fun isRelativeToCrop(): Boolean = false


}
