package com.fenriro.sdk.effects.ve.visual.blackwhiteflash

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Black and white flash: the picture is black and white, and every half second a flash hits it,
 * black and white in turn, dying away within the beat.
 */
class BlackWhiteFlashRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_black_white_flash(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        float grey = dot( c, vec3( 0.299, 0.587, 0.114 ) );
        float which = mod( floor(iTime*2.), 2. );
        float flash = exp( -fract(iTime*2.)*12. );
        return vec4( vec3( mix(grey, which, flash) ), 1. );
    }

    void main()
    {
        frag_color = effect_black_white_flash(v_texCoord);
    }
""",
    drawSize
)
