package com.fenriro.sdk.effects.ve.transitions.fade

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Fade: the picture fades to black by the middle of the transition and back in by its end. The
 * transition lasts durationSec seconds from the effect start.
 */
class FadeTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_fade(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        return vec4( textureLod( iChannel0, uv, 0. ).xyz*abs(1.-2.*p), 1. );
    }

    void main()
    {
        frag_color = effect_fade(v_texCoord);
    }
""",
    drawSize
)
