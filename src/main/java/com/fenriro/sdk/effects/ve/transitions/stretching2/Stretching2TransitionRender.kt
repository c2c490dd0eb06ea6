package com.fenriro.sdk.effects.ve.transitions.stretching2

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Stretching: the picture stretches to three times its width and twice its height by the middle of
 * the transition and back. The transition lasts durationSec seconds from the effect start.
 */
class Stretching2TransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_stretching(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        float s = sin(p*3.14159265);
        vec2 q = 0.5 + (uv-0.5)/vec2(1.+2.*s, 1.+s);
        return vec4( textureLod( iChannel0, q, 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_stretching(v_texCoord);
    }
""",
    drawSize
)
