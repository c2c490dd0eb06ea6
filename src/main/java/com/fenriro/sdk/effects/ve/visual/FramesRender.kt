package com.fenriro.sdk.effects.ve.visual

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Frames: the frame holds [columns] x [rows] copies of the picture, each squeezed into its cell,
 * with black gaps of 2% of the width between them.
 */
open class FramesRender(drawSize: Size, columns: Int, rows: Int) : AdaptiveVisualEffectRenderer(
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
    
    const float gap = 0.02;

    vec4 effect_frames(vec2 uv)
    {
        const vec2 n = vec2($columns., $rows.);
        vec2 sz = vec2(textureSize(iChannel0,0));
        vec2 g = vec2(gap, gap*sz.x/sz.y);
        vec2 k = (1.-g*(n-1.))/n;
        vec2 p = k + g;
        vec2 cell = fract(uv/p)*(p/k);
        vec2 inside = 1.-step(1., cell);
        vec3 c = textureLod( iChannel0, cell, 0. ).xyz*inside.x*inside.y;
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_frames(v_texCoord);
    }
""",
    drawSize
)
