package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * VHS tape, worn: like VHS but stronger, the picture also jumps vertically now and then, noise
 * lines cross it and the colour bleed is twice as wide.
 */
class VHS2Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_vhs2(vec2 uv)
    {
        float t = floor(iTime*24.);
        float jump = step( 0.95, rand(vec2(t, 3.)) )*0.03;
        float wobble = sin(uv.y*40.+iTime*7.)*0.003 + (rand(vec2(floor(uv.y*240.), t))-0.5)*0.004;
        float track = smoothstep( 0.95, 1., sin(uv.y*2.-iTime*1.7) );
        vec2 p = vec2( uv.x + wobble + track*0.04, fract(uv.y + jump) );
        vec3 c = vec3( textureLod( iChannel0, p+vec2(0.008,0.), 0. ).r,
                       textureLod( iChannel0, p, 0. ).g,
                       textureLod( iChannel0, p-vec2(0.008,0.), 0. ).b );
        float l = dot( c, vec3( 0.299, 0.587, 0.114 ) );
        c = mix( vec3(l), c, 0.7 )*0.85 + 0.08;
        float line = step( 0.995, rand(vec2(floor(uv.y*480.), t)) );
        c = mix( c, vec3(rand(uv+t)), max(line, track*0.5) );
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_vhs2(v_texCoord);
    }
""",
    drawSize
)
