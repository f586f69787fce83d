/*
 * Animates a defocus that clears over a repeating 2-unit cycle of iTime. The fragment shader blurs
 * iChannel0 with a radius that starts at 0.01 and falls to 0 along a square-root curve. The vertex
 * shader passes the quad through unchanged.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

class TransitionDefocusRenderer(drawSize: Size) : AdaptiveVisualEffectRenderer(VERTEX_SHADER_SOURCE, FRAGMENT_SHADER_SOURCE, drawSize)

/**
 * blur averages a 7x7 grid (res 3, 49 samples) laid along two diagonal axes, so sample (ix, iy) is
 * offset by ((ix-iy)/3, aspect*(ix+iy)/3) times size. Each sample is raised to the power 10.2
 * before averaging and the 10.2th root is taken afterwards, which lets bright samples dominate.
 * Example: at t = 1, sqrt(0.5) ≈ 0.707, so size is about 0.0029.
 */
private val FRAGMENT_SHADER_SOURCE = """#version 300 es
    precision highp float;

    in vec2 texCoordVarying;
    uniform float iTime;
    uniform sampler2D iChannel0;

    out vec4 frag_color;

    vec3 blur(sampler2D tex, float size, int res, vec2 uv, float ratio)
    {
        const float gamma = 10.2;
        float div = float((res*2+1)*(res*2+1));
        vec3 sum = vec3(0.);
    
        vec2 dy = vec2(-1./float(res),ratio/float(res));
        vec2 dx = vec2(1./float(res),ratio/float(res));
    
        for(int iy = -res; iy <= res; iy++)
        {
            vec2 y = float(iy)*dy;
            for(int ix = -res; ix <= res; ix++)
            {
                vec2 x = float(ix)*dx;
                sum += pow(textureLod(tex, uv+(x+y)*size, 0.).xyz, vec3(gamma));
            }
        }
    
        return pow(sum/div, vec3(1.0 / gamma));
    }
    
    vec4 transition_defocus(vec2 uv, vec2 texCoordVarying, float iTime, sampler2D textureRGBA)
    {
        vec2 sz = vec2(textureSize(textureRGBA,0));
        float aspect = sz.x/sz.y;
    
        const float duration = 2.;
        float t = mod(iTime, duration);
    
        float defocus_size = mix( 0.01, 0., sqrt(t/duration) );
        return vec4(blur(textureRGBA, defocus_size, 3, uv, aspect), 1.);
    
        return vec4(textureLod(textureRGBA, uv, 0.).xyz, 1.);
    }
    
    void main()
    {
        vec2 uv = texCoordVarying;
    
        frag_color = transition_defocus(uv, uv, iTime, iChannel0);
    }
"""

/**
 * Identical pass-through vertex stage: clip-space positions in, texCoord forwarded.
 */
private val VERTEX_SHADER_SOURCE = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
"""
