package com.fenriro.sdk.effects.ve.transitions.fromDark

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * From dark: the transition starts black and the picture fades in out of it. The transition lasts
 * durationSec seconds from the effect start.
 */
class FromDarkTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_from_dark(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        return vec4( textureLod( iChannel0, uv, 0. ).xyz*e, 1. );
    }

    void main()
    {
        frag_color = effect_from_dark(v_texCoord);
    }
""",
    drawSize
)
