/*
 * Pulses a zoom on a one-second cycle. Each frame setupRender computes a scale and uploads it as a
 * uniform. The vertex shader uses that scale to zoom the texture coordinates about the centre, and
 * the fragment shader turns the same scale into a radial blur.
 */
package com.fenriro.sdk.effects.ve.visual.twitch

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import kotlin.math.abs
import kotlin.math.sin

internal class TwitchRenderer(
    drawSize: Size
) : AdaptiveVisualEffectRenderer(Shaders.VERTEX, Shaders.FRAGMENT, drawSize) {
    /**
     * Looked up once from the linked program and written on every setupRender call.
     */
    private val uniformScale = GLES20.glGetUniformLocation(mProgramHandle, "scale")

    override fun setupRender(time: Float) {
        val durationSec = 1.0
        val phaseSec = time % durationSec

        val scale = when {
            // During the first 0.15 s there is one dip whose depth is 1/2; at phase 0.075 the sine
            // is 1, so scale = 0.5.
            phaseSec <= durationSec * 0.15 -> calculateScale(phaseSec, durationSec * 0.15, 2.0)
            // Up to 0.45 s, shorter dips of period 0.1 s reach 0.8 (phase 0.25 → 0.05/0.1 →
            // sin(π/2) = 1 → 1 − 1/5); after that the scale stays at 1.0.
            phaseSec <= durationSec * 0.45 -> calculateScale(phaseSec, durationSec * 0.1, 5.0)
            else -> 1.0
        }

        GLES20.glUniform1f(uniformScale, scale.toFloat())
    }

    private fun calculateScale(timeSec: Double, durationSec: Double, scaleFactor: Double): Double =
        1.0 - abs(sin((timeSec % durationSec) / durationSec * Math.PI)) / scaleFactor

    private object Shaders {
        val VERTEX = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    uniform float iTime;
    out vec2 texCoordVarying;
    
    uniform highp float scale;
    
    void main() {
        gl_Position = position;
        texCoordVarying = (texCoord - vec2(0.5)) * scale + vec2(0.5);
    }
"""

        /**
         * At scale 1 the shader takes a single sample. Otherwise it averages 10 samples whose zoom
         * runs from 1 to 1 + 0.4·(1 − scale), so deeper dips blur more.
         */
        val FRAGMENT = """#version 300 es
    precision mediump float;
    
    const int samplesCount = 10;

    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform highp float scale;
    
    out vec4 outColor;
    
    void main() {
        if (scale != 1.0) {
            float precomputedBlurScale =  0.4 * (1.0 - scale) / float(samplesCount - 1);
            outColor = vec4(0.0);
            for (int i = 0; i < samplesCount; i++) {
                float blurScale = 1.0 + precomputedBlurScale * float(i);
                outColor += texture(iChannel0, (texCoordVarying - vec2(0.5)) * blurScale + vec2(0.5));
            }
            outColor /= float(samplesCount);
        } else {
            outColor = texture(iChannel0, texCoordVarying);
        }
    }
"""
    }
}
