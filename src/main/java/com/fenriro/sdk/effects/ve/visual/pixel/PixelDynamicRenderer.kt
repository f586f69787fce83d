/*
 * Pixelates the input texture with a cell size that grows and shrinks over time. The vertex shader
 * passes coordinates through, and the fragment shader snaps each coordinate to the lower-left
 * corner of its cell.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size

import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * [EffectRenderer] that pixelates the input texture with a pixel size changing over time.
 */
class PixelDynamicRenderer(drawSize: Size) :
    AdaptiveVisualEffectRenderer(
        VERTEX_SHADER_SRC,
        FRAGMENT_SHADER_SRC,
        drawSize
    ) {
    companion object {
        private val VERTEX_SHADER_SRC = """#version 300 es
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
         * t climbs from 0 to 1 over the first 1.5 seconds of each 3-second cycle and falls back to
         * 0 over the rest. At iTime 2.25, t is 1 - 0.75 / 1.5 = 0.5, which gives 50-pixel cells;
         * the clamp keeps cells at least 1 pixel wide.
         */
        private val FRAGMENT_SHADER_SRC = """#version 300 es
    precision highp float;

    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform vec2 iResolution;
    uniform float iTime;

    out vec4 frag_color;

    void main()
    {
        const float max_pixel_size = 100.0;
        float t = mod(iTime, 3.0);
        t = mix(t / 1.5, 1.0 - (t - 1.5) / 1.5, step(1.5, t));
        
        vec2 pixel_size = clamp(vec2(max_pixel_size) * t, 1.0, max_pixel_size);

        vec2 dxdy = pixel_size / iResolution;
        vec2 uv = dxdy * floor(texCoordVarying / dxdy);

        frag_color = texture(iChannel0, uv);
    }

"""
    }
}
