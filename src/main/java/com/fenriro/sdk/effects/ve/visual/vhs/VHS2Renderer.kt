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

internal class VHS2Renderer(assets: AssetManager, drawSize: Size) : EffectRenderer {

    private val renderWidth: Int = drawSize.width
    private val renderHeight: Int = drawSize.height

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
    private val progEffectTime: Int

    private val renderText: SimpleTextGLRenderer
    private val fbo: RenderBuffer
    private val error: Int
    private val symbolsSize: Size
    private val symbolsWidth: Int
    private val symbolsHeight: Int
    private val varText = arrayListOf<Int>()
    private val constText: IntArray
    private val vbo: IntArray

    private fun printDateTime(x: Int, y: Int, text: MutableList<Int>) {
        val now = Date()
        val time = FORMAT_TIME.format(now)
        print(time, x, y, text)
        print(FORMAT_DATE.format(now).uppercase(Locale.ENGLISH), x, y + 1, text)
    }

    private fun printVideoTime(videoTime: Float, x: Int, y: Int, text: MutableList<Int>) {
        val time = (videoTime * 1000.0f).toInt()
        val rem = time % (60 * 60 * 1000)
        val mn = rem / (60 * 1000)
        val sec = (rem % (60 * 1000)) / 1000
        val frames = (rem % 1000) * 30 / 1000
        print(String.format("", mn, sec, frames), x, y, text)
    }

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
        BnBGLUtils.disableVertexAttrib(progCopyPosition, progTextureCoord)

        // Draw text
        varText.clear()
        printVideoTime(videoTime, 1, 5, varText)
        printDateTime(1, symbolsHeight - 6, varText)
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, constText)
        renderText.renderToCurrentFramebuffer(symbolsWidth, symbolsHeight, varText.toIntArray())

        // Draw effect onto main framebuffer
        BnBGLUtils.frameViewportClear(outputFrameBufferId, renderWidth, renderHeight)
        GLES30.glUseProgram(progEffect)
        BnBGLUtils.setupVertexAttrib(vbo[0], progEffectPosition)
        BnBGLUtils.setupTextureAttrib(vbo[1], progEffectTextureCoord)
        BnBGLUtils.setupSampler(0, progEffectSampler, fbo.textureId, false)
        GLES20.glUniform1f(progEffectTime, time)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        BnBGLUtils.disableVertexAttrib(progEffectPosition, progEffectTextureCoord)
    }

    init {
        progCopyPosition = GLES30.glGetAttribLocation(progCopy, "position")
        progTextureCoord = GLES30.glGetAttribLocation(progCopy, "texCoord")
        progSampler = GLES30.glGetUniformLocation(progCopy, "iChannel0")
        progEffectPosition = GLES30.glGetAttribLocation(progEffect, "position")
        progEffectTextureCoord = GLES30.glGetAttribLocation(progEffect, "texCoord")
        progEffectSampler = GLES30.glGetUniformLocation(progEffect, "iChannel0")
        progEffectTime = GLES30.glGetUniformLocation(progEffect, "iTime")
        renderText = SimpleTextGLRenderer(assets)

        fbo = RenderBuffer.prepareFrameBuffer(renderWidth, renderHeight)

        error = BnBGLUtils.getGlError("VHS2Renderer")

        symbolsSize = getSymbolsSize(renderWidth, renderHeight)
        symbolsWidth = symbolsSize.width
        symbolsHeight = symbolsSize.height
        constText = getConstVHS2Text(symbolsWidth)
        vbo = BnBGLUtils.setupVertexTextureBuffers(
            BaseRenderer.RECTANGLE_VERTEX, BaseRenderer.RECTANGLE_TEXTURE_UV
        )
    }
}
