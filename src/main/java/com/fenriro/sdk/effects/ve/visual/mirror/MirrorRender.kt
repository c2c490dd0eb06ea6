package com.fenriro.sdk.effects.ve.visual.mirror

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Mirror: the left half of the picture is mirrored onto the right half.
 */
class MirrorRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_mirror(vec2 uv)
    {
        uv.x = 0.5 - abs(uv.x-0.5);
        return vec4( textureLod( iChannel0, uv, 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_mirror(v_texCoord);
    }
""",
    drawSize
)
