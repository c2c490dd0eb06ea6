package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Zoom 2: over every 2 seconds the picture zooms in by up to 40% and back out, radially blurred
 * while it moves.
 */
class Zoom2Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_zoom2(vec2 uv)
    {
        float s = 0.5-0.5*cos( fract(iTime*0.5)*6.2831853 );
        float speed = abs( sin( fract(iTime*0.5)*6.2831853 ) );
        vec3 c = vec3(0.);
        for (int i = 0; i < 10; i++) {
            float z = (1.+0.4*s)*(1. + 0.03*speed*float(i));
            c += textureLod( iChannel0, 0.5+(uv-0.5)/z, 0. ).xyz;
        }
        return vec4( c/10., 1. );
    }

    void main()
    {
        frag_color = effect_zoom2(v_texCoord);
    }
""",
    drawSize
)
