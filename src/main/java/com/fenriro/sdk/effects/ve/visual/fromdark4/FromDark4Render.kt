package com.fenriro.sdk.effects.ve.visual.fromdark4

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * From dark in 4: the picture comes up from black in 4 steps of a quarter second (25, 50, 75 and
 * 100% brightness), over and over.
 */
class FromDark4Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_from_dark4(vec2 uv)
    {
        float level = (floor(mod(iTime/0.25, 4.))+1.)/4.;
        return vec4( textureLod( iChannel0, uv, 0. ).xyz*level, 1. );
    }

    void main()
    {
        frag_color = effect_from_dark4(v_texCoord);
    }
""",
    drawSize
)
