/*
 * Pixelates the frame texture inside a mask by drawing a full-screen quad: pixels whose mask red
 * value is exactly 1.0 get the average of four grid-cell corner samples, and all others pass
 * through unchanged. The constructor creates the buffers, the program and the mask texture, so it
 * needs a current GL context, and release deletes them. The mask bitmap is uploaded lazily inside
 * render, on the first frame and after requestMaskReload, which only raises a volatile flag.
 */
package com.fenriro.sdk.effects.ve.blur

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Size

import androidx.annotation.CallSuper

import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils

import java.nio.FloatBuffer

internal class BlurRenderer(private val bitmap: Bitmap, private val drawSize: Size, private val pixelSquareSize: Int) :
    EffectRenderer, MaskReloader {

    /**
     * In the fragment shader, resolution divided by squareSize gives the cell count per axis. For
     * example, 1000 px wide with 40 px cells gives 25 cells, so a texture x of 0.5 falls in cell
     * floor(12.5) = 12 and samples x = 0.48 and 0.52.
     */
    companion object {
        private const val VERTEX_SHADER = """
            uniform mat4 uTexMatrix;
            attribute vec4 a_position;
            attribute vec2 a_texCoord;
            varying vec2 v_texCoord;
            void main()
            {
             gl_Position = a_position;
             vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);
             v_texCoord = (uTexMatrix * texCoord).xy;
            }
        """

        // blur effect fragment shader
        private const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 v_texCoord;
            uniform vec2 resolution;
            uniform float squareSize;
            uniform sampler2D s_baseMap;
            uniform sampler2D samplerMask;
            void main()
            {
                if (texture2D(samplerMask, v_texCoord).r == 1.0) {
                    highp vec2 texture2screen = resolution / squareSize;
                    highp vec2 screen2texture = squareSize / resolution;
                    vec2 screenGrid0 = floor(v_texCoord * texture2screen);
                    vec2 newUV0 = screenGrid0 * screen2texture;
                    vec2 newUV1 = (screenGrid0 + vec2(0.0, 1.0)) * screen2texture;
                    vec2 newUV2 = (screenGrid0 + vec2(1.0, 1.0)) * screen2texture;
                    vec2 newUV3 = (screenGrid0 + vec2(1.0, 0.0)) * screen2texture;
                    vec4 color = texture2D(s_baseMap, newUV0) +
                                 texture2D(s_baseMap, newUV1) +
                                 texture2D(s_baseMap, newUV2) +
                                 texture2D(s_baseMap, newUV3);
                    gl_FragColor = color / 4.0;
                } else {
                     gl_FragColor = texture2D(s_baseMap, v_texCoord);
                };
            }
        """

        private const val DEPTH = 0.0f

        // plane vertex coordinates and texture coordinates
        private val RECTANGLE_VERTEX = floatArrayOf(-1.0f, -1.0f, DEPTH, 1.0f, -1.0f, DEPTH, -1.0f, 1.0f, DEPTH, 1.0f, 1.0f, DEPTH)
        /**
         * Each texture corner matches the vertex at the same index, so texture (0,0) lies at clip
         * (-1,-1). The strip order of bottom-left, bottom-right, top-left, top-right forms two
         * triangles that cover the viewport.
         */
        private val RECTANGLE_TEXTURE = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)
    }

    /**
     * The mask texture exists from construction but holds no data until the first render.
     */
    private val maskTextureID: Int = BnBGLUtils.createTextureObject()

    // number of vertices in the quad
    private val vertexCount: Int = RECTANGLE_VERTEX.size / 3
    private val programHandle: Int
    private val identityMatrix = BnBGLUtils.getIdentityMatrix()

    private val attributePosition: Int
    private val attributeTextureCoord: Int
    private val uniformTextureMatrix: Int
    private val uniformSampler: Int
    private val uniformMask: Int
    private val resolution: Int
    private val squareSize: Int

    /**
     * Starts true so the first render uploads the mask. It is volatile so a write from another
     * thread is seen by render.
     */
    @Volatile
    private var reloadMask = true

    private val vbo: IntArray   //  VBO buffers

    init {
        // two buffers: vertex positions and texture coordinates
        val buffers = IntArray(2)
        GLES20.glGenBuffers(2, buffers, 0)
        BnBGLUtils.loadBufferData(buffers[0], RECTANGLE_VERTEX)
        BnBGLUtils.loadBufferData(buffers[1], RECTANGLE_TEXTURE)
        vbo = buffers

        //  Create shader program
        programHandle = BnBGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        attributePosition = GLES20.glGetAttribLocation(programHandle, "a_position")
        attributeTextureCoord = GLES20.glGetAttribLocation(programHandle, "a_texCoord")
        uniformTextureMatrix = GLES20.glGetUniformLocation(programHandle, "uTexMatrix")
        uniformSampler = GLES20.glGetUniformLocation(programHandle, "s_baseMap")
        uniformMask = GLES20.glGetUniformLocation(programHandle, "samplerMask")
        resolution = GLES20.glGetUniformLocation(programHandle, "resolution")
        squareSize = GLES20.glGetUniformLocation(programHandle, "squareSize")

        // Checks for GL errors raised by buffer creation, program loading and the location
        // lookups.
        BnBGLUtils.checkGlError("LOAD")
    }

    override fun render(textureId: Int, frameTexture: Int, buffer: FloatBuffer?, drawWidth: Float, drawHeight: Float) {
        // The bitmap is uploaded as a single-channel texture, and the flag clears only after the
        // upload call returns.
        if (reloadMask) {
            BnBGLUtils.loadTexture1ch(maskTextureID, bitmap, false)
            reloadMask = false
        }

        // The viewport uses the drawSize fixed at construction, which also feeds the resolution
        // uniform.
        GLES20.glViewport(0, 0, drawSize.width, drawSize.height)

        //  Select program
        GLES20.glUseProgram(programHandle)
        //  Setup vertex stream
        //  Setup position
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0])
        // Three floats per vertex, tightly packed from offset zero, matching RECTANGLE_VERTEX.
        GLES20.glVertexAttribPointer(
            attributePosition,
            3,
            GLES20.GL_FLOAT,
            false,
            3 * Float.SIZE_BYTES,
            0
        )
        GLES20.glEnableVertexAttribArray(attributePosition)
        //  Setup texture position
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[1])
        // Two floats per vertex for texture coordinates, matching RECTANGLE_TEXTURE.
        GLES20.glVertexAttribPointer(
            attributeTextureCoord,
            2,
            GLES20.GL_FLOAT,
            false,
            2 * Float.SIZE_BYTES,
            0
        )
        GLES20.glEnableVertexAttribArray(attributeTextureCoord)
        //  Setup texture transform
        GLES20.glUniformMatrix4fv(uniformTextureMatrix, 1, false, identityMatrix, 0)
        // setup blur square size
        GLES20.glUniform1f(squareSize, pixelSquareSize.toFloat())
        //  Setup texture resolution
        GLES20.glUniform2f(resolution, drawSize.width.toFloat(), drawSize.height.toFloat())
        // Setup textures
        BnBGLUtils.setupSampler(0, uniformSampler, textureId, false)
        // The frame goes on texture unit 0 and the mask on unit 1, which are the two samplers the
        // fragment shader reads.
        BnBGLUtils.setupSampler(1, uniformMask, maskTextureID, false)

        //  Append calls to rendering pipe
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount)
        //  Disable vertex stream
        GLES20.glDisableVertexAttribArray(attributePosition)
        // Disabling the attributes, unbinding the buffer and resetting the program leave no
        // program, buffer or attribute array bound for whatever draws next.
        GLES20.glDisableVertexAttribArray(attributeTextureCoord)
        //  Unbind buffers
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        //  Set default program
        GLES20.glUseProgram(0)
    }

    /**
     * Overrides must call this, since it deletes the texture, the program and both buffers. It
     * needs a current GL context.
     */
    @CallSuper
    override fun release() {
        val tex = intArrayOf(maskTextureID)
        GLES20.glDeleteTextures(1, tex, 0)
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
    }

    /**
     * Only sets the flag; the upload itself waits for the next render call.
     */
    override fun requestMaskReload() {
        reloadMask = true
    }
}
