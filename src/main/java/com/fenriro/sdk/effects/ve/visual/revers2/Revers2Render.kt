package com.fenriro.sdk.effects.ve.visual.revers2

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Reverse in 2: the picture switches between normal and negative every half second.
 */
class Revers2Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_revers2(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        float negative = mod( floor(iTime*2.), 2. );
        return vec4( mix( c, 1.-c, negative ), 1. );
    }

    void main()
    {
        frag_color = effect_revers2(v_texCoord);
    }
""",
    drawSize
)
