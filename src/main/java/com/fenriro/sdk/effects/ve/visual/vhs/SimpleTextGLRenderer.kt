/*
 * Draws a grid of glyphs in a single draw call. Each int in the text array packs a glyph code in
 * its low byte, a column in bits 8–15 and a row from bit 16 upward. The vertex shader expands each
 * int into a six-vertex quad using gl_VertexID. The constructor uploads the glyph atlas as a 2D
 * texture array with one layer per glyph, renderToCurrentFramebuffer draws with that atlas, and
 * release frees the program and texture. Every call needs the GL context to be current.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.content.res.AssetManager
import android.opengl.GLES20
import android.opengl.GLES30
import com.fenriro.sdk.core.ext.assetsFileToByteBuffer
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.media.ReleasableObject

internal class SimpleTextGLRenderer(assets: AssetManager): ReleasableObject {
    /**
     * The view uniform scales and offsets grid cells into clip space. After the y flip, cell (col,
     * row) starts at x = col*2/width − 1 and y = row*2/height − 1, so with width 40, column 20
     * starts at x = 0 and row 0 sits at y = −1. Glyph code 0x20 selects layer 0.
     */
    private val vertex =
            """#version 300 es

    uniform int text[64];
    uniform vec4 view;
    out vec3 var_uvw;

    const vec2[] vpos = vec2[](
        vec2(0.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 0.0),
        vec2(1.0, 0.0), vec2(0.0, 1.0), vec2(1.0, 1.0));

    void main()
    {
        int quad_idx = gl_VertexID / 6;
        int v_idx = gl_VertexID % 6;

        int q = text[quad_idx];

        vec2 v = vpos[v_idx];
        int screen_x = (q >> 8) & 0xff;
        int screen_y = q >> 16;

        gl_Position = vec4((vec2(screen_x, screen_y) + v) * view.xy + view.zw, 0.0, 1.0);
        gl_Position.y = -gl_Position.y;

        int ch = (q & 0xff) - 0x20;
        var_uvw = vec3(v, float(ch));
    }
"""

    /**
     * Every glyph is drawn in a fixed light grey whose alpha is the atlas texel's red channel, so
     * blending shows only the glyph shape.
     */
    private val fragment =
            """#version 300 es
    precision lowp float;
    precision lowp sampler2DArray;
    
    layout(location = 0) out vec4 F;
    uniform sampler2DArray font;
    in vec3 var_uvw;
    
    void main()
    {
        F = vec4(0.9, 0.9, 0.9, texture(font, var_uvw).x);
    }
"""

    private val program: Int = BnBGLUtils.loadProgram(vertex, fragment)
    private var textULocation: Int = GLES30.glGetUniformLocation(program, "text")
    private var viewULocation: Int = GLES30.glGetUniformLocation(program, "view")
    /**
     * Holds −1 until glGenTextures writes the real texture name in init; release deletes whatever
     * name is stored here.
     */
    private val fontTextures = intArrayOf(-1)
    private var fontTextureLocation: Int = 0

    init {
        // Setup uniform locations
        fontTextureLocation = GLES30.glGetUniformLocation(program, "font")

        // The buffer is read as 12 × 18 × 102 = 22032 bytes, one R8 byte per texel, layer after
        // layer. A 12-byte row already meets GL's default 4-byte unpack alignment, so no
        // pixel-store change is needed.
        var buffer = assets.assetsFileToByteBuffer("bnb-resources/visual/fontData.bin")
        GLES30.glGenTextures(1, fontTextures, 0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, fontTextures[0])
        val w = 12
        val h = 18
        val layers = 102
        // Immutable storage with a single mip level, matching the base and max level 0 set below.
        GLES30.glTexStorage3D(
                GLES30.GL_TEXTURE_2D_ARRAY,  // target
                1,  // levels
                GLES30.GL_R8,  // internalformat
                w,
                h,
                layers)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY,
                GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY,
                GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY,
                GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY,
                GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY,
                GLES30.GL_TEXTURE_BASE_LEVEL, 0)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D_ARRAY,
                GLES30.GL_TEXTURE_MAX_LEVEL, 0)
        GLES30.glTexSubImage3D(
                GLES30.GL_TEXTURE_2D_ARRAY,  // target
                0,  // mipmap level
                0,
                0,
                0,  // x, y, z
                w,
                h,
                layers,
                GLES30.GL_RED,  // format
                GLES30.GL_UNSIGNED_BYTE,  // type
                buffer)
        // Leaves no array texture bound after construction; renderToCurrentFramebuffer rebinds it
        // on unit 0 for each draw.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, 0)
    }

    fun renderToCurrentFramebuffer(width: Int, height: Int, text: IntArray) {
        GLES30.glUseProgram(program)
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D_ARRAY, fontTextures[0])
        GLES20.glUniform1i(fontTextureLocation, 0)
        // Uploads as many ints as the caller passes into the shader's 64-slot array, and the draw
        // below issues 6 vertices per int.
        GLES30.glUniform1iv(textULocation, text.size, text, 0)
        GLES30.glUniform4f(
                viewULocation,
                1.0f / width * 2.0f,
                -1.0f / height * 2.0f,
                -1.0f,
                1.0f)
        // These state changes are not restored, so later draws in the same context still blend and
        // skip depth writes.
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glDisable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(false)
        GLES30.glEnable(GLES30.GL_BLEND)
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA)
        // No vertex attributes are read; positions come from gl_VertexID, so vertex 13 is corner
        // 1, (0, 1), of quad 2.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 0 + 6 * text.size)
    }

    override fun release() {
        BnBGLUtils.deletePrograms(program)
        BnBGLUtils.deleteTextures(fontTextures[0])
    }
}
