/*
 * Runs a pass-through vertex shader and a fragment shader that bends the frame radially around its
 * centre, repeating every half unit of iTime.
 */
package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

internal class Zoom2Renderer(
    drawSize: Size
) : AdaptiveVisualEffectRenderer(
    vertex = VERTEX_SHADER_SOURCE,
    fragment = FRAGMENT_SHADER_SOURCE,
    videoSize = drawSize
)

private const val VERTEX_SHADER_SOURCE = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
"""

/**
 * The radius d becomes d(1 + k d²), with k sweeping from -1 up toward 0. At d = 0.5 and k = -0.5
 * the pixel samples from radius 0.4375, which pulls the image outward.
 */
private const val FRAGMENT_SHADER_SOURCE = """#version 300 es
    precision highp float;
    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform float     iTime;

    out vec4 frag_color;

    void main()
    {
        vec2 uv = texCoordVarying - vec2(0.5);
        
        float d = length(uv);
        float k = fract(iTime * 2.0) - 1.0;

        d = d * (1.0 + k * d * d);
        frag_color = texture(iChannel0, vec2(0.5) + normalize(uv) * d);
    }

"""
