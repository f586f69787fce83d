/*
 * Defines three glitch effects, each a drawable that makes its own renderer for each draw size.
 * The renderers share one pass-through vertex shader and a fragment header holding a sine-hash
 * random. Each body seeds that random with iTime rounded down to a tick, so every pixel keeps the
 * same jitter until the next tick.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Passes the texture coordinate through unchanged; all of the effect happens in the fragment
 * shaders.
 */
private const val GLITCH_VERTEX = """#version 300 es
    in vec3 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;
    void main() {
        gl_Position = vec4(position, 1.0);
        texCoordVarying = texCoord;
    }
"""

/** Start of each glitch shader: the inputs and a hash-based random. */
private const val GLITCH_FRAGMENT_HEAD = """#version 300 es
    precision highp float;
    uniform sampler2D iChannel0;
    uniform float iTime;
    in vec2 texCoordVarying;
    out vec4 fragColor;
    float random(vec2 st) {
        return fract(sin(dot(st, vec2(12.9898, 78.233))) * 43758.5453123);
    }
"""

/**
 * The shift is random within −0.02..0.02 of the width and changes 10 times a second. Red is
 * sampled one way and blue the other.
 */
class GlitchDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = GlitchRenderer(drawSize)
}

/** Shifts the red and blue channels sideways by a jitter that changes ten times a second. */
internal class GlitchRenderer(drawSize: Size) : AdaptiveVisualEffectRenderer(
    vertex = GLITCH_VERTEX,
    fragment = GLITCH_FRAGMENT_HEAD + """
    void main() {
        float seed = floor(iTime * 10.0);
        float shift = (random(vec2(seed, 1.0)) - 0.5) * 0.04;
        vec2 uv = texCoordVarying;
        float r = texture(iChannel0, uv + vec2(shift, 0.0)).r;
        vec4 g = texture(iChannel0, uv);
        float b = texture(iChannel0, uv - vec2(shift, 0.0)).b;
        fragColor = vec4(r, g.g, b, g.a);
    }
""",
    videoSize = drawSize
)

/**
 * The frame has 20 bands. A band tears only when its random exceeds 0.8, moving by up to 0.1 of
 * the width with fract wrapping. The tears are re-rolled 12 times a second.
 */
class Glitch2Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = Glitch2Renderer(drawSize)
}

/** Tears the frame into horizontal bands, each moved sideways by its own jitter. */
internal class Glitch2Renderer(drawSize: Size) : AdaptiveVisualEffectRenderer(
    vertex = GLITCH_VERTEX,
    fragment = GLITCH_FRAGMENT_HEAD + """
    void main() {
        float seed = floor(iTime * 12.0);
        vec2 uv = texCoordVarying;
        float band = floor(uv.y * 20.0);
        float tear = random(vec2(band, seed));
        uv.x += tear > 0.8 ? (tear - 0.8) * 0.5 : 0.0;
        fragColor = texture(iChannel0, fract(uv));
    }
""",
    videoSize = drawSize
)

/**
 * The frame has 8 by 14 blocks. A block whose random exceeds 0.9 shows an inverted copy shifted by
 * up to 0.1 of the width. The blocks are re-rolled 8 times a second.
 */
class Glitch3Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = Glitch3Renderer(drawSize)
}

/** Breaks the frame into blocks that now and then show a displaced, colour-inverted copy. */
internal class Glitch3Renderer(drawSize: Size) : AdaptiveVisualEffectRenderer(
    vertex = GLITCH_VERTEX,
    fragment = GLITCH_FRAGMENT_HEAD + """
    void main() {
        float seed = floor(iTime * 8.0);
        vec2 uv = texCoordVarying;
        vec2 block = floor(uv * vec2(8.0, 14.0));
        float noise = random(block + seed);
        vec4 color = texture(iChannel0, uv);
        if (noise > 0.9) {
            vec4 moved = texture(iChannel0, fract(uv + vec2(noise - 0.9, 0.0)));
            color = vec4(1.0 - moved.rgb, moved.a);
        }
        fragColor = color;
    }
""",
    videoSize = drawSize
)
