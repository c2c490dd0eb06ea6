package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Kaleidoscope: the picture is folded into 8 mirrored wedges around the centre that slowly turn;
 * beyond the frame it repeats mirrored.
 */
class KaleidoscopeRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_kaleidoscope(vec2 uv)
    {
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        vec2 p = (uv-0.5)*vec2(aspect, 1.);
        float r = length(p);
        const float seg = 6.2831853/8.;
        float a = mod( atan(p.y, p.x) + iTime*0.2, seg );
        a = abs(a - seg*0.5);
        p = r*vec2(cos(a), sin(a))/vec2(aspect, 1.) + 0.5;
        p = 1.-abs(1.-mod(p, 2.));
        return vec4( textureLod( iChannel0, p, 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_kaleidoscope(v_texCoord);
    }
""",
    drawSize
)
