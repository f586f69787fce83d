/*
 * Overlays a zoomed copy of the input texture that grows and fades as progress advances. The
 * constructor looks up the rect and alpha uniforms in the base class's program and fixes the
 * animation parameters. setupRender then turns progress into a centred sampling window for the
 * vertex shader and a blend weight for the fragment shader.
 */
package com.fenriro.sdk.effects.ve.visual.soul

import android.opengl.GLES20
import android.util.Size

import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.BNBValuesAnimatorParameters
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.effects.ve.visual.NativeInterpolator

/**
 * Utility draws soul shader.
 */
class SoulRenderer(
    drawSize: Size
) : AdaptiveVisualEffectRenderer(
    VERTEX_SHADER_SRC,
    FRAGMENT_SHADER_SRC,
    drawSize
) {

    private val rectUniformLocation: Int
    private val alphaUniformLocation: Int
    private val animatorParams: BNBValuesAnimatorParameters

    init {
        // Get handles to the shader's uniforms
        rectUniformLocation = GLES20.glGetUniformLocation(mProgramHandle, "rect")
        alphaUniformLocation = GLES20.glGetUniformLocation(mProgramHandle, "alpha")

        BnBGLUtils.checkGlError(" Load Soul ")

        // Sets a duration of 1200 ms, no repeats, an offset of 10000 and no reversal; setupRender
        // passes these parameters to both eased values.
        val animatorDurationMs = 1200
        val repeatCount = 0
        val easeScale: Long = 0
        val easeAlpha: Long = 0
        val offset = 10000
        val reverse = false
        animatorParams = BNBValuesAnimatorParameters(
            animatorDurationMs.toLong(), repeatCount.toLong(),
            easeScale, easeAlpha, offset, reverse
        )
    }

    override fun setupRender(progress: Float) {
        val interpolator = NativeInterpolator

        // NativeInterpolator eases scale between 1 and 5, and alpha between 1 and 0, from the same
        // progress and parameters.
        val scale = interpolator.animatedFloatQuadEaseInOut(
            animatorParams,
            progress,
            1F, 5F
        )

        val alpha = interpolator.animatedFloatQuadEaseInOut(
            animatorParams,
            progress,
            1F, 0F
        )

        // The window spans 1/scale of the texture, capped at 1. A scale of 0, which gives
        // Infinity, or any scale between 0 and 1 therefore samples the whole texture.
        var scaleX = 1f / scale
        if (scaleX > 1f) {
            scaleX = 1f
        }

        var scaleY = 1f / scale
        if (scaleY > 1f) {
            scaleY = 1f
        }

        // This centres the window. At scale 2 both sizes are 0.5 and x and y are 0.25, so the rect
        // is (0.25, 0.25, 0.5, 0.5), a 2x zoom on the middle.
        var x: Float = 0.5f - scaleX * 0.5f
        var y: Float = 0.5f - scaleY * 0.5f

        if (x < 0) {
            x = 0f
        }
        if (y < 0) {
            y = 0f
        }

        // Shifts the window back if its far edge passes 1, so that it stays inside the texture.
        var x2 = x + scaleX
        var y2 = y + scaleY
        if (x2 > 1f) {
            x = x + (1f - x2)
        }
        if (y2 > 1f) {
            y = y + (1f - y2)
        }

        // glUniform writes to the program currently in use, so this call needs the base program
        // bound. The fragment shader reads only alpha.x.
        GLES20.glUniform4f(rectUniformLocation, x, y, scaleX, scaleY)
        GLES20.glUniform4f(alphaUniformLocation, alpha, alpha, alpha, alpha)
    }

    companion object {
        private val VERTEX_SHADER_SRC = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    uniform vec4 rect;

    out vec2 texCoordVarying;
    out vec2 modifiedTexCoordVarying;

    void main()
    {
        gl_Position = position;
        modifiedTexCoordVarying = rect.xy + texCoord * rect.zw;
        texCoordVarying = texCoord;
    }
"""

        /**
         * Mixes the plain sample with the zoomed sample by alpha, so at alpha 0 only the original
         * texture shows.
         */
        private val FRAGMENT_SHADER_SRC = """#version 300 es
    precision highp float;

    in vec2 texCoordVarying;
    in vec2 modifiedTexCoordVarying;
    uniform sampler2D iChannel0;
    uniform vec4 alpha;

    out vec4 frag_color;

    void main()
    {
        vec4 result = texture(iChannel0, texCoordVarying);
        vec4 modifiedResult = texture(iChannel0, modifiedTexCoordVarying);
        frag_color = mix(result, modifiedResult, alpha.x);
    }
"""
    }
}
