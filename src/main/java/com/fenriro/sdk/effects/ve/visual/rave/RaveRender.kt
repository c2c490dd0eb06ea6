package com.fenriro.sdk.effects.ve.visual.rave

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Rave: four beats a second, each tints the picture a new colour and starts with a flash of that
 * colour that fades within the beat.
 */
class RaveRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_rave(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        float beat = floor(iTime*4.);
        vec3 tint = 0.5+0.5*cos( 6.2831853*(beat*0.37 + vec3(0., 0.33, 0.67)) );
        float pulse = exp( -fract(iTime*4.)*4. );
        float l = dot( c, vec3( 0.299, 0.587, 0.114 ) );
        return vec4( clamp( mix(c, l*tint*1.6, 0.6) + tint*pulse*0.25, 0., 1. ), 1. );
    }

    void main()
    {
        frag_color = effect_rave(v_texCoord);
    }
""",
    drawSize
)
