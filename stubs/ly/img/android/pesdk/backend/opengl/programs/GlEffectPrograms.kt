// Stand-ins for the editor SDK's effect shader programs (its OpenGL renderer, which can't run
// here): each takes its uniforms and copies its image unchanged.
package ly.img.android.pesdk.backend.opengl.programs

import android.graphics.ColorMatrix
import ly.img.android.opengl.canvas.GlChunkProgram
import ly.img.android.opengl.canvas.GlImageProgram
import ly.img.android.opengl.textures.GlTexture
import ly.img.android.opengl.textures.GlVirtualMipMapTexture

/** Maps colours through a lookup table image. */
open class GlProgram3DLut : GlImageProgram() {
    fun setUniformTexRes(size: Int) {}
    fun setUniformHTileCount(count: Int) {}
    fun setUniformVTileCount(count: Int) {}
    fun setUniformIntensity(intensity: Float) {}
    fun setUniformLutTexture(texture: GlTexture) {}
}

/** Draws the image as hatching. */
open class GlProgramHatch : GlImageProgram() {
    fun setDelta(delta: Int) {}
    fun setWidth(width: Int) {}
    fun setHeight(height: Int) {}
}

/** Maps the image's brightness onto two colours. */
open class GlProgramDuoTone : GlImageProgram() {
    fun setUniformIntensity(intensity: Float) {}
    fun setUniformLight(r: Float, g: Float, b: Float, a: Float) {}
    fun setUniformDark(r: Float, g: Float, b: Float, a: Float) {}
}

/** Local contrast. */
open class GlProgramClarity : GlImageProgram() {
    fun setUniformPixelDimension(x: Float, y: Float) {}
    fun setUniformClarity(clarity: Float) {}
    fun setAndroidColorMatrix(matrix: ColorMatrix) {}
}

/** Sharpening. */
open class GlProgramSharpness : GlImageProgram() {
    fun setUniformPixelDimension(x: Float, y: Float) {}
    fun setUniformSharpness(sharpness: Float) {}
}

/** A blur over a virtual mipmap texture. */
abstract class GlBlurProgram : GlChunkProgram() {
    fun setProgramConfig(virtualTextureType: GlVirtualMipMapTexture.VirtualTextureType, lodCount: Int) {}
    fun setUniformBlurRadius(radius: Float) {}
    fun setUniformDelta(x: Float, y: Float) {}
    fun setOffset(left: Float, top: Float, right: Float, bottom: Float) {}
    fun setUniformImage(texture: GlVirtualMipMapTexture) = setUniformImage(texture as GlTexture)
}

open class GlProgramGaussianBlur : GlBlurProgram()

open class GlProgramLinearBlur : GlBlurProgram() {
    fun setUniformStartPosition(x: Float, y: Float) {}
    fun setUniformEndPosition(x: Float, y: Float) {}
}

open class GlProgramMirroredBlur : GlBlurProgram() {
    fun setUniformStartPosition(x: Float, y: Float) {}
    fun setUniformEndPosition(x: Float, y: Float) {}
    fun setUniformSize(size: Float) {}
    fun setUniformGradientSize(size: Float) {}
}

open class GlProgramRadialBlur : GlBlurProgram() {
    fun setUniformStartPosition(x: Float, y: Float) {}
    fun setUniformSize(size: Float) {}
    fun setUniformGradientSize(size: Float) {}
}
