package com.fenriro.sdk.effects.ve.visual.heatmap

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Heat map: brightness (Rec. 601 luma) is shown as a thermal camera would: dark is blue, mid tones
 * green to yellow, bright red.
 */
class HeatMapRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_heat_map(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        float l = dot( c, vec3( 0.299, 0.587, 0.114 ) );
        vec3 heat = clamp( vec3(1.5-abs(4.*l-3.), 1.5-abs(4.*l-2.), 1.5-abs(4.*l-1.)), 0., 1. );
        return vec4( heat, 1. );
    }

    void main()
    {
        frag_color = effect_heat_map(v_texCoord);
    }
""",
    drawSize
)
