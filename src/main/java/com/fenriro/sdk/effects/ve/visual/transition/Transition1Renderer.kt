/*
 * The constructor compiles one program and loads vertex, index and animation assets into GL
 * buffers, a vertex array and an immutable texture. It also allocates a full-size offscreen
 * framebuffer, and release() deletes all of these. Each render() picks an animation row from
 * progress, draws the indexed mesh with depth testing offscreen, and blits the colour to the
 * target. The cull, depth and blend settings made by render() remain in effect after it returns.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.content.res.AssetManager
import android.opengl.GLES30
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.ext.assetsFileToByteBuffer
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.RenderBuffer
import java.nio.FloatBuffer

/**
 * Draws a bone-animated mesh textured with the source frame. Bone matrices for each
 * animation frame are read from a half-float texture loaded from the assets.
 */
internal class Transition1Renderer(
    assets: AssetManager,
    drawSize: Size,
) : EffectRenderer {

    private val rW: Int = drawSize.width
    private val rH: Int = drawSize.height

    /**
     * Single-element arrays because the glGen calls write ids into an array. -1 marks a slot that
     * init has not filled yet.
     */
    private val vb: IntArray = intArrayOf(-1) // vertex buffer
    private val ib: IntArray = intArrayOf(-1) // indice buffer
    private val vao: IntArray = intArrayOf(-1) // vertex array object
    private val animTex: IntArray = intArrayOf(-1) // animation texture

    private val program: Int

    // vertex + fragment
    private val srcTexLoc: Int
    private val animTexLoc: Int
    private val frameULoc: Int
    /**
     * The shader fixes these with layout(location = 0) and (location = 1), so the lookups return 0
     * and 1.
     */
    private val attribPosBoneLoc: Int
    private val attribTexCoordLoc: Int

    /**
     * Full-size offscreen target, created with the true flag. render() clears its depth as well as
     * its colour.
     */
    private val fbo: RenderBuffer

    init {
        //language=GLSL 3.00 ES
        val vert = """
            #version 300 es

            precision mediump sampler2D;
            precision highp float;

            layout(location = 0) in vec4 attrib_pos_bone;
            layout(location = 1) in vec2 attrib_tex_coord;

            uniform sampler2D u_anim;
            uniform int u_frame;

            out vec2 var_uv;

            mat3x4 get_bone(int bone_idx, int y)
            {
                int b = bone_idx * 3;
                mat3x4 m = mat3x4(
                    texelFetch(u_anim, ivec2(b, y), 0),
                    texelFetch(u_anim, ivec2(b + 1, y), 0),
                    texelFetch(u_anim, ivec2(b + 2, y), 0));
                return m;
            }

            void main()
            {
                mat3x4 m = get_bone(int(attrib_pos_bone.w), u_frame);
                vec3 vpos = attrib_pos_bone.xyz;

                vpos = vec4(vpos, 1.0) * m;
                vpos.z -= 200.0;

                const float aspect = 9.0 / 16.0;
                const float N = 100.0;
                const float F = 300.0;
                const float FOV = radians(43.623 * 0.5);
                const float A = -(F + N) / (F - N);
                const float B = -2.0 * F * N / (F - N);

                float xymax = N * tan(FOV);
                float ymin = -xymax;
                float xmin = -xymax;

                float width = xymax - xmin;
                float height = xymax - ymin;

                float depth = F - N;

                float w = 2.0 * N / width;
                w = w / aspect;
                float h = 2.0 * N / height;

                mat4 mm = mat4(0.0);
                mm[0][0] = w;

                mm[1][1] = h;

                mm[2][2] = A;
                mm[2][3] = -1.0;

                mm[3][2] = B;

                vec4 pos = vec4(vpos.xyz, 1.0);
                pos = mm * pos;
                gl_Position = pos;

                var_uv = vec2(attrib_tex_coord.x, 1.0 - attrib_tex_coord.y);
            }
        """.trimIndent()
        
        //language=GLSL 3.0
        val frag = """
            #version 300 es
            precision lowp float;
            precision lowp sampler2D;

            in vec2 var_uv;

            out vec4 frag_color;

            uniform sampler2D source_image;

            void main()
            {
                frag_color = texture(source_image, var_uv);
            }
        """.trimIndent()

        // For each vertex's bone b, the vertex shader fetches texels 3b to 3b+2 from row u_frame.
        // Each texel is one row of a 3x4 affine transform that vec4(pos, 1) is multiplied by. It
        // then moves the vertex 200 units away and applies a perspective projection with near 100,
        // far 300, a 43.623-degree vertical view and a 9:16 aspect. It also flips the v texture
        // coordinate.
        program = BnBGLUtils.loadProgram(vert, frag)

        //frag
        srcTexLoc = GLES30.glGetUniformLocation(program, "source_image")

        //vert
        animTexLoc = GLES30.glGetUniformLocation(program, "u_anim")
        frameULoc = GLES30.glGetUniformLocation(program, "u_frame")
        attribPosBoneLoc = GLES30.glGetAttribLocation(program, "attrib_pos_bone")
        attribTexCoordLoc = GLES30.glGetAttribLocation(program, "attrib_tex_coord")

        // allocate resources

        val animationBuffer = assets.assetsFileToByteBuffer("bnb-resources/visual/transitionAnim.bin")
        val indices = assets.assetsFileToByteBuffer("bnb-resources/visual/transitionIndices.bin")
        val vertices = assets.assetsFileToByteBuffer("bnb-resources/visual/transitionVertices.bin")

        // vb, ib, vao, animTex
        GLES30.glGenBuffers(vb.size, vb, 0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vb[0])
        // The whole asset is uploaded, so the vertex count comes from its size at 24 bytes per
        // vertex.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertices.capacity(), vertices, GLES30.GL_STATIC_DRAW)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)

        // This element binding is recorded by whichever vertex array is bound at this point, not
        // by vao, so it is bound again below while vao is bound.
        GLES30.glGenBuffers(ib.size, ib, 0)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, ib[0])
        GLES30.glBufferData(GLES30.GL_ELEMENT_ARRAY_BUFFER, indices.capacity(), indices, GLES30.GL_STATIC_DRAW)

        GLES30.glGenVertexArrays(vao.size, vao, 0)

        // While vao is bound it records the enabled attributes, their pointers into vb and the
        // element buffer, so render() only needs to bind vao.
        GLES30.glBindVertexArray(vao[0])

        GLES30.glEnableVertexAttribArray(attribPosBoneLoc)
        GLES30.glEnableVertexAttribArray(attribTexCoordLoc)

        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vb[0])

        // Stride 6 * 4 = 24 bytes. Floats 0 to 3 hold the position and the bone index, and the
        // texture coordinates start at byte 16.
        GLES30.glVertexAttribPointer(attribPosBoneLoc, 4, GLES30.GL_FLOAT, false, 6 * 4, 0)
        GLES30.glVertexAttribPointer(attribTexCoordLoc, 2, GLES30.GL_FLOAT, false, 6 * 4, 4 * 4)
        // The element buffer binding is part of vao's state, so it has to be made before vao is
        // unbound.
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, ib[0])

        // Unbinding vao first keeps the element buffer unbind below from being recorded in it.
        GLES30.glBindVertexArray(0)
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glBindBuffer(GLES30.GL_ELEMENT_ARRAY_BUFFER, 0)

        GLES30.glGenTextures(animTex.size, animTex, 0)
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, animTex[0])
        // RGBA16F with one level. The shader reads a row per frame and three texels per bone, so
        // 162 columns fit 54 bones and the texture holds 80 frame rows.
        GLES30.glTexStorage2D(GLES30.GL_TEXTURE_2D, 1, GLES30.GL_RGBA16F, 162, 80)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE)
        // With base and max level 0 and nearest filters, the single-level texture is complete,
        // which texelFetch needs for defined results.
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_BASE_LEVEL, 0)
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAX_LEVEL, 0)

        // Reads 162 * 80 * 4 channels * 2 bytes = 103,680 bytes of half floats from the asset
        // buffer.
        GLES30.glTexSubImage2D(GLES30.GL_TEXTURE_2D, 0, 0, 0, 162, 80, GLES30.GL_RGBA, GLES30.GL_HALF_FLOAT, animationBuffer)

        // fbo
        fbo = RenderBuffer.prepareFrameBuffer(rW, rH, true)
    }

    override fun release() {
        fbo.release()
        BnBGLUtils.deletePrograms(program)
        BnBGLUtils.deleteTextures(animTex[0])
        BnBGLUtils.deleteBuffers(vb[0], ib[0])
        BnBGLUtils.deleteVertexArrays(vao[0])
    }

    override fun render(sourceTexture: Int, targetFramebuffer: Int, textureMatrix: FloatBuffer?, progress: Float, timeInSeconds: Float) {
        // With culling off, triangles of either winding are drawn. The depth test with writes on
        // lets nearer parts of the mesh hide farther ones.
        GLES30.glDisable(GLES30.GL_CULL_FACE)
        GLES30.glEnable(GLES30.GL_DEPTH_TEST)
        GLES30.glDepthMask(true)
        GLES30.glDisable(GLES30.GL_BLEND)

        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, fbo.frameBufferId)

        GLES30.glViewport(0, 0, rW, rH)
        // Colour and depth are cleared every frame, so areas the mesh does not cover keep the
        // clear colour.
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT or GLES30.GL_DEPTH_BUFFER_BIT)

        GLES30.glUseProgram(program)

        // Converts progress to an animation row at 30 rows per unit and wraps at 79. Progress 0.5
        // gives round(15) = 15, and progress 2.7 gives 81 % 79 = 2.
        val frame = Math.round(30.0f * progress) % 79

        GLES30.glUniform1i(frameULoc, frame)

        // Animation texture on unit 0 and the source frame on unit 1.
        BnBGLUtils.setupSampler(0, animTexLoc, animTex[0], false)
        BnBGLUtils.setupSampler(1, srcTexLoc, sourceTexture, false)

        GLES30.glBindVertexArray(vao[0])
        // Draws 1404 unsigned 16-bit indices, which is 468 triangles, from the start of the
        // element buffer recorded in vao. The index asset must hold at least 2,808 bytes.
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, 1404, GLES30.GL_UNSIGNED_SHORT, 0)
        GLES30.glBindVertexArray(0)

        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, fbo.frameBufferId)
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, targetFramebuffer)
        // Both rectangles are rW x rH, so colour is copied pixel for pixel and the offscreen depth
        // is not copied.
        GLES30.glBlitFramebuffer(0, 0, rW, rH, 0, 0, rW, rH, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST)

        // Leaves targetFramebuffer bound for both reading and drawing.
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, targetFramebuffer)
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, targetFramebuffer)
        GLES30.glUseProgram(0)
    }
}
