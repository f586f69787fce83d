// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): the programs copy
// their image unchanged.
package ly.img.android.opengl.programs

import ly.img.android.opengl.canvas.GlImageProgram

/** Draws a texture onto a shape. */
open class GlProgramShapeDraw : GlImageProgram()

/** Turns the frame buffer's pixels into the order a PNG file takes. */
open class GlProgramPreparePNGData : GlImageProgram()

/** Fills the area outside a masked crop. */
open class GlProgramCropMask : ly.img.android.opengl.canvas.GlChunkProgram() {
    fun setUniformBgColor(color: Int) {}
    fun setUniformSize(size: Float) {}
    fun setUniformGradientSize(size: Float) {}
    fun setUniformStartPosition(x: Float, y: Float) {}
}
