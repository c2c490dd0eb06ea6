package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Glitch 2: twenty times a second thin scanlines in some of 8 bands jitter sideways by up to 1.5%
 * of the width, while red and blue drift vertically apart by up to 0.8%.
 */
class Glitch2Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_glitch2(vec2 uv)
    {
        float t = floor(iTime*20.);
        float jitter = (rand(vec2(floor(uv.y*120.), t))-0.5)*0.03*step( 0.6, rand(vec2(floor(uv.y*8.), t)) );
        vec2 p = vec2( uv.x+jitter, uv.y );
        float off = 0.008*sin(iTime*7.);
        vec3 c = vec3( textureLod( iChannel0, p+vec2(0.,off), 0. ).r,
                       textureLod( iChannel0, p, 0. ).g,
                       textureLod( iChannel0, p-vec2(0.,off), 0. ).b );
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_glitch2(v_texCoord);
    }
""",
    drawSize
)
