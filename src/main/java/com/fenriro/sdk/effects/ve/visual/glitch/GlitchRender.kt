package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Glitch: twelve times a second one in five moments glitches: some of the 16 horizontal bands jump
 * sideways by up to a tenth of the width (wrapping) and red and blue split 1% apart.
 */
class GlitchRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_glitch(vec2 uv)
    {
        float t = floor(iTime*12.);
        float on = step( 0.8, rand(vec2(t, 7.)) );
        float r = rand( vec2(floor(uv.y*16.), t) );
        float dx = (r-0.5)*0.2*step(0.7, r)*on;
        vec2 p = vec2( fract(uv.x+dx), uv.y );
        float split = 0.01*on;
        vec3 c = vec3( textureLod( iChannel0, p+vec2(split,0.), 0. ).r,
                       textureLod( iChannel0, p, 0. ).g,
                       textureLod( iChannel0, p-vec2(split,0.), 0. ).b );
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_glitch(v_texCoord);
    }
""",
    drawSize
)
