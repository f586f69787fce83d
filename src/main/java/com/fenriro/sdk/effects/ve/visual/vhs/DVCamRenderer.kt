/*
 * Renders a camcorder look in two passes per frame. render copies the input texture into the
 * offscreen buffer fbo and draws the fixed glyphs and a fresh timecode onto it on a symbol grid.
 * It then runs the glitch and vignette shader over fbo's texture into the caller's output
 * framebuffer. The programs, the quad buffers in vbo, the text renderer and fbo are all created at
 * construction and freed together in release.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.content.res.AssetManager
import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.effects.BaseRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.RenderBuffer
import java.nio.FloatBuffer
import java.util.Locale

internal class DVCamRenderer(assets: AssetManager, drawSize: Size) : EffectRenderer {
    private val rW = drawSize.width
    private val rH = drawSize.height

    // shaders
    private val progCopy: Int = BnBGLUtils.loadProgram(VS, FS_COPY)
    // get handles to the GL program
    private val progCopyPosition = GLES30.glGetAttribLocation(progCopy, "position")
    /**
     * These lookups use the names declared in VS and FS_COPY; a renamed shader variable makes the
     * GL lookup return -1.
     */
    private val progCopyTextureCoord = GLES30.glGetAttribLocation(progCopy, "texCoord")
    private val progCopySampler = GLES30.glGetUniformLocation(progCopy, "iChannel0")

    private val progEffect: Int = BnBGLUtils.loadProgram(VS, FS_MAIN)
    // get handles to the GL program
    private val progEffectPosition = GLES30.glGetAttribLocation(progEffect, "position")
    private val progEffectTextureCoord = GLES30.glGetAttribLocation(progEffect, "texCoord")
    private val progEffectSampler = GLES30.glGetUniformLocation(progEffect, "iChannel0")
    /**
     * Set every frame from effectTimeSec; it drives both glitch timers in FS_MAIN.
     */
    private val progEffectTime = GLES30.glGetUniformLocation(progEffect, "iTime")

    private val renderText = SimpleTextGLRenderer(assets)
    /**
     * Offscreen target at full draw size: the copy and the text are drawn here, and its texture is
     * the input of the effect pass.
     */
    private val fbo: RenderBuffer = RenderBuffer.prepareFrameBuffer(rW, rH)

    private val error: Int = BnBGLUtils.getGlError("DVCamRenderer")
    /**
     * For a 1080x1920 draw size, h/w ≈ 1.78 gives 28 rows and max(24, round(23.6)) = 24 columns.
     * For 1920x1080 the row count of 9 is raised to 12 and the width becomes 32.
     */
    private val symbolsSize = getSymbolsSize(rW, rH)
    private val symbolsWidth = symbolsSize.width
    private val symbolsHeight = symbolsSize.height
    /**
     * Reused for each frame's timecode; it is cleared before filling so glyphs from earlier frames
     * do not pile up.
     */
    private val varText = mutableListOf<Int>()
    /**
     * Built once for this grid size and drawn on every frame before the timecode.
     */
    private val constText = getConstText(symbolsWidth, symbolsHeight)
    // prepare data for vertexBuffer
    private val vbo: IntArray = BnBGLUtils.setupVertexTextureBuffers(BaseRenderer.RECTANGLE_VERTEX, BaseRenderer.RECTANGLE_TEXTURE_UV)

    /**
     * Formats seconds as four colon-separated two-digit fields and appends their glyphs through
     * print.
     */
    private fun printVideoTime(videoTime: Float, x: Int, y: Int, text: MutableList<Int>) {
        val ms = (videoTime * 1000).toInt()

        // Whole hours, kept to two digits by % 100. For 3725.5 s, ms = 3725500, which gives 1 here
        // and leaves mmd = 125500.
        val mm = (ms / 3600000) % 100
        val mmd = ms % 3600000

        // Whole minutes within the hour: 125500 / 60000 = 2, leaving 5500 ms, which gives 5 whole
        // seconds on the next step.
        val sec = mmd / 60000
        val secd = mmd % 60000

        val fr = secd / 1000
        val frd = secd % 1000
        // The leftover milliseconds become a frame index at 30 per second, ranging from 0 to 29;
        // 500 ms gives 15.
        val frames = 30 * frd / 1000
        // Locale.US keeps plain ASCII digits whatever the device locale; the example yields
        // "01:02:05:15", which is 11 characters.
        val str = String.format(Locale.US, "%02d:%02d:%02d:%02d", mm, sec, fr, frames)

        print(str, x, y, text)
    }

    /**
     * Frees every GL object created at construction; the handles belong to the GL context they
     * were made on.
     */
    override fun release() {
        BnBGLUtils.deletePrograms(progEffect, progCopy)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
        renderText.release()
        fbo.release()
    }

    /**
     * effectTimeSec drives the shader glitches, while videoTimeSec only feeds the timecode text.
     */
    override fun render(
        inputTextureId: Int,
        outputFrameBufferId: Int,
        texMatrix: FloatBuffer?,
        effectTimeSec: Float,
        videoTimeSec: Float
    ) {
        // copy source frame to RenderBuffer
        BnBGLUtils.frameViewportClear(fbo.frameBufferId, rW, rH)
        // Copy pass: the four-vertex triangle strip from vbo covers the target, with the input
        // texture bound to unit 0.
        GLES30.glUseProgram(progCopy)
        BnBGLUtils.setupVertexAttrib(vbo[0], progCopyPosition)
        BnBGLUtils.setupTextureAttrib(vbo[1], progCopyTextureCoord)
        BnBGLUtils.setupSampler(0, progCopySampler, inputTextureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        BnBGLUtils.disableVertexAttrib(progCopyPosition, progCopyTextureCoord)

        // render text to frame buffer
        varText.clear()
        // The timecode starts 13 columns from the right on row 2, so its 11 characters stop two
        // columns short of the edge; on a 24-column grid that is columns 11 to 21.
        printVideoTime(videoTimeSec, symbolsWidth - 13, 2, varText)

        // Both text draws come after the copy and before the output framebuffer is selected, so
        // they land in fbo and also pass through the effect shader.
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, constText)
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, varText.toIntArray())

        // Effect pass: samples fbo's texture on unit 0 and writes into the caller's framebuffer at
        // the same size.
        BnBGLUtils.frameViewportClear(outputFrameBufferId, rW, rH)
        GLES30.glUseProgram(progEffect)
        BnBGLUtils.setupVertexAttrib(vbo[0], progEffectPosition)
        BnBGLUtils.setupTextureAttrib(vbo[1], progEffectTextureCoord)
        BnBGLUtils.setupSampler(0, progEffectSampler, fbo.textureId, false)
        GLES20.glUniform1f(progEffectTime, effectTimeSec)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        BnBGLUtils.disableVertexAttrib(progEffectPosition, progEffectTextureCoord)
    }

    companion object {
        /**
         * Pass-through shader for the copy pass; it only samples and writes the texel, so low
         * precision is enough.
         */
        private const val FS_COPY = """#version 300 es
    precision lowp float;
    precision lowp sampler2D;
    uniform sampler2D iChannel0;
    
    layout(location = 0) out vec4 frag_color; 
    in vec2 texCoordVarying;
    
    void main()
    {
        frag_color = texture(iChannel0, texCoordVarying);
    }
"""

        /**
         * Each glitch function sums three steps, one for each period, and each step is 1 only in
         * the last 0.05 s of its period. glitch1 (1.5, 2.7 and 3.9 s) offsets uv by a hash per
         * 16x16 grid cell; at iTime 1.47, mod(1.47, 1.5) ≥ 1.45, so it fires. glitch2 (1.9, 2.9
         * and 5.9 s) bends red and green in bands. In every frame, blue is mixed 35% with an
         * offset sample and stripes dim up to 2.5%. The vignette drops green between radii 0.92
         * and 0.96 and red/blue between 0.925 and 0.965.
         */
        private const val FS_MAIN = """#version 300 es
    precision highp float;

    uniform sampler2D iChannel0;

    uniform float iTime;
        
    in vec2 texCoordVarying;
        
    layout(location = 0) out vec4 out_color;

    float stripes(float t, float e)
    {
        return smoothstep((1.0 - e) / 4.0, (1.0 + e) / 4.0, abs(fract(t) - 0.5));
    }

    vec2 fuzzy_grid(vec2 c, float e)
    {
        return floor(c) + smoothstep(1.0 - e, 1.0, fract(c));
    }

    float glitch1(float t)
    {
        float a = 1.5;
        float b = 2.7;
        float c = 3.9;
        return
            step(a - 1.0 / 20.0, mod(t, a))
            +step(b - 1.0 / 20.0, mod(t, b))
            +step(c - 1.0 / 20.0, mod(t, c));
    }

    float glitch2(float t)
    {
        float a = 1.9;
        float b = 2.9;
        float c = 5.9;
        return
            step(a - 1.0 / 20.0, mod(t, a))
            +step(b - 1.0 / 20.0, mod(t, b))
            +step(c - 1.0 / 20.0, mod(t, c));
    }

    vec2 hash22(vec2 p)
    {
        p = vec2( dot(p,vec2(127.1,311.7)),
                  dot(p,vec2(269.5,183.3)));
        
        //return normalize(-1.0 + 2.0 * fract(sin(p)*43758.5453123));
        return -1.0 + 2.0 * fract(sin(p)*43758.5453123);
    }
        
    void main()
    {
        vec2 image_size = vec2(textureSize(iChannel0, 0));
        float aspect = image_size.x / image_size.y;
        vec2 square_mult = image_size.x > image_size.y ? vec2(1.0, 1.0 / aspect) : vec2(aspect, 1.0);
        vec2 square_xy = texCoordVarying * square_mult;
        vec2 uv = texCoordVarying;
        
        // squares
        if (glitch1(iTime) > 0.5) {
            vec2 grid_coord = fuzzy_grid(square_xy * 16.0, 0.15) / 16.0;
            grid_coord = grid_coord * (15.0 / 16.0) + 0.5 / 16.0;
            //uv += (texture(u_rand, grid_coord).xy * 2.0 - 1.0) * 0.03;
            uv += (hash22(grid_coord) * 2.0 - 1.0) * 0.03;
        }

        // blue channel shift
        vec3 c = texture(iChannel0, uv).rgb;
        c.b = mix(c.b, texture(iChannel0, uv + vec2(-0.014, 0.002)).b, 0.35);

        // yellow-violet
        if (glitch2(iTime) > 0.5) {
            float yv_factor = stripes(uv.y * 5.0, 0.25);
            c.rg = pow(c.rg, mix(
                vec2(1.0, 1.2),
                vec2(0.9, 1.05),
                yv_factor));
        }

        // vertical lines
        float vline = stripes(square_xy.x * 160.0 + 3.0 * sin(square_xy.y * 12.0), 0.4);
        const float vline_factor = 0.025;
        c *= vline * vline_factor + (1.0 - vline_factor);

        // vignette
        vec2 xy = texCoordVarying * 2.0 - 1.0;
        xy.x *= aspect;
        float r = length(xy) * inversesqrt(aspect * aspect + 1.0); // circular radius = 1 in the corners
        const float rb0 = 0.965; // radius of RB = 0
        const float rb1 = 0.925; // radius of RB = 1
        const float rbM = -1.0 / (rb0 - rb1);
        const float rbA = rb0 / (rb0 - rb1);
        float rb = clamp(rbM * r + rbA, 0.0, 1.0);
        const float g0 = 0.96; // radius of G = 0
        const float g1 = 0.92; // radius of G = 1
        const float gM = -1.0 / (g0 - g1);
        const float gA = g0 / (g0 - g1);
        float g = clamp(gM * r + gA, 0.0, 1.0);
        vec3 vignette = vec3(rb, g, rb);
        c *= vignette;

        out_color = vec4(c, 1.0);
    }    
"""

        /**
         * Vertex shader used by both programs: widens the three-component position to w = 1 and
         * forwards the UV unchanged.
         */
        private const val VS = """#version 300 es
   in vec3 position;
   in vec2 texCoord;
   out vec2 texCoordVarying;
   void main()
   {
   gl_Position = vec4(position, 1.0);
   texCoordVarying = texCoord;
   }
"""
    }

}

private const val vertex_common = """#version 300 es
   in vec3 position;
   in vec2 texCoord;
   out vec2 texCoordVarying;
   void main()
   {
   gl_Position = vec4(position, 1.0);
   texCoordVarying = texCoord;
   }
"""

private const val fragment_copy_input =
    """#version 300 es
    precision lowp float;
    precision lowp sampler2D;
    uniform sampler2D iChannel0;
    
    layout(location = 0) out vec4 frag_color; 
    in vec2 texCoordVarying;
    
    void main()
    {
        frag_color = texture(iChannel0, texCoordVarying);
    }
"""

private const val fragment_effect_dvcam =
    """#version 300 es
    precision highp float;

    uniform sampler2D iChannel0;

    uniform float iTime;
        
    in vec2 texCoordVarying;
        
    layout(location = 0) out vec4 out_color;

    float stripes(float t, float e)
    {
        return smoothstep((1.0 - e) / 4.0, (1.0 + e) / 4.0, abs(fract(t) - 0.5));
    }

    vec2 fuzzy_grid(vec2 c, float e)
    {
        return floor(c) + smoothstep(1.0 - e, 1.0, fract(c));
    }

    float glitch1(float t)
    {
        float a = 1.5;
        float b = 2.7;
        float c = 3.9;
        return
            step(a - 1.0 / 20.0, mod(t, a))
            +step(b - 1.0 / 20.0, mod(t, b))
            +step(c - 1.0 / 20.0, mod(t, c));
    }

    float glitch2(float t)
    {
        float a = 1.9;
        float b = 2.9;
        float c = 5.9;
        return
            step(a - 1.0 / 20.0, mod(t, a))
            +step(b - 1.0 / 20.0, mod(t, b))
            +step(c - 1.0 / 20.0, mod(t, c));
    }

    vec2 hash22(vec2 p)
    {
        p = vec2( dot(p,vec2(127.1,311.7)),
                  dot(p,vec2(269.5,183.3)));
        
        //return normalize(-1.0 + 2.0 * fract(sin(p)*43758.5453123));
        return -1.0 + 2.0 * fract(sin(p)*43758.5453123);
    }
        
    void main()
    {
        vec2 image_size = vec2(textureSize(iChannel0, 0));
        float aspect = image_size.x / image_size.y;
        vec2 square_mult = image_size.x > image_size.y ? vec2(1.0, 1.0 / aspect) : vec2(aspect, 1.0);
        vec2 square_xy = texCoordVarying * square_mult;
        vec2 uv = texCoordVarying;
        
        // squares
        if (glitch1(iTime) > 0.5) {
            vec2 grid_coord = fuzzy_grid(square_xy * 16.0, 0.15) / 16.0;
            grid_coord = grid_coord * (15.0 / 16.0) + 0.5 / 16.0;
            //uv += (texture(u_rand, grid_coord).xy * 2.0 - 1.0) * 0.03;
            uv += (hash22(grid_coord) * 2.0 - 1.0) * 0.03;
        }

        // blue channel shift
        vec3 c = texture(iChannel0, uv).rgb;
        c.b = mix(c.b, texture(iChannel0, uv + vec2(-0.014, 0.002)).b, 0.35);

        // yellow-violet
        if (glitch2(iTime) > 0.5) {
            float yv_factor = stripes(uv.y * 5.0, 0.25);
            c.rg = pow(c.rg, mix(
                vec2(1.0, 1.2),
                vec2(0.9, 1.05),
                yv_factor));
        }

        // vertical lines
        float vline = stripes(square_xy.x * 160.0 + 3.0 * sin(square_xy.y * 12.0), 0.4);
        const float vline_factor = 0.025;
        c *= vline * vline_factor + (1.0 - vline_factor);

        // vignette
        vec2 xy = texCoordVarying * 2.0 - 1.0;
        xy.x *= aspect;
        float r = length(xy) * inversesqrt(aspect * aspect + 1.0); // circular radius = 1 in the corners
        const float rb0 = 0.965; // radius of RB = 0
        const float rb1 = 0.925; // radius of RB = 1
        const float rbM = -1.0 / (rb0 - rb1);
        const float rbA = rb0 / (rb0 - rb1);
        float rb = clamp(rbM * r + rbA, 0.0, 1.0);
        const float g0 = 0.96; // radius of G = 0
        const float g1 = 0.92; // radius of G = 1
        const float gM = -1.0 / (g0 - g1);
        const float gA = g0 / (g0 - g1);
        float g = clamp(gM * r + gA, 0.0, 1.0);
        vec3 vignette = vec3(rb, g, rb);
        c *= vignette;

        out_color = vec4(c, 1.0);
    }    
"""

/**
 * Builds the fixed glyph list with print at positions tied to the grid edges. Rows 2 and 3 sit
 * near the right side, and rows symbolsH − 6 to symbolsH − 4 start at column 2, so the layout
 * follows whatever grid getSymbolsSize produced.
 */
internal fun getConstText(symbolsW: Int, symbolsH: Int): IntArray {
     val text = arrayListOf<Int>()
     print("", symbolsW - 13 - 3, 2, text)
     print("", symbolsW - 10, 3, text)
     print("", 2, symbolsH - 6, text)
     print("", 2, symbolsH - 5, text)
     print("", 2, symbolsH - 4, text)
     return text.toIntArray()
 }
