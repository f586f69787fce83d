/*
 * Holds the GLSL shaders for a horizontal pan: vertex data passes through unchanged, and the
 * fragment shader enlarges the frame and slides it sideways as iTime grows.
 */
package com.fenriro.sdk.effects.ve.slideshow.shift

internal const val ShiftVertex = """#version 300 es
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
 * Example: shiftPercent 5, durationSec 4, direction 1 and iTime 2 give shiftMax 0.05, pos 0.025
 * and x -0.025, so sampling moves by -0.0125.
 */
internal fun getShiftFragment(direction: Int, durationSec: Int, shiftPercent: Int = 5): String {
    return """#version 300 es
    precision highp float;

    uniform float iTime;
    uniform sampler2D iChannel0;

    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
    
        float timeShift = $durationSec.0;
        float directionMove = $direction.0;
        float shiftMax = $shiftPercent.0 / 100.0;
        float pos = iTime / timeShift * shiftMax;
        float x = directionMove > 0.0 ? pos - shiftMax : shiftMax - pos;
        vec2 shift = vec2(x / 2.0, 0.0);
        vec2 uv = (texCoordVarying - 0.5) / (1.0 + shiftMax) + 0.5;
        frag_color = texture(iChannel0, uv + shift);
    }
"""
}
