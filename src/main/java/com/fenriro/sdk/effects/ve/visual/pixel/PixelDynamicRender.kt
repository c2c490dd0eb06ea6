package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Dynamic pixels: the picture is shown as square cells whose size swings between 4 and 48 pixels
 * about every 3 seconds.
 */
class PixelDynamicRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_pixel_dynamic(vec2 uv)
    {
        vec2 sz = vec2(textureSize(iChannel0,0));
        float cell = mix( 4., 48., 0.5+0.5*sin(iTime*2.) );
        vec2 p = (floor(uv*sz/cell)+0.5)*cell/sz;
        return vec4( textureLod( iChannel0, p, 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_pixel_dynamic(v_texCoord);
    }
""",
    drawSize
)
