/*
 * Pixelates the input texture into fixed 15-pixel cells by sampling every fragment at the
 * lower-left corner of its cell.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size

import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * [EffectRenderer] that displays the pixelated input texture.
 */
class PixelStaticRenderer(drawSize: Size) :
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
         * With iResolution.x at 1080, a cell is 15/1080 wide. Texture x 0.51 then covers
         * floor(36.72) = 36 cells and is sampled at 36 * 15/1080 = 0.5.
         */
        private val FRAGMENT_SHADER_SRC = """#version 300 es
    precision highp float;

    in vec2 texCoordVarying;
    uniform sampler2D iChannel0;
    uniform vec2 iResolution;

    out vec4 frag_color;

    void main()
    {
        vec2 pixel_size = vec2(15.0);
        vec2 dxdy = pixel_size / iResolution;
        vec2 uv = dxdy * floor(texCoordVarying / dxdy);

        frag_color = texture(iChannel0, uv);
    }

"""
    }
}
