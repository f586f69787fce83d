/*
 * Defines a spin transition. The drawable makes a renderer for each draw size. The renderer's
 * shader rotates the frame's texture coordinates about the centre while scaling them, and the
 * renderer passes its duration to the shader on every frame.
 */
package com.fenriro.sdk.effects.ve.transitions.spinright

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class SpinTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = SpinTransitionRenderer(drawSize, durationSec)
}

/**
 * Turns the frame one full turn clockwise about its centre over the transition, zooming in at
 * mid-turn so no empty corners show.
 */
class SpinTransitionRenderer(drawSize: Size, private val effectDuration: Float) : AdaptiveVisualEffectRenderer(
    vertex = """#version 300 es
    in vec3 position;
    in vec2 texCoord;
    out vec2 v_texCoord;
    void main() {
        gl_Position = vec4(position, 1.0);
        v_texCoord = texCoord;
    }
""",
    fragment = """#version 300 es
    precision highp float;
    uniform float iTime;
    uniform sampler2D iChannel0;
    uniform float effectDuration;
    in vec2 v_texCoord;
    out vec4 fragColor;
    void main() {
        float p = min(iTime / effectDuration, 1.);
        float eased = p * p * (3. - 2. * p);
        float angle = -6.2831853 * eased;
        float zoom = 1. - 0.5 * sin(3.1415926 * p);
        vec2 c = (v_texCoord - 0.5) * zoom;
        vec2 uv = vec2(c.x * cos(angle) - c.y * sin(angle), c.x * sin(angle) + c.y * cos(angle)) + 0.5;
        fragColor = texture(iChannel0, clamp(uv, 0., 1.));
    }
""",
    videoSize = drawSize
) {
    /**
     * Looked up once on the compiled program and filled each frame by setupRender.
     */
    private val uniformDuration = GLES20.glGetUniformLocation(mProgramHandle, "effectDuration")

    /**
     * Example: at half the duration p is 0.5, the eased angle is half a turn and zoom is 0.5, so
     * the shader samples the middle half of the frame at twice the size. At the end the angle is a
     * full turn and zoom is 1, which matches the untouched frame.
     */
    override fun setupRender(time: Float) {
        GLES20.glUniform1f(uniformDuration, effectDuration)
    }
}
