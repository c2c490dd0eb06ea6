package com.fenriro.sdk.effects.ve.visual.twitch

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Twitch: ten times a second, three chances in ten, the picture twitches: it jumps up to 3% aside,
 * zooms in up to 10% and its red splits off.
 */
class TwitchRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_twitch(vec2 uv)
    {
        float t = floor(iTime*10.);
        float on = step( 0.7, rand(vec2(t, 1.)) );
        vec2 shift = (vec2(rand(vec2(t,2.)), rand(vec2(t,3.)))-0.5)*0.06*on;
        float z = 1. + 0.1*on*rand(vec2(t,4.));
        vec2 p = 0.5+(uv-0.5)/z + shift;
        vec3 c = textureLod( iChannel0, p, 0. ).xyz;
        c.r = textureLod( iChannel0, p+vec2(0.01*on, 0.), 0. ).r;
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_twitch(v_texCoord);
    }
""",
    drawSize
)
