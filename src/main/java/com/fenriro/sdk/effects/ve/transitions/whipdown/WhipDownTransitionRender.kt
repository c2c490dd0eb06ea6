package com.fenriro.sdk.effects.ve.transitions.whipdown

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Whip down: the picture whips down once across the whole frame (wrapping round) over the
 * transition, blurred along the motion, fastest in the middle. The transition lasts durationSec
 * seconds from the effect start.
 */
class WhipDownTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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
    
    const float duration = $durationSec;

    vec4 effect_whip(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        const vec2 dir = vec2(0., -1.);
        float blur = sin(p*3.14159265)*0.15;
        vec3 c = vec3(0.);
        for (int i = 0; i < 12; i++) {
            float s = e + blur*(float(i)/11.-0.5);
            c += textureLod( iChannel0, fract(uv - dir*s), 0. ).xyz;
        }
        return vec4( c/12., 1. );
    }

    void main()
    {
        frag_color = effect_whip(v_texCoord);
    }
""",
    drawSize
)
