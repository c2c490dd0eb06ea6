package com.fenriro.sdk.effects.ve.transitions.scrolldown

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Scroll down: the picture scrolls down once across the whole frame over the transition, wrapping
 * round, easing in and out. The transition lasts durationSec seconds from the effect start.
 */
class ScrollDownTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_scroll(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        const vec2 dir = vec2(0., -1.);
        return vec4( textureLod( iChannel0, fract(uv - dir*e), 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_scroll(v_texCoord);
    }
""",
    drawSize
)
