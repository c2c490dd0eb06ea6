package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Static pixels: the picture is shown as square cells of 24 pixels, each the colour at its centre.
 */
class PixelStaticRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_pixel_static(vec2 uv)
    {
        vec2 sz = vec2(textureSize(iChannel0,0));
        const float cell = 24.;
        vec2 p = (floor(uv*sz/cell)+0.5)*cell/sz;
        return vec4( textureLod( iChannel0, p, 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_pixel_static(v_texCoord);
    }
""",
    drawSize
)
