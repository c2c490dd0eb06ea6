package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * VHS tape: the lines wobble, colours bleed sideways (red and blue 0.4% off), blacks are lifted
 * and colours washed out, and a noisy tracking band drifts through the picture.
 */
class VHSRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_vhs(vec2 uv)
    {
        float wobble = sin(uv.y*30.+iTime*5.)*0.0015 + (rand(vec2(floor(uv.y*240.), floor(iTime*24.)))-0.5)*0.002;
        float track = smoothstep( 0.97, 1., sin(uv.y*3.-iTime*1.3) );
        vec2 p = vec2( uv.x + wobble + track*0.02, uv.y );
        vec3 c = vec3( textureLod( iChannel0, p+vec2(0.004,0.), 0. ).r,
                       textureLod( iChannel0, p, 0. ).g,
                       textureLod( iChannel0, p-vec2(0.004,0.), 0. ).b );
        float l = dot( c, vec3( 0.299, 0.587, 0.114 ) );
        c = mix( vec3(l), c, 0.8 )*0.9 + 0.06;
        c += track*rand( uv*100.+iTime )*0.3;
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_vhs(v_texCoord);
    }
""",
    drawSize
)
