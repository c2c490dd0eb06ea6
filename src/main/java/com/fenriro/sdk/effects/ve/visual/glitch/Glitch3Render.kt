package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Glitch 3: the frame is cut into 10x14 blocks; eight times a second about one block in ten is
 * displaced by up to 5% of the frame, and some of those are shown inverted or with their colour
 * channels swapped.
 */
class Glitch3Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_glitch3(vec2 uv)
    {
        float t = floor(iTime*8.);
        vec2 block = floor(uv*vec2(10.,14.));
        float r = rand(block+t);
        vec2 p = uv;
        if (r > 0.9) {
            p += (vec2(rand(block+t+1.), rand(block+t+2.))-0.5)*0.1;
        }
        vec3 c = textureLod( iChannel0, fract(p), 0. ).xyz;
        if (r > 0.96) {
            c = 1.-c;
        } else if (r > 0.93) {
            c = c.gbr;
        }
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_glitch3(v_texCoord);
    }
""",
    drawSize
)
