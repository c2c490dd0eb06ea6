package com.fenriro.sdk.effects.ve.transitions.infinityminus

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Infinity minus: over the transition the picture zooms out 8 times, showing the picture repeated
 * mirrored to infinity by the middle, then comes back. The transition lasts durationSec seconds
 * from the effect start.
 */
class InfinityMinusTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_infinity(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        float z = exp2( -1.*3.*sin(p*3.14159265) );
        vec2 q = 0.5 + (uv-0.5)/z;
        return vec4( textureLod( iChannel0, 1.-abs(1.-mod(q, 2.)), 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_infinity(v_texCoord);
    }
""",
    drawSize
)
