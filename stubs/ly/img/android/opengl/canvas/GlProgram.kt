// Stand-in for the editor SDK's OpenGL engine (a renderer that can't run here): a program copies
// the texture bound to GL_TEXTURE0 into the recording frame buffer; its shaders are not run.
package ly.img.android.opengl.canvas

import android.opengl.GLES20
import ly.img.android.opengl.textures.GlFrameBufferTexture
import ly.img.android.opengl.textures.GlTexture

open class GlShader(val source: String)

class GlVertexShader(source: String) : GlShader(source)

class GlFragmentShader(source: String) : GlShader(source)

abstract class GlProgram(val vertexShader: GlVertexShader, val fragmentShader: GlFragmentShader) : GlObject() {

    private var dynamicInput = false

    /** Handles of uniforms; the values set through them are not kept. */
    fun getUniform(name: String): Int = name.hashCode()

    fun getAttribute(name: String): Int = name.hashCode()

    open fun onHandlesInvalid() {}

    fun setUseDynamicInput(dynamicInput: Boolean) {
        this.dynamicInput = dynamicInput
    }

    fun use() {}

    /** Draws the image of GL_TEXTURE0 over the whole recording frame buffer. */
    fun blitToViewPort() {
        val image = GlTexture.boundTo(GLES20.GL_TEXTURE0) ?: return
        GlFrameBufferTexture.currentTarget()?.draw(image.pixels, image.width, image.height)
    }
}

/** A program that draws one image; the base of the stand-in programs. */
abstract class GlImageProgram : GlProgram(GlVertexShader(""), GlFragmentShader("")) {
    fun setUniformImage(texture: GlTexture) = texture.bindTexture(getUniform("u_image"), GLES20.GL_TEXTURE0)
}

/** A program that draws a chunk (region) of the image; the stand-in copies the whole image. */
abstract class GlChunkProgram : GlImageProgram() {
    fun setChunkWorldCords(chunk: ly.img.android.pesdk.backend.model.chunk.MultiRect, image: ly.img.android.pesdk.backend.model.chunk.MultiRect, width: Int, height: Int) {}

    fun setUniformTexSize(width: Int, height: Int) {}
}
