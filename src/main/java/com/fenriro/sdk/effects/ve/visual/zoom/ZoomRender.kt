package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Zoom: once a second the picture jumps 25% closer and eases back.
 */
class ZoomRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
    vertexShader = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 v_texCoord;

    void main()
    {
        gl_Position = position;
        v_texCoord = texCoord;
    }
""",
    fragmentShader = """#version 300 es
    precision highp float;
    
    in vec2 v_texCoord;
    uniform sampler2D iChannel0;
    uniform float iTime;
    
    out vec4 frag_color;
    
    vec4 effect_zoom(vec2 uv)
    {
        const float period = 1.;
        float z = 1. + 0.25*exp( -fract(iTime/period)*5. );
        return vec4( textureLod( iChannel0, 0.5+(uv-0.5)/z, 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_zoom(v_texCoord);
    }
""",
    drawSize
)
