package com.fenriro.sdk.effects.ve.slideshow.zoom

private val ZoomVertex = """#version 300 es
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
 * Integers get ".0" appended to form GLSL floats. With zoomPercent 10, direction 1 divides uv by
 * 1.0 rising to 1.1, magnifying the image; direction -1 runs 1.1 down to 1.0.
 */
private fun getFragmentShader(direction: Int, durationSec: Int, zoomPercent: Int = 10): String {
    val fragment = """#version 300 es
    precision highp float;

    uniform float iTime;
    uniform sampler2D iChannel0;

    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
    
        float timeMove = ${durationSec}.0;
        float directionMove = ${direction}.0;
        float zoomMax = ${zoomPercent}.0 / 100.0;
        float zoomStart = directionMove > 0.0 ? 1.0 : 1.0 + zoomMax;   
        float zoom = iTime / timeMove * zoomMax;
        vec2 uv = (texCoordVarying - 0.5) / (zoomStart + directionMove * zoom) + 0.5;
        frag_color = texture(iChannel0, uv);
    }
"""
    return fragment
}
