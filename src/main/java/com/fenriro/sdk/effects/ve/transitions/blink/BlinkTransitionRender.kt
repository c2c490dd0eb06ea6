package com.fenriro.sdk.effects.ve.transitions.blink

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Blink: like an eye blinking, black lids close from top and bottom by the middle of the
 * transition and open again. The transition lasts durationSec seconds from the effect start.
 */
class BlinkTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_blink(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        float open = abs(1.-2.*p)*0.5;
        float lid = smoothstep( open, open-0.02, abs(uv.y-0.5) );
        return vec4( textureLod( iChannel0, uv, 0. ).xyz*lid, 1. );
    }

    void main()
    {
        frag_color = effect_blink(v_texCoord);
    }
""",
    drawSize
)
