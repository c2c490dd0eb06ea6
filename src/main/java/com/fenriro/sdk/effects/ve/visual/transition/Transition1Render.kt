package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Transition 1: every 2 seconds the picture swipes once sideways across the whole width in 0.4
 * seconds (it wraps round), blurred along the motion.
 */
class Transition1Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_transition1(vec2 uv)
    {
        const float period = 2.;
        const float len = 0.4;
        float t = clamp( fract(iTime/period)*period/len, 0., 1. );
        float e = t*t*(3.-2.*t);
        float blur = 6.*t*(1.-t)*0.03;
        vec3 c = vec3(0.);
        for (int i = 0; i < 8; i++) {
            c += textureLod( iChannel0, vec2( fract(uv.x+e-blur*float(i)), uv.y ), 0. ).xyz;
        }
        return vec4( c/8., 1. );
    }

    void main()
    {
        frag_color = effect_transition1(v_texCoord);
    }
""",
    drawSize
)
