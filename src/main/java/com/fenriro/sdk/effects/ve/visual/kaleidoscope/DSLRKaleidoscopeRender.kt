package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * DSLR kaleidoscope, like a prism lens filter: six copies of the slightly enlarged picture circle
 * the centre at 12 to 16% of the frame and are laid over a dimmed original.
 */
class DSLRKaleidoscopeRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_dslr_kaleidoscope(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz*0.4;
        const int n = 6;
        float r = 0.14 + 0.02*sin(iTime);
        for (int i = 0; i < n; i++) {
            float a = 6.2831853*float(i)/float(n) + iTime*0.3;
            vec2 p = 0.5 + (uv-0.5)*0.8 + r*vec2(cos(a), sin(a));
            c += textureLod( iChannel0, p, 0. ).xyz*(0.6/float(n));
        }
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_dslr_kaleidoscope(v_texCoord);
    }
""",
    drawSize
)
