/*
 * Cross-fades two zoomed, radially blurred copies of the image over a repeating 2-unit cycle eased
 * with smoothstep. Layer one goes from scale 1 to 2 while its blur rises from 0 to 8. Layer two
 * goes from scale 0.3 to 1 while its blur falls from 8 to 0. The mix weight moves from layer one
 * to layer two, so each cycle starts and ends on the unblurred frame.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

class TransitionTunnelMirroredRenderer(drawSize : Size) : AdaptiveVisualEffectRenderer(VERTEX_SHADER_SOURCE, FRAGMENT_SHADER_SOURCE, drawSize)

/**
 * zoom maps uv to the center ± scale/2. Scale 0.3 shows only 0.35..0.65 of the frame, and scale 2
 * shows -0.5..1.5, which the mirror fold reflects back into range. It then averages 16 samples
 * that step away from the center by (1/128)*blur_strength of their offset each time, with y scaled
 * by the aspect ratio. At zero blur all 16 samples coincide.
 */
private val FRAGMENT_SHADER_SOURCE = """#version 300 es
    precision highp float;

    in vec2 texCoordVarying;
    uniform float iTime;
    uniform sampler2D iChannel0;

    out vec4 frag_color;

    vec3 zoom(sampler2D tex, float scale, float blur_strength, vec2 uv, float ratio)
    {
        uv = (uv*2.-1.)*scale*0.5+0.5;
    
        vec3 c = vec3(0.);
        const int blur_iterations = 16;
        float blur_step = (1./128.)*blur_strength;
    
        vec2 direction = uv - vec2(0.5);
        direction.y *= ratio;
        direction *= blur_step;
    
        for( int i = 0; i < blur_iterations; ++i )
        {
            c += textureLod( tex, abs(mod(uv+1.,2.)-1.), 0. ).xyz;
            uv += direction;
        }
    
        return c*(1./float(blur_iterations));
    }
    
    vec4 transition_tunnel_mirrored(vec2 uv, vec2 texCoordVarying, float iTime, sampler2D textureRGBA)
    {
        const float duration = 2.;
        float t = smoothstep( 0., 1., mod(iTime, duration) / duration );
    
        vec2 sz = vec2(textureSize(textureRGBA,0));
        float aspect = sz.x/sz.y;
    
        float scale_layer1 = mix( 1., 2., t );
        float blur_layer1 = mix( 0., 8., t );
        vec3 layer1 = zoom( textureRGBA, scale_layer1, blur_layer1, uv, aspect );
    
        float scale_layer2 = mix( 0.3, 1., t );
        float blur_layer2 = mix( 8., 0., t );
        vec3 layer2 = zoom( textureRGBA, scale_layer2, blur_layer2, uv, aspect );
    
        return vec4(mix(layer1, layer2, t), 1.);
    }
    
    void main()
    {
        vec2 uv = texCoordVarying;
    
        frag_color = transition_tunnel_mirrored(uv, uv, iTime, iChannel0);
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
