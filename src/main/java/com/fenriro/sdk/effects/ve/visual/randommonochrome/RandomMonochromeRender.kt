package com.fenriro.sdk.effects.ve.visual.randommonochrome

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Random monochrome: every 0.3 seconds the picture turns monochrome in a new random colour.
 */
class RandomMonochromeRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    float rand(vec2 p)
    {
        return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453);
    }
    
    vec4 effect_random_monochrome(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        float t = floor(iTime/0.3);
        vec3 tint = 0.5+0.5*cos( 6.2831853*(rand(vec2(t, 5.)) + vec3(0., 0.33, 0.67)) );
        float l = dot( c, vec3( 0.299, 0.587, 0.114 ) );
        return vec4( clamp( l*tint*1.5, 0., 1. ), 1. );
    }

    void main()
    {
        frag_color = effect_random_monochrome(v_texCoord);
    }
""",
    drawSize
)
