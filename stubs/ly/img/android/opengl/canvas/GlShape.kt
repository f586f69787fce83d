// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): a shape draws the
// enabled program over the recording frame buffer.
package ly.img.android.opengl.canvas

import ly.img.android.pesdk.backend.model.chunk.MultiRect

open class GlShape @JvmOverloads constructor(vertices: FloatArray = FILL_VIEWPORT_VERTICES_DATA, isStatic: Boolean = true) : GlObject() {
    private var program: GlProgram? = null

    fun enable(program: GlProgram) {
        this.program = program
    }

    fun draw() {
        program?.blitToViewPort()
    }

    fun disable() {
        program = null
    }

    fun setShapeInViewport(rect: MultiRect) {}

    companion object {
        @JvmField
        val FILL_VIEWPORT_VERTICES_DATA = floatArrayOf(-1f, -1f, 0f, 1f, -1f, 1f, 0f, 0f, 1f, -1f, 1f, 1f, 1f, 1f, 1f, 0f)
    }
}

open class GlRect : GlShape()

open class GlLayerShape : GlShape()

/** Limits drawing to a part of the frame buffer; the stand-in draws everywhere. */
open class GlClearScissor : GlObject()
