package com.fenriro.sdk.effects.ve.visual.greyspin4

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Grey spin in 4: the picture, in grey, turns a quarter turn every quarter second, so it is
 * upright every second; beyond the frame it repeats mirrored.
 */
class GreySpin4Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_grey_spin4(vec2 uv)
    {
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float a = floor(mod(iTime/0.25, 4.))*1.5707963;
        vec2 p = (uv-0.5)*vec2(aspect, 1.);
        p = mat2(cos(a), -sin(a), sin(a), cos(a))*p;
        p = p/vec2(aspect, 1.) + 0.5;
        vec3 c = textureLod( iChannel0, 1.-abs(1.-mod(p, 2.)), 0. ).xyz;
        return vec4( vec3(dot( c, vec3( 0.299, 0.587, 0.114 ) )), 1. );
    }

    void main()
    {
        frag_color = effect_grey_spin4(v_texCoord);
    }
""",
    drawSize
)
