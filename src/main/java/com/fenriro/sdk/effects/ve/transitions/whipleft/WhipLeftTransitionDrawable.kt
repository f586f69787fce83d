/*
 * Defines a leftward whip transition. The drawable makes a renderer for each draw size. The
 * renderer's shader adds a smoothstep-eased offset along +x to every lookup, so content moves
 * left. It averages eight wrapped taps spaced by the current speed.
 */
package com.fenriro.sdk.effects.ve.transitions.whipleft

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class WhipLeftTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = WhipLeftTransitionRenderer(drawSize, durationSec)
}

/**
 * Whips the frame to the left with a growing horizontal smear. The frame moves one full size over the transition, wrapping, and is blurred along the move
 * in proportion to its speed.
 */
class WhipLeftTransitionRenderer(drawSize: Size, private val effectDuration: Float) : AdaptiveVisualEffectRenderer(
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
        float speed = 6. * p * (1. - p);
        vec2 dir = vec2(1.0, 0.0);
        vec4 color = vec4(0.);
        for (int i = 0; i < 8; i++) {
            vec2 uv = fract(v_texCoord + dir * (eased + speed * 0.02 * float(i)));
            color += texture(iChannel0, uv);
        }
        fragColor = color / 8.;
    }
""",
    videoSize = drawSize
) {
    /**
     * Looked up once on the compiled program and set each frame in setupRender.
     */
    private val uniformDuration = GLES20.glGetUniformLocation(mProgramHandle, "effectDuration")

    /**
     * Example: at half the duration speed is 1.5 and the taps cover 7 × 0.02 × 1.5 = 0.21 of the
     * width. At p = 1 eased is 1 and speed is 0, so fract brings every lookup back to the
     * original, sharp frame.
     */
    override fun setupRender(time: Float) {
        GLES20.glUniform1f(uniformDuration, effectDuration)
    }
}
