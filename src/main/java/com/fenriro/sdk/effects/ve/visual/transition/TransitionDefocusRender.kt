package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Defocus: over every 2 seconds the picture goes out of focus (a disc blur of up to 2% of the
 * frame) and back into focus.
 */
class TransitionDefocusRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_transition_defocus(vec2 uv)
    {
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float r = 0.02*sin( fract(iTime*0.5)*3.14159265 );
        vec2 k = vec2(1., aspect)*r;
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        for (int i = 0; i < 12; i++) {
            float a = 6.2831853*float(i)/12.;
            vec2 d = vec2(cos(a), sin(a))*k;
            c += textureLod( iChannel0, uv+d, 0. ).xyz + textureLod( iChannel0, uv+d*0.5, 0. ).xyz;
        }
        return vec4( c/25., 1. );
    }

    void main()
    {
        frag_color = effect_transition_defocus(v_texCoord);
    }
""",
    drawSize
)
