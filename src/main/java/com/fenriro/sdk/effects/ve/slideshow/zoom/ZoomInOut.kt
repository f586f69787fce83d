/*
 * Holds the GLSL shaders for a timed zoom: vertex data passes through, and the fragment shader
 * divides centered coordinates by a factor that changes linearly with iTime.
 */
package com.fenriro.sdk.effects.ve.slideshow.zoom

internal const val ZoomVertex = """#version 300 es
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
 * The divisor goes from 1.0 to 1+zoomMax for direction 1 and the reverse for -1; with zoomPercent
 * 10 at iTime 2 of 4, both give 1.05.
 */
internal fun getFragmentShader(direction: Int, durationSec: Int, zoomPercent: Int = 10): String {
    return """#version 300 es
    precision highp float;

    uniform float iTime;
    uniform sampler2D iChannel0;

    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
    
        float timeMove = $durationSec.0;
        float directionMove = $direction.0;
        float zoomMax = $zoomPercent.0 / 100.0;
        float zoomStart = directionMove > 0.0 ? 1.0 : 1.0 + zoomMax;   
        float zoom = iTime / timeMove * zoomMax;
        vec2 uv = (texCoordVarying - 0.5) / (zoomStart + directionMove * zoom) + 0.5;
        frag_color = texture(iChannel0, uv);
    }
"""
}
