package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Diagonal: every 2 seconds a bright band sweeps diagonally across the picture, pushing the
 * picture aside where it passes.
 */
class TransitionDiagonalRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_transition_diagonal(vec2 uv)
    {
        const float period = 2.;
        float edge = fract(iTime/period)*1.4 - 0.2;
        float d = (uv.x+uv.y)*0.5 - edge;
        float band = smoothstep( 0.2, 0., abs(d) );
        vec2 p = uv + vec2(1.)*band*0.08*sign(d);
        vec3 c = textureLod( iChannel0, p, 0. ).xyz + band*0.3;
        return vec4( clamp(c, 0., 1.), 1. );
    }

    void main()
    {
        frag_color = effect_transition_diagonal(v_texCoord);
    }
""",
    drawSize
)
