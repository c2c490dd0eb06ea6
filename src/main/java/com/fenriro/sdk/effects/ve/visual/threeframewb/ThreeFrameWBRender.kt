package com.fenriro.sdk.effects.ve.visual.threeframewb

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Three frames, white and black: three strips one above the other each show the middle third of
 * the picture, the middle one in colour and the outer ones in black and white.
 */
class ThreeFrameWBRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_three_frame_wb(vec2 uv)
    {
        float row = floor(uv.y*3.);
        vec2 p = vec2( uv.x, (fract(uv.y*3.)+1.)/3. );
        vec3 c = textureLod( iChannel0, p, 0. ).xyz;
        if (row != 1.) {
            c = vec3(dot( c, vec3( 0.299, 0.587, 0.114 ) ));
        }
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_three_frame_wb(v_texCoord);
    }
""",
    drawSize
)
