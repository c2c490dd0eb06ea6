package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * DV camcorder: the picture is softened a little, given more contrast, saturation and warmth,
 * sensor noise and darker corners, with a blinking red recording dot in the top left corner.
 */
class DVCamRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_dv_cam(vec2 uv)
    {
        vec2 sz = vec2(textureSize(iChannel0,0));
        vec2 px = 1./sz;
        vec3 c = ( textureLod( iChannel0, uv, 0. ).xyz*2.
                 + textureLod( iChannel0, uv+vec2(px.x,0.), 0. ).xyz + textureLod( iChannel0, uv-vec2(px.x,0.), 0. ).xyz
                 + textureLod( iChannel0, uv+vec2(0.,px.y), 0. ).xyz + textureLod( iChannel0, uv-vec2(0.,px.y), 0. ).xyz )/6.;
        float l = dot( c, vec3( 0.299, 0.587, 0.114 ) );
        c = mix( vec3(l), c, 1.2 );
        c = (c-0.5)*1.1 + 0.5 + vec3(0.02, 0., -0.02);
        c += (rand(uv*sz + fract(iTime)*50.)-0.5)*0.06;
        c *= 1. - 0.5*dot(uv-0.5, uv-0.5);
        vec2 d = (uv - vec2(0.08, 0.92))*vec2(sz.x/sz.y, 1.);
        float dot_on = smoothstep(0.018, 0.012, length(d))*step(0.5, fract(iTime));
        c = mix( c, vec3(1., 0.1, 0.1), dot_on );
        return vec4( clamp(c, 0., 1.), 1. );
    }

    void main()
    {
        frag_color = effect_dv_cam(v_texCoord);
    }
""",
    drawSize
)
