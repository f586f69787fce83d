/*
 * Adds light streaks around small bright spots of a source texture and draws the result into a
 * target framebuffer. The constructor compiles three programs and allocates two quarter-size
 * framebuffers and a quad buffer, and release() frees all of them. Each render() runs three stages
 * in order. A threshold pass marks bright spots in firstFBO. Four filter passes ping-pong between
 * the two buffers and stretch those marks in four directions, one per colour channel. An apply
 * pass adds the summed channels, tinted, over the full-size source.
 */
package com.fenriro.sdk.effects.ve.visual.stars

import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.effects.BaseRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.RenderBuffer
import java.nio.FloatBuffer

internal class StarsRenderer(drawSize: Size) : EffectRenderer {

    private val rW: Int = drawSize.width
    private val rH: Int = drawSize.height

    /**
     * Divisor for the working buffers, applied with integer division: a 1080x1920 draw size gives
     * 270x480, and 1081 wide also gives 270.
     */
    private val downscale = 4
    /**
     * Must stay even and at most 4. Pass 0 writes secondFBO, pass 1 writes firstFBO and so on, and
     * the apply stage reads firstFBO, which holds the last pass only when the count is even. The
     * shader's kernel_scales array has four entries.
     */
    private val numPasses = 4

    private val progThreshold: Int
    private val progThresholdPosition: Int
    private val progThresholdSampler: Int
    private val progThresholdTreshold: Int

    /**
     * The filter program builds its own full-screen triangle from gl_VertexID, so it needs no
     * attribute location, only the pass index and its input sampler.
     */
    private val progFilter: Int
    private val passULoc: Int
    private val thresholdTexLocFromFilterProg: Int

    private val progApply: Int
    private val progApplyPosition: Int
    private val srcTexLocFromApplyProg: Int
    private val filterTexLocFromApplyProg: Int
    private val colorULoc: Int

    /**
     * Both buffers are the same quarter size. The threshold stage fills firstFBO, and after that
     * the two take turns as filter input and output.
     */
    private val firstFBO: RenderBuffer
    private val secondFBO: RenderBuffer

    /**
     * Quad shared by the threshold and apply programs and drawn as a 4-vertex triangle strip.
     */
    private val vbo: Int

    init {
        //language=GLSL 3.0
        val vert = """
            #version 300 es

            in vec3 position;
            out vec2 var_uv;
            void main()
            {
                
                gl_Position = vec4(position, 1.0);
                var_uv = gl_Position.xy * 0.5 + 0.5;
            }
        """.trimIndent()

        //language=GLSL 3.0
        val thresholdFrag = """
            #version 300 es
            precision lowp float;
            layout(location = 0) out vec4 F;
            
            uniform sampler2D source_texture;
            uniform float u_threshold;
            
            in vec2 var_uv;

            void main()
            {
                vec2 offset = vec2(0.03, 0.0);
                vec3 intensity = vec3(0.299, 0.587, 0.114);
                
                vec3 c = texture(source_texture, var_uv).rgb;
                vec3 c1 = texture(source_texture, var_uv + offset).rgb;
                vec3 c2 = texture(source_texture, var_uv - offset).rgb;
                vec3 c3 = texture(source_texture, var_uv + offset.yx).rgb;
                vec3 c4 = texture(source_texture, var_uv - offset.yx).rgb;
                
                float i = dot(c, intensity);
                float i1 = dot(c1, intensity);
                float i2 = dot(c2, intensity);
                float i3 = dot(c3, intensity);
                float i4 = dot(c4, intensity);

                float d1 = i - i1;
                float d2 = i - i2;
                float d3 = i - i3;
                float d4 = i - i4;

                const float thr = 0.5;
                vec4 color = vec4(0.0);
                if ((d1 > thr && d2 > thr) || (d3 > thr && d4 > thr)) {
                    color = vec4(1.0);
                }

                F = color;
            }
         """.trimIndent()

        // The threshold shader compares each pixel's luminance with neighbours 0.03 UV away on
        // each side. It outputs white only when the centre is brighter than both horizontal or
        // both vertical neighbours by more than 0.5, so an evenly bright area stays black.
        // Example: a centre of 0.9 with left and right neighbours at 0.3 gives differences of 0.6
        // and is marked.
        progThreshold = BnBGLUtils.loadProgram(vert, thresholdFrag)
        progThresholdPosition = GLES30.glGetAttribLocation(progThreshold, "position")
        progThresholdSampler = GLES30.glGetUniformLocation(progThreshold, "source_texture")
        progThresholdTreshold = GLES30.glGetUniformLocation(progThreshold, "u_threshold")

        //language=GLSL 3.0
        val filterVert = """
            #version 300 es
            precision highp int;
            uniform int u_pass;

            out vec4 var_uv_off;

            void main()
            {
                const vec2 verts[3] = vec2[](vec2(-1.0, -1.0), vec2(3.0, -1.0), vec2(-1.0, 3.0));
                vec2 v = verts[gl_VertexID];
                gl_Position = vec4(v, 0.0, 1.0);
                vec2 uv = v * 0.5 + 0.5;


                const float kernel_scales[] = float[](1.0, 1.3, 1.3 * 1.3, 1.3 * 1.3 * 1.3);
                float angle = radians(30.0);
                mat2 rot = mat2(cos(angle), sin(angle), -sin(angle), cos(angle));
                var_uv_off = vec4(uv, vec2(cos(angle), sin(angle)) * kernel_scales[u_pass]);
                
                //var_uv_off = vec4(uv, uv);
            }
        """.trimIndent()

        //language=GLSL 3.0
        val filterFrag = """
            #version 300 es
            precision highp int;
            precision highp float;

            layout(location = 0) out vec4 F;
            in vec4 var_uv_off;

            uniform sampler2D threshold_texture;
            uniform int u_pass;

            void main()
            {
                vec2 uv = var_uv_off.xy;
                vec2 d = var_uv_off.zw;

                const float s0 = 2.0 * 0.20236;
                const float s1 = 0.124009 + 0.179044;
                const float s2 = 0.028532 + 0.067234;

                float o1 = 1.0 + 0.179044 / s1;
                float o2 = 3.0 + 0.067234 / s2;

                vec4 c = s0 * texture(threshold_texture, uv);

                vec2 px_size = 1.0 / vec2(textureSize(threshold_texture, 0));

                vec2 uv_off = d * o1;
                c += s1 * vec4(
                        texture(threshold_texture, uv + px_size * uv_off).x,
                        texture(threshold_texture, uv + px_size * vec2(-uv_off.y, uv_off.x)).y,
                        texture(threshold_texture, uv - px_size * uv_off).z,
                        texture(threshold_texture, uv + px_size * vec2(uv_off.y, -uv_off.x)).w);

                uv_off = d * o2;
                c += s2 * vec4(
                       texture(threshold_texture, uv + px_size * uv_off).x,
                       texture(threshold_texture, uv + px_size * vec2(-uv_off.y, uv_off.x)).y,
                       texture(threshold_texture, uv - px_size * uv_off).z,
                       texture(threshold_texture, uv + px_size * vec2(uv_off.y, -uv_off.x)).w);

                F = c * 1.3;
                //F = vec4(texture(threshold_texture, uv).rgb, 1.0);
            }
         """.trimIndent()

        // Each pass steps along a 30-degree direction whose length grows 1.3 times per pass: 1,
        // 1.3, 1.69 and 2.197 texels for u_pass 0 to 3. The fragment shader weights the centre by
        // 0.40472 and adds two samples at about 1.59 and 3.70 steps. Channels x, y, z and w use
        // that direction turned by 0, 90, 180 and 270 degrees. The weights for each channel sum to
        // about 0.8035, and the 1.3 factor raises this to about 1.045, so streaks brighten a
        // little with each pass.
        progFilter = BnBGLUtils.loadProgram(filterVert, filterFrag)
        passULoc = GLES30.glGetUniformLocation(progFilter, "u_pass")
        thresholdTexLocFromFilterProg = GLES30.glGetUniformLocation(progFilter, "threshold_texture")

        //language=GLSL 3.0
        val applyVert = """
            #version 300 es

            in vec3 position;
            out vec2 var_uv;
            void main()
            {
                
                gl_Position = vec4(position, 1.0);
                var_uv = gl_Position.xy * 0.5 + 0.5;
            }
        """.trimIndent()

        //language=GLSL 3.0
        val applyFrag = """
            #version 300 es
            precision lowp float;

            in vec2 var_uv;
            layout(location = 0) out vec4 F;

            uniform sampler2D source_texture;
            uniform sampler2D filter_texture;

            uniform vec3 u_color;

            void main()
            {
                vec3 bg = texture(source_texture, var_uv).xyz;
                float streak = dot(texture(filter_texture, var_uv), vec4(1.0));
                F = vec4(bg + u_color * streak, 1.0);
            }
        """.trimIndent()

        // Both apply shaders map clip coordinates to UV with xy * 0.5 + 0.5, so the quarter-size
        // filter texture is stretched across the full-size output.
        progApply = BnBGLUtils.loadProgram(applyVert, applyFrag)

        progApplyPosition = GLES30.glGetAttribLocation(progApply, "position")
        srcTexLocFromApplyProg = GLES30.glGetUniformLocation(progApply, "source_texture")
        filterTexLocFromApplyProg = GLES30.glGetUniformLocation(progApply, "filter_texture")
        colorULoc = GLES30.glGetUniformLocation(progApply, "u_color")

        // Because both buffers have the same size, the filter passes can reuse the viewport set
        // for the threshold stage.
        firstFBO = RenderBuffer.prepareFrameBuffer(rW / downscale, rH / downscale)
        secondFBO = RenderBuffer.prepareFrameBuffer(rW / downscale, rH / downscale)
        vbo = BnBGLUtils.setupFloatBuffer(BaseRenderer.RECTANGLE_VERTEX)
    }

    override fun release() {
        BnBGLUtils.deletePrograms(progThreshold, progFilter, progApply)
        BnBGLUtils.deleteBuffers(vbo)
        firstFBO.release()
        secondFBO.release()
    }

    override fun render(sourceTexture: Int, targetFramebuffer: Int, textureMatrix: FloatBuffer?, progress: Float, timeInSeconds: Float) {
        // threshold
        BnBGLUtils.frameViewportClear(firstFBO.frameBufferId, rW / downscale, rH / downscale)

        // The call above receives firstFBO and the quarter size, so the threshold output goes
        // there. The source is read at full size on unit 0.
        GLES30.glUseProgram(progThreshold)
        BnBGLUtils.setupVertexAttrib(vbo, progThresholdPosition)
        BnBGLUtils.setupSampler(0, progThresholdSampler, sourceTexture, false)
        GLES30.glUniform1f(progThresholdTreshold, 0.99f)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        // Disabled here because the filter program reads no attributes.
        BnBGLUtils.disableVertexAttrib(progThresholdPosition)
        // filter
        GLES30.glUseProgram(progFilter)

        // The loop binds each filter input on unit 1 without changing the active unit, so unit 1
        // is selected once here and the sampler is pointed at it.
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1)
        GLES30.glUniform1i(thresholdTexLocFromFilterProg, 1)

        // ping-pong between the two buffers, reading one and drawing into the other
        for (pass in 0 until numPasses) {
            // Reading one buffer while writing the other avoids sampling the texture attached to
            // the framebuffer being drawn, which GL leaves undefined. With 4 passes the order is
            // first to second, second to first, first to second, second to first.
            val dstFBO = if (pass % 2 == 0) {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, firstFBO.textureId)
                secondFBO
            } else {
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, secondFBO.textureId)
                firstFBO
            }

            GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, dstFBO.frameBufferId)

            GLES30.glUniform1i(passULoc, pass)
            // The corners (-1,-1), (3,-1) and (-1,3) form one triangle that covers the whole clip
            // square.
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 3)
        }

        // apply
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, targetFramebuffer)
        GLES30.glViewport(0, 0, rW, rH)
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT)

        GLES30.glUseProgram(progApply)
        BnBGLUtils.setupVertexAttrib(vbo, progApplyPosition)
        // The streak value is the sum of the filter RGBA, and the output is source plus this tint
        // times that sum. The shader applies no clamp.
        GLES30.glUniform3f(colorULoc, 1.5f, 1.0f, 0.5f)
        // Source on unit 0 and the last filter output on unit 1.
        BnBGLUtils.setupSampler(0, srcTexLocFromApplyProg, sourceTexture, false)
        BnBGLUtils.setupSampler(1, filterTexLocFromApplyProg, firstFBO.textureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        BnBGLUtils.disableVertexAttrib(progApplyPosition)
    }
}
