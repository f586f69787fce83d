/*
 * Mirrors the frame into four quadrants, each showing the whole texture at half scale, flipped in
 * x where st.x > 0.5 and in y where st.y < 0.5, so neighbouring copies meet edge to edge. For
 * example, st = (0.6, 0.1) gives fract values of (0.2, 0.2), which both flip to (0.8, 0.8).
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

internal class KaleidoscopeRenderer(
    drawSize: Size
) : AdaptiveVisualEffectRenderer(
    // vertex shader
    """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
""",
    // fragment shader
    """#version 300 es
    precision highp float;
    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;

    out vec4 frag_color;

    void main()
    {
        vec2 st = texCoordVarying;
        vec2 uv = fract(st * 2.0);
        
        uv.x = st.x > 0.5 ? 1.0 - uv.x : uv.x;
        uv.y = st.y < 0.5 ? 1.0 - uv.y : uv.y;

        frag_color = texture(iChannel0, uv);
    }
""",
    drawSize
)
