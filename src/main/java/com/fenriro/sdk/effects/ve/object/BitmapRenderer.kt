/*
 * Blends a texture onto the frame as a quad whose corners arrive in pixels with each render call.
 * The primary constructor compiles the shader program and looks up its inputs, so it needs a
 * current GL context. The bitmap constructor uploads a still picture once. GifRenderer overrides
 * updateTexture to swap GIF frames into the same texture before each draw, and also releases its
 * decoder.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.SystemClock
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.nio.FloatBuffer

/**
 * Draws a picture over the frame, blended, into the quadrangle the effect's RectParams give: four
 * corners (left-top, right-top, right-bottom, left-bottom) in pixels of the draw size.
 */
internal open class BitmapRenderer(private val drawSize: Size) : EffectRenderer {

    /**
     * The body runs after all property initializers, so texture already exists when the bitmap is
     * loaded into it.
     */
    constructor(bitmap: Bitmap, drawSize: Size) : this(drawSize) {
        BnBGLUtils.loadTextureBitmap(texture, bitmap, false)
    }

    private val program = BnBGLUtils.loadProgram(VERTEX, FRAGMENT)
    protected val texture = BnBGLUtils.createTextureObject()
    private val textureCoords = BnBGLUtils.setupFloatBuffer(TEXTURE_COORDS)
    private val attributePosition = GLES20.glGetAttribLocation(program, "position")
    private val attributeTexCoord = GLES20.glGetAttribLocation(program, "texCoord")
    private val uniformResolution = GLES20.glGetUniformLocation(program, "resolution")
    private val uniformSampler = GLES20.glGetUniformLocation(program, "picture")

    /** Fills the texture with the picture to draw now; a still picture is loaded once. */
    protected open fun updateTexture() {}

    override fun render(textureId: Int, sampler: Int, corners: FloatBuffer?, drawWidth: Float, drawHeight: Float) {
        // Without corners nothing is drawn.
        corners ?: return
        updateTexture()
        GLES20.glUseProgram(program)
        BnBGLUtils.setupBlend()
        // Rewinds so the attribute reads all four corners from the start of the buffer.
        corners.rewind()
        GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 0, corners)
        GLES20.glEnableVertexAttribArray(attributePosition)
        BnBGLUtils.setupTextureAttrib(textureCoords, attributeTexCoord)
        GLES20.glUniform2f(uniformResolution, drawSize.width.toFloat(), drawSize.height.toFloat())
        BnBGLUtils.setupSampler(0, uniformSampler, texture, false)
        // The fan over four vertices fills the quad. The corners pair with TEXTURE_COORDS in the
        // order left-top, right-top, right-bottom, left-bottom.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4)
        BnBGLUtils.disableVertexAttrib(attributePosition, attributeTexCoord)
        // Blending and the program are reset so later drawing starts from the default state.
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        BnBGLUtils.deletePrograms(program)
        BnBGLUtils.deleteTextures(texture)
        BnBGLUtils.deleteBuffers(textureCoords)
    }

    private companion object {
        val TEXTURE_COORDS = floatArrayOf(0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f)

        /**
         * Pixel positions map to clip space with y flipped: in a 1080x1920 draw size, (540, 960)
         * lands at the centre and (0, 0) at the top-left corner.
         */
        const val VERTEX = """#version 300 es
    in vec2 position;
    in vec2 texCoord;
    uniform vec2 resolution;
    out vec2 texCoordVarying;
    void main() {
        vec2 ndc = position / resolution * 2.0 - 1.0;
        gl_Position = vec4(ndc.x, -ndc.y, 0.0, 1.0);
        texCoordVarying = texCoord;
    }
"""

        const val FRAGMENT = """#version 300 es
    precision mediump float;
    uniform sampler2D picture;
    in vec2 texCoordVarying;
    out vec4 fragColor;
    void main() {
        fragColor = texture(picture, texCoordVarying);
    }
"""
    }
}

/**
 * Draws an animated GIF like a picture; the frame shown follows the time since the renderer was
 * made, looping over the GIF's frame durations.
 */
internal class GifRenderer(private val decoder: GifDecoder, drawSize: Size) : BitmapRenderer(drawSize) {
    private val startMs = SystemClock.uptimeMillis()
    private val totalMs = decoder.frameDurationsMs.sum()
    private var shownFrame = -1

    override fun updateTexture() {
        if (decoder.frameDurationsMs.isEmpty()) return
        // Example: durations 100, 200 and 100 total 400. At 1050 ms after start the remainder is
        // 250, frame 0 uses 100, and the remaining 150 falls in frame 1.
        var elapsed = if (totalMs > 0) (SystemClock.uptimeMillis() - startMs) % totalMs else 0L
        var frame = 0
        // The loop stops at the last frame, which takes whatever time remains.
        while (frame < decoder.frameDurationsMs.size - 1 && elapsed >= decoder.frameDurationsMs[frame]) {
            elapsed -= decoder.frameDurationsMs[frame]
            frame++
        }
        // The texture is uploaded only when the frame changes, and always with this renderer's
        // texture bound.
        if (frame != shownFrame) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            decoder.frameToTexture(frame)
            shownFrame = frame
        }
    }

    override fun release() {
        super.release()
        decoder.release()
    }
}
