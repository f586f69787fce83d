/*
 * Defines a flash effect. The drawable makes a renderer for each draw size. In each 1.5 s cycle of
 * iTime, the renderer's shader mixes the frame toward white by up to 80% and lets that fall to
 * nothing over the first 0.3 s.
 */
package com.fenriro.sdk.effects.ve.visual.flash

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Example: iTime 3.15 gives t = 0.15 and flash = 0.5, so colours move 40% toward white. From t =
 * 0.3 on the frame is unchanged.
 */
class FlashDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = FlashRenderer(drawSize)
}

/**
 * Brightens the frame in short bursts: every 1.5 s a flash rises to white and fades out over
 * 0.3 s.
 */
internal class FlashRenderer(drawSize: Size) : AdaptiveVisualEffectRenderer(
    vertex = """#version 300 es
    in vec3 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;
    void main() {
        gl_Position = vec4(position, 1.0);
        texCoordVarying = texCoord;
    }
""",
    fragment = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform float iTime;
    in vec2 texCoordVarying;
    out vec4 fragColor;
    void main() {
        float t = mod(iTime, 1.5);
        float flash = t < 0.3 ? 1.0 - t / 0.3 : 0.0;
        vec4 color = texture(iChannel0, texCoordVarying);
        fragColor = vec4(mix(color.rgb, vec3(1.0), flash * 0.8), color.a);
    }
""",
    videoSize = drawSize
)
