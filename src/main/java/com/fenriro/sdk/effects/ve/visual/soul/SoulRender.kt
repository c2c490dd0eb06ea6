package com.fenriro.sdk.effects.ve.visual.soul

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Soul: every 0.8 seconds a translucent copy of the picture leaves it, growing up to 1.6 times
 * while it fades out, like a soul leaving the body.
 */
class SoulRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_soul(vec2 uv)
    {
        const float period = 0.8;
        float t = fract(iTime/period);
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        vec3 ghost = textureLod( iChannel0, 0.5 + (uv-0.5)/(1.+t*0.6), 0. ).xyz;
        return vec4( mix( c, ghost, (1.-t)*0.5 ), 1. );
    }

    void main()
    {
        frag_color = effect_soul(v_texCoord);
    }
""",
    drawSize
)
