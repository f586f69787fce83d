/*
 * Draws a full-screen quad that blurs one texture along a direction in a single pass, for either a
 * regular 2D texture or an external OES texture chosen at construction. The init block builds the
 * fragment shader for that sampler type, links the program, looks up its attribute and uniform
 * locations, and uploads three vertex buffers. draw then binds these buffers, sets the matrices,
 * sampler and blur uniforms, and renders four vertices. Everything here is GL work, so
 * construction, draw and release need the same current GL context.
 */
package com.fenriro.sdk.core.gl.draw

import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.media.ReleasableObject

internal class GlDrawTextureBlurSinglePass(private val externalTexture: Boolean) : ReleasableObject {
    private val fragmentShader: String
    private val programHandle: Int
    /**
     * Three buffers: vbo[0] holds clip-space positions, vbo[1] normal texture coordinates and
     * vbo[2] vertically flipped texture coordinates.
     */
    private val vbo: IntArray
    private val attributePosition: Int
    private val attributeTextureCoord: Int
    private val uniformSampler: Int
    private val uniformVertexMatrix: Int
    private val uniformTextureMatrix: Int
    private val uniformTexelSize: Int
    private val uniformStepCount: Int
    private val uniformWeights: Int
    private val uniformOffsets: Int
    /**
     * Each step i adds weights[i] times the sum of two taps at v_texCoord plus and minus
     * offsets[i] * texelSize, so an offset of 0 samples the centre twice. For example, weights
     * [0.2, 0.3] and offsets [0, 1] give 0.4 * centre + 0.3 * (left + right), which totals 1.0.
     * texelSize picks the axis and scale, such as (1/width, 0) for a horizontal pass.
     */
    fun draw(
        textureId: Int,
        texelSize: FloatArray,
        weights: FloatArray,
        offsets: FloatArray,
        swapTexCoords: Boolean = false,
        vertexMatrix: FloatArray = BnBGLUtils.getIdentityMatrix(),
        textureMatrix: FloatArray = BnBGLUtils.getIdentityMatrix()
    ) {
        GLES20.glUseProgram(programHandle)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0])
        GLES20.glVertexAttribPointer(attributePosition, 3, GLES20.GL_FLOAT, false, 3 * 4, 0)
        GLES20.glEnableVertexAttribArray(attributePosition)
        // The position buffer stays the same, and only the texture coordinates change, so the
        // image is flipped vertically without changing the geometry.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, if (swapTexCoords) vbo[2] else vbo[1])
        GLES20.glVertexAttribPointer(attributeTextureCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, 0)
        GLES20.glEnableVertexAttribArray(attributeTextureCoord)
        GLES20.glUniformMatrix4fv(uniformVertexMatrix, 1, false, vertexMatrix, 0)
        GLES20.glUniformMatrix4fv(uniformTextureMatrix, 1, false, textureMatrix, 0)
        BnBGLUtils.setupSampler(0, uniformSampler, textureId, externalTexture)
        GLES20.glUniform2fv(uniformTexelSize, 1, texelSize, 0)
        // The step count comes from weights, so offsets must have at least as many entries, and
        // the shader arrays hold 16.
        val length = weights.size
        GLES20.glUniform1i(uniformStepCount, length)
        GLES20.glUniform1fv(uniformWeights, length, weights, 0)
        GLES20.glUniform1fv(uniformOffsets, length, offsets, 0)
        // The four vertices form two triangles that cover clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // Unbinding the attributes, the buffer and the program leaves no state from this draw for
        // later GL calls.
        GLES20.glDisableVertexAttribArray(attributePosition)
        GLES20.glDisableVertexAttribArray(attributeTextureCoord)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUseProgram(0)
    }

    /**
     * Deletes the program and all three buffers, so the object cannot draw after this call.
     */
    override fun release() {
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
    }

    companion object {
        private const val VERTEX_SHADER = "\n" +
                "            uniform mat4 u_textureMatrix;\n" +
                "            uniform mat4 u_vertexMatrix;\n" +
                "        \n" +
                "            attribute vec4 a_position;\n" +
                "            attribute vec2 a_texCoord;\n" +
                "        \n" +
                "            varying vec2 v_texCoord;\n" +
                "        \n" +
                "            void main() {\n" +
                "               gl_Position = u_vertexMatrix * a_position;\n" +
                "               vec4 texCoord = vec4(a_texCoord, 0.0, 1.0);\n" +
                "               v_texCoord = (u_textureMatrix * texCoord).xy;\n" +
                "            }\n" +
                "        "
        private const val DEPTH = 0.0f
        private val RECTANGLE_VERTEX = floatArrayOf(
            -1.0f, -1.0f, DEPTH,
            1.0f, -1.0f, DEPTH,
            -1.0f, 1.0f, DEPTH,
            1.0f, 1.0f, DEPTH
        )
        /**
         * The vertex at (-1, -1) maps to texture (0, 1), so v runs against clip-space y, and the
         * swap array below undoes this.
         */
        private val RECTANGLE_TEXTURE = floatArrayOf(
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
        )

        // Flipped vertically
        private val RECTANGLE_TEXTURE_SWAP = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
        )
    }

    /**
     * The shader text depends on externalTexture, which adds the OES extension line and swaps
     * sampler2D for samplerExternalOES. The program must be linked before any location lookup.
     */
    init {
        fragmentShader = "\n" +
                "        " + (if (externalTexture) "#extension GL_OES_EGL_image_external : require" else "") + "\n" +
                "        precision mediump float;\n" +
                "    \n" +
                "        const int MAX_STEP_COUNT = 16;\n" +
                "\n" +
                "        varying vec2 v_texCoord;\n" +
                "\n" +
                "        uniform " + (if (externalTexture) "samplerExternalOES" else "sampler2D") + " s_baseMap;\n" +
                "    \n" +
                "        uniform vec2 u_texelSize;\n" +
                "        uniform int u_stepCount;\n" +
                "        uniform float u_weights[MAX_STEP_COUNT];\n" +
                "        uniform float u_offsets[MAX_STEP_COUNT];\n" +
                "\n" +
                "        void main() {\n" +
                "            vec4 color = vec4(0.0);\n" +
                "            for(int i = 0; i < u_stepCount; i++) {\n" +
                "                vec2 offset = u_offsets[i] * u_texelSize;\n" +
                "                vec4 texColor = texture2D(s_baseMap, v_texCoord + offset) + texture2D(s_baseMap, v_texCoord - offset);\n" +
                "                color += u_weights[i] * texColor;\n" +
                "            }\n" +
                "            gl_FragColor = color;\n" +
                "        }\n" +
                "    "
        programHandle = BnBGLUtils.loadProgram(VERTEX_SHADER, fragmentShader)
        attributePosition = GLES20.glGetAttribLocation(programHandle, "a_position")
        attributeTextureCoord = GLES20.glGetAttribLocation(programHandle, "a_texCoord")
        uniformSampler = GLES20.glGetUniformLocation(programHandle, "s_baseMap")
        uniformVertexMatrix = GLES20.glGetUniformLocation(programHandle, "u_vertexMatrix")
        uniformTextureMatrix = GLES20.glGetUniformLocation(programHandle, "u_textureMatrix")
        uniformTexelSize = GLES20.glGetUniformLocation(programHandle, "u_texelSize")
        uniformStepCount = GLES20.glGetUniformLocation(programHandle, "u_stepCount")
        uniformWeights = GLES20.glGetUniformLocation(programHandle, "u_weights")
        uniformOffsets = GLES20.glGetUniformLocation(programHandle, "u_offsets")
        vbo = IntArray(3)
        GLES20.glGenBuffers(vbo.size, vbo, 0)
        BnBGLUtils.loadBufferData(vbo[0], RECTANGLE_VERTEX)
        BnBGLUtils.loadBufferData(vbo[1], RECTANGLE_TEXTURE)
        BnBGLUtils.loadBufferData(vbo[2], RECTANGLE_TEXTURE_SWAP)
    }
}
