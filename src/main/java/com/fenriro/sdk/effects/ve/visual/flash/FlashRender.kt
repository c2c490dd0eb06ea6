package com.fenriro.sdk.effects.ve.visual.flash

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Flash: once a second the picture flashes white and the flash dies away exponentially (to about a
 * third after an eighth of a second).
 */
class FlashRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_flash(vec2 uv)
    {
        const float period = 1.;
        float f = exp( -fract(iTime/period)*8. );
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        return vec4( mix( c, vec3(1.), f ), 1. );
    }

    void main()
    {
        frag_color = effect_flash(v_texCoord);
    }
""",
    drawSize
)
