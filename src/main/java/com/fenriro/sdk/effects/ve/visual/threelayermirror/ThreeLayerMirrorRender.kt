package com.fenriro.sdk.effects.ve.visual.threelayermirror

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Three layer mirror: three strips one above the other each show the middle third of the picture;
 * the top and bottom ones are mirrored upside down.
 */
class ThreeLayerMirrorRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_three_layer_mirror(vec2 uv)
    {
        float row = floor(uv.y*3.);
        float y = fract(uv.y*3.);
        if (row != 1.) {
            y = 1.-y;
        }
        return vec4( textureLod( iChannel0, vec2(uv.x, (y+1.)/3.), 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_three_layer_mirror(v_texCoord);
    }
""",
    drawSize
)
