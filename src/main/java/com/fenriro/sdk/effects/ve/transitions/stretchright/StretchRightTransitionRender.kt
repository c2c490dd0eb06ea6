package com.fenriro.sdk.effects.ve.transitions.stretchright

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Stretch right: the picture is pulled out towards its right edge, most in the middle of the
 * transition, and springs back. The transition lasts durationSec seconds from the effect start.
 */
class StretchRightTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_stretch(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        float s = sin(p*3.14159265);
        return vec4( textureLod( iChannel0, vec2(pow(uv.x, 1.+4.*s), uv.y), 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_stretch(v_texCoord);
    }
""",
    drawSize
)
