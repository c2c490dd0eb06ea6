package com.fenriro.sdk.effects.ve.visual.tvfoam

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * TV foam: untuned-television snow is mixed into the picture (35%), with a bright band of
 * interference rolling up the screen.
 */
class TVFoamRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_tv_foam(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        vec2 sz = vec2(textureSize(iChannel0,0));
        float n = rand( floor(uv*sz/2.) + fract(iTime*13.7)*100. );
        float band = smoothstep( 0.9, 1., sin( (uv.y-iTime*0.3)*6.2831853 ) );
        c = mix( c, vec3(n), 0.35 + 0.4*band );
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_tv_foam(v_texCoord);
    }
""",
    drawSize
)
