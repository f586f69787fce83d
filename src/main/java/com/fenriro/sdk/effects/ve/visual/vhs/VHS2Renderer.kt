/*
 * Produces a VHS look in two passes that share one screen quad (vbo) and one offscreen
 * RenderBuffer. render first copies the input texture into fbo. It then draws overlay text on top:
 * constText, built once from the grid width, and varText, rebuilt each frame with the playback
 * counter and wall-clock date. Finally progEffect samples fbo into the output framebuffer,
 * animated by the time argument. Because the text lands in fbo before the effect pass, it gets the
 * same sharpening, tone curve, grain and streaks as the picture.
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
import java.util.Date
import java.util.Locale
import android.os.Build
import java.text.SimpleDateFormat

internal class VHS2Renderer(assets: AssetManager, drawSize: Size) : EffectRenderer {

    private val renderWidth: Int = drawSize.width
    private val renderHeight: Int = drawSize.height

    /**
     * Pass-through program: draws the quad with its texture coordinates and writes the sampled
     * input colour unchanged.
     */
    private val progCopy: Int =
            BnBGLUtils.loadProgram(
                """#version 300 es
   in vec3 position;
   in vec2 texCoord;
   out vec2 texCoordVarying;
   void main()
   {
   gl_Position = vec4(position, 1.0);
   texCoordVarying = texCoord;
   }
""",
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
            )
    private val progCopyPosition: Int
    private val progTextureCoord: Int
    private val progSampler: Int

    /**
     * Per pixel, a 5-point sharpen (5 × centre minus the four neighbours one texel away) feeds
     * each channel through a cubic Bezier. Its y control values are 24/255, 148/255, 221/255 and
     * 1, evaluated at t = channel, so 0 maps to about 0.094, 0.5 to about 0.68 and 1 to 1.
     * Time-hashed grain scaled by 0.4, 1.5× stronger where 1 − uv.y lies outside 0.1–0.97, plus
     * occasional 0.6 streaks are then added. Alpha is always 1.
     */
    private val progEffect: Int =
            BnBGLUtils.loadProgram(
                """#version 300 es
   in vec3 position;
   in vec2 texCoord;
   out vec2 texCoordVarying;
   void main()
   {
   gl_Position = vec4(position, 1.0);
   texCoordVarying = texCoord;
   }
""",
                """#version 300 es
    precision highp float;

    uniform sampler2D iChannel0;
    uniform float iTime;
        
    in vec2 texCoordVarying;
        
    layout(location = 0) out vec4 out_color;
        
    float grain(vec2 uv)
    {
       const float strength = 14.0;
            
       float x = (uv.x + 4.0 ) * (uv.y + 4.0 ) * (iTime * 10.0);
       float grain = (mod((mod(x, 13.0) + 1.0) * (mod(x, 123.0) + 1.0), 0.01) - 0.005) * strength;
            
       return grain;
    }
        
    float random (in float x)
    {
       return fract(sin(x) * 10000.0);
    }
        
    float random (in vec2 st)
    {
       return fract(sin(dot(st.xy, vec2(12.9898,78.233))) * 43758.5453123);
    }
        
    float ease_in_out_bounce(float t)
    {
       if (t < 0.5) {
          return 8.0 * pow(2.0, 8.0 * (t - 1.0)) * abs(sin(t * 3.14 * 7.0));
       }
            
       return 1.0 - 8.0 * pow(2.0, -8.0 * t) * abs(sin(t * 3.14 * 7.0));
    }
        
    // Cubic Bezier
    float get_y_pos_cubic_bezier(float x)
    {
       // x *= 255.0;
       float p1 = pow(1.0 - x, 3.0); // * vec2(0.0, 0.1) +
       float p2 = 3.0 * x * pow(1.0 - x, 2.0);// * vec2(0.53, 0.59) +
       float p3 = 3.0 * x * x * (1.0 - x);// * vec2(0.88, 0.89) +
       float p4 = x * x * x;//  * vec3(1.0, 1.0);
            
       vec2 p = p1 * vec2(0.0, 24.0 / 255.0) + p2 * vec2(131.0 / 255.0, 148.0 / 255.0) + p3 * (226.0 / 255.0, 221.0 / 255.0) + p4 * vec2(255.0 / 255.0, 255.0 / 255.0);
       return p.y;
    }
        
    void main()
    {
       vec2 st = texCoordVarying;
       vec2 uv = st;
       float time = iTime;
            
       vec2 grid = vec2(random(time * floor(uv.y * 250.0)) * random(time) * 36.0, 1.0);
       if (grid.x < 0.0) {
          grid.x = 1.0;
       }
       st *= grid;
            
       vec2 ipos = floor(st);
       vec2 fpos = fract(st);
            
       float distortion = 0.0;
            
       float value = random(ipos.yx + grid * 2000.0);
       value = value * value;
            
       float grain = grain(uv);
       if (1.0 - uv.y > 0.1 && 1.0 - uv.y < 0.97) {
          if (value > 0.95) {
                distortion = 0.6;
          }
          value = random (grid);
          if (value > 0.05) {
                distortion = 0.0;
          }
       } else {
          if (value > 0.92) {
                distortion = 0.6;
          }
          grain *= 1.5;
       }

        vec2 pix = 1.0 / vec2(textureSize(iChannel0, 0).xy);

        vec3 tex = 5.0 * texture(iChannel0, uv).rgb
            - texture(iChannel0, uv + vec2(pix.x, 0.0)).rgb
            - texture(iChannel0, uv - vec2(pix.x, 0.0)).rgb
            - texture(iChannel0, uv + vec2(0.0, pix.y)).rgb
            - texture(iChannel0, uv - vec2(0.0, pix.y)).rgb;

       tex.r = get_y_pos_cubic_bezier(tex.r);
       tex.g = get_y_pos_cubic_bezier(tex.g);
       tex.b = get_y_pos_cubic_bezier(tex.b);
       // tex *= 0.0;
       vec3 color = tex;
            
       distortion *= ease_in_out_bounce(1.0 - fpos.x);
       color += vec3(distortion) + grain * 0.4;
            
       out_color = vec4(color, 1.0);
    }    
"""
            )
    private val progEffectPosition: Int
    private val progEffectTextureCoord: Int
    private val progEffectSampler: Int
    /**
     * render fills iTime with its time argument. That value reseeds the grain, the band hashes and
     * the per-band stretch, so they change every frame.
     */
    private val progEffectTime: Int

    private val renderText: SimpleTextGLRenderer
    private val fbo: RenderBuffer
    private val error: Int
    /**
     * Text grid in glyph cells (columns × rows). SimpleTextGLRenderer receives these counts as
     * width and height, so this grid spans the whole target.
     */
    private val symbolsSize: Size
    private val symbolsWidth: Int
    private val symbolsHeight: Int
    /**
     * Reused across frames: render clears it before adding the counter and date, so it only ever
     * holds the current frame's text.
     */
    private val varText = arrayListOf<Int>()
    /**
     * Fixed overlay labels, built once in init from symbolsWidth.
     */
    private val constText: IntArray
    /**
     * vbo[0] holds positions and vbo[1] texture coordinates, shared by both programs and drawn as
     * a 4-vertex triangle strip.
     */
    private val vbo: IntArray

    /**
     * Places the time on row y and the upper-cased date with its English weekday on row y + 1,
     * both from column x. A single Date is read so the two lines agree.
     */
    private fun printDateTime(x: Int, y: Int, text: MutableList<Int>) {
        val now = Date()
        val time = FORMAT_TIME.format(now)
        print(time, x, y, text)
        print(FORMAT_DATE.format(now).uppercase(Locale.ENGLISH), x, y + 1, text)
    }

    /**
     * Splits videoTime (seconds) into minutes within the hour, seconds, and a frame number at 30
     * per second. For 75.5 s: 75500 ms, rem 75500, mn 1, sec 15, frames 500 × 30 / 1000 = 15.
     * Hours drop out through the modulo, so 3675 s also gives mn 1 and sec 15, with frames 0.
     */
    private fun printVideoTime(videoTime: Float, x: Int, y: Int, text: MutableList<Int>) {
        val time = (videoTime * 1000.0f).toInt()
        val rem = time % (60 * 60 * 1000)
        val mn = rem / (60 * 1000)
        val sec = (rem % (60 * 1000)) / 1000
        val frames = (rem % 1000) * 30 / 1000
        print(String.format("", mn, sec, frames), x, y, text)
    }

    /**
     * Frees the two programs, the quad buffers, the text renderer and the offscreen buffer created
     * in init.
     */
    override fun release() {
        BnBGLUtils.deletePrograms(progEffect, progCopy)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
        renderText.release()
        fbo.release()
    }

    override fun render(
        inputTextureId: Int,
        outputFrameBufferId: Int,
        buffer: FloatBuffer?,
        time: Float,
        videoTime: Float
    ) {
        // Draw the unchanged image onto the FBO
        BnBGLUtils.frameViewportClear(fbo.frameBufferId, renderWidth, renderHeight)
        GLES30.glUseProgram(progCopy)
        BnBGLUtils.setupVertexAttrib(vbo[0], progCopyPosition)
        BnBGLUtils.setupTextureAttrib(vbo[1], progTextureCoord)
        BnBGLUtils.setupSampler(0, progSampler, inputTextureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        // Attributes are disabled before the text pass, whose shader reads none and builds
        // vertices from gl_VertexID.
        BnBGLUtils.disableVertexAttrib(progCopyPosition, progTextureCoord)

        // Draw text
        varText.clear()
        // Counter at column 1, row 5. The date block starts 6 rows below symbolsHeight, so with 30
        // rows it fills rows 24 and 25.
        printVideoTime(videoTime, 1, 5, varText)
        printDateTime(1, symbolsHeight - 6, varText)
        // Still drawing into the fbo targeted by the copy pass, so glyphs blend over the copied
        // frame before the effect runs. The constant and per-frame text go as two separate draws.
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, constText)
        // toIntArray copies the list each frame because the text renderer takes an IntArray.
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, varText.toIntArray())

        // Draw effect onto main framebuffer
        BnBGLUtils.frameViewportClear(outputFrameBufferId, renderWidth, renderHeight)
        // The effect splits the frame into 250 horizontal bands by floor(uv.y*250). Each band's x
        // is stretched by a time-hashed factor of up to 36 into cells. A cell whose squared hash
        // exceeds 0.95 (0.92 in the edge strips) adds 0.6, shaped across the cell by
        // ease_in_out_bounce(1 − fpos.x). In the middle region that streak survives only when
        // random(grid) is at most 0.05.
        GLES30.glUseProgram(progEffect)
        BnBGLUtils.setupVertexAttrib(vbo[0], progEffectPosition)
        BnBGLUtils.setupTextureAttrib(vbo[1], progEffectTextureCoord)
        BnBGLUtils.setupSampler(0, progEffectSampler, fbo.textureId, false)
        GLES20.glUniform1f(progEffectTime, time)
        // Blending is still enabled from the text pass, but out_color alpha is 1, so
        // SRC_ALPHA/ONE_MINUS_SRC_ALPHA writes the effect colour unchanged.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        BnBGLUtils.disableVertexAttrib(progEffectPosition, progEffectTextureCoord)
    }

    /**
     * Property initializers and this block run top to bottom, so progCopy and progEffect are
     * already compiled when their locations are queried here.
     */
    init {
        progCopyPosition = GLES30.glGetAttribLocation(progCopy, "position")
        progTextureCoord = GLES30.glGetAttribLocation(progCopy, "texCoord")
        progSampler = GLES30.glGetUniformLocation(progCopy, "iChannel0")
        progEffectPosition = GLES30.glGetAttribLocation(progEffect, "position")
        progEffectTextureCoord = GLES30.glGetAttribLocation(progEffect, "texCoord")
        progEffectSampler = GLES30.glGetUniformLocation(progEffect, "iChannel0")
        progEffectTime = GLES30.glGetUniformLocation(progEffect, "iTime")
        renderText = SimpleTextGLRenderer(assets)

        // Offscreen target at full render size; render copies the input and text into it, and the
        // effect pass samples its texture.
        fbo = RenderBuffer.prepareFrameBuffer(renderWidth, renderHeight)

        error = BnBGLUtils.getGlError("VHS2Renderer")

        symbolsSize = getSymbolsSize(renderWidth, renderHeight)
        symbolsWidth = symbolsSize.width
        symbolsHeight = symbolsSize.height
        // Depends on symbolsWidth, so it must follow the grid size computed above.
        constText = getConstVHS2Text(symbolsWidth)
        vbo = BnBGLUtils.setupVertexTextureBuffers(
            BaseRenderer.RECTANGLE_VERTEX, BaseRenderer.RECTANGLE_TEXTURE_UV
        )
    }
}

private val vertex_common =
    "#version 300 es\n   in vec3 position;\n   in vec2 texCoord;\n   out vec2 texCoordVarying;\n   void main()\n   {\n   gl_Position = vec4(position, 1.0);\n   texCoordVarying = texCoord;\n   }\n"

private val fragment_effect_vhs2 =
    "#version 300 es\n    precision highp float;\n\n    uniform sampler2D iChannel0;\n    uniform float iTime;\n        \n    in vec2 texCoordVarying;\n        \n    layout(location = 0) out vec4 out_color;\n        \n    float grain(vec2 uv)\n    {\n       const float strength = 14.0;\n            \n       float x = (uv.x + 4.0 ) * (uv.y + 4.0 ) * (iTime * 10.0);\n       float grain = (mod((mod(x, 13.0) + 1.0) * (mod(x, 123.0) + 1.0), 0.01) - 0.005) * strength;\n            \n       return grain;\n    }\n        \n    float random (in float x)\n    {\n       return fract(sin(x) * 10000.0);\n    }\n        \n    float random (in vec2 st)\n    {\n       return fract(sin(dot(st.xy, vec2(12.9898,78.233))) * 43758.5453123);\n    }\n        \n    float ease_in_out_bounce(float t)\n    {\n       if (t < 0.5) {\n          return 8.0 * pow(2.0, 8.0 * (t - 1.0)) * abs(sin(t * 3.14 * 7.0));\n       }\n            \n       return 1.0 - 8.0 * pow(2.0, -8.0 * t) * abs(sin(t * 3.14 * 7.0));\n    }\n        \n    // Cubic Bezier\n    float get_y_pos_cubic_bezier(float x)\n    {\n       // x *= 255.0;\n       float p1 = pow(1.0 - x, 3.0); // * vec2(0.0, 0.1) +\n       float p2 = 3.0 * x * pow(1.0 - x, 2.0);// * vec2(0.53, 0.59) +\n       float p3 = 3.0 * x * x * (1.0 - x);// * vec2(0.88, 0.89) +\n       float p4 = x * x * x;//  * vec3(1.0, 1.0);\n            \n       vec2 p = p1 * vec2(0.0, 24.0 / 255.0) + p2 * vec2(131.0 / 255.0, 148.0 / 255.0) + p3 * (226.0 / 255.0, 221.0 / 255.0) + p4 * vec2(255.0 / 255.0, 255.0 / 255.0);\n       return p.y;\n    }\n        \n    void main()\n    {\n       vec2 st = texCoordVarying;\n       vec2 uv = st;\n       float time = iTime;\n            \n       vec2 grid = vec2(random(time * floor(uv.y * 250.0)) * random(time) * 36.0, 1.0);\n       if (grid.x < 0.0) {\n          grid.x = 1.0;\n       }\n       st *= grid;\n            \n       vec2 ipos = floor(st);\n       vec2 fpos = fract(st);\n            \n       float distortion = 0.0;\n            \n       float value = random(ipos.yx + grid * 2000.0);\n       value = value * value;\n            \n       float grain = grain(uv);\n       if (1.0 - uv.y > 0.1 && 1.0 - uv.y < 0.97) {\n          if (value > 0.95) {\n                distortion = 0.6;\n          }\n          value = random (grid);\n          if (value > 0.05) {\n                distortion = 0.0;\n          }\n       } else {\n          if (value > 0.92) {\n                distortion = 0.6;\n          }\n          grain *= 1.5;\n       }\n\n        vec2 pix = 1.0 / vec2(textureSize(iChannel0, 0).xy);\n\n        vec3 tex = 5.0 * texture(iChannel0, uv).rgb\n            - texture(iChannel0, uv + vec2(pix.x, 0.0)).rgb\n            - texture(iChannel0, uv - vec2(pix.x, 0.0)).rgb\n            - texture(iChannel0, uv + vec2(0.0, pix.y)).rgb\n            - texture(iChannel0, uv - vec2(0.0, pix.y)).rgb;\n\n       tex.r = get_y_pos_cubic_bezier(tex.r);\n       tex.g = get_y_pos_cubic_bezier(tex.g);\n       tex.b = get_y_pos_cubic_bezier(tex.b);\n       // tex *= 0.0;\n       vec3 color = tex;\n            \n       distortion *= ease_in_out_bounce(1.0 - fpos.x);\n       color += vec3(distortion) + grain * 0.4;\n            \n       out_color = vec4(color, 1.0);\n    }    \n"

private val fragment_copy_input =
    "#version 300 es\n    precision lowp float;\n    precision lowp sampler2D;\n    uniform sampler2D iChannel0;\n    \n    layout(location = 0) out vec4 frag_color; \n    in vec2 texCoordVarying;\n    \n    void main()\n    {\n        frag_color = texture(iChannel0, texCoordVarying);\n    }\n"

/**
 * Shared by printDateTime: 24-hour hours and minutes, then two-digit day, month, four-digit year
 * and a short weekday name. The English locale keeps weekday names fixed across device settings.
 */
internal val FORMAT_TIME = SimpleDateFormat("HH:mm", Locale.ENGLISH)
internal val FORMAT_DATE = SimpleDateFormat("dd.MM.yyyy EE", Locale.ENGLISH)

/**
 * Builds the fixed labels for a grid symbolsW columns wide: left labels at column 1 on rows 3 and
 * 4, right labels on the same rows ending at or near the last column.
 */
internal fun getConstVHS2Text(symbolsW: Int): IntArray {
    val texts = mutableListOf<Int>()
    print(
        "CAMERA1",
        1,
        3,
        texts
    )

    print(
        "PLAY " + 127.toChar(),
        1,
        4,
        texts
    )

    // x = symbolsW − 7 puts the six letters in columns symbolsW − 7 to symbolsW − 2, leaving the
    // last column empty; with 40 columns that is columns 33–38.
    print(
        "SOURCE",
        symbolsW - ("SOURCE ").length,
        3,
        texts
    )

    // Keeps at most the last symbolsW − 10 characters of the device model (7 for the PLAY label
    // plus 3 more). With 40 columns, a 35-character model loses its first 5 and a 12-character one
    // stays whole. If symbolsW − 10 is zero or negative, the result is empty.
    val dev = with(Build.MODEL) { drop(length - (symbolsW - (" PLAY " + 62.toChar()).length - 1 - 2).coerceAtMost(length)) }
    // Right-aligned so the model's last character sits in the final column, one column further
    // right than SOURCE.
    print(
        dev,
        symbolsW - dev.length,
        4,
        texts
    )
    return texts.toIntArray()
}
