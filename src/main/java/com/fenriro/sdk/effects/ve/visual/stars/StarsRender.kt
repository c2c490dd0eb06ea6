package com.fenriro.sdk.effects.ve.visual.stars

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Stars: about one 40-pixel cell in seven holds a star that twinkles at its own pace, screen-
 * blended onto the picture.
 */
class StarsRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_stars(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        vec2 grid = uv*vec2(textureSize(iChannel0,0))/40.;
        vec2 cell = floor(grid);
        float h = rand(cell);
        vec2 pos = 0.2 + 0.6*vec2( rand(cell+1.7), rand(cell+3.1) );
        vec2 d = fract(grid)-pos;
        float twinkle = 0.5+0.5*sin( iTime*(2.+4.*h) + h*6.2831853 );
        float star = smoothstep(0.1, 0., length(d)) + 0.5*smoothstep(0.03, 0., abs(d.x))*smoothstep(0.3, 0., abs(d.y))
                   + 0.5*smoothstep(0.03, 0., abs(d.y))*smoothstep(0.3, 0., abs(d.x));
        star *= step(0.85, h)*twinkle;
        return vec4( 1.-(1.-c)*(1.-vec3(star)), 1. );
    }

    void main()
    {
        frag_color = effect_stars(v_texCoord);
    }
""",
    drawSize
)
