package com.fenriro.sdk.effects.ve.visual.acid

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Acid whip: the picture wobbles in sine waves of up to 1.5% of the frame while its hues turn
 * around the grey axis, faster towards the edges; colours are boosted 1.2 times.
 */
class AcidRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec3 hue_rotate(vec3 c, float a)
    {
        const vec3 k = vec3(0.57735);
        float ca = cos(a);
        return c*ca + cross(k, c)*sin(a) + k*dot(k, c)*(1.-ca);
    }

    vec4 effect_acid(vec2 uv)
    {
        vec2 d = vec2(sin(uv.y*12.+iTime*3.), cos(uv.x*12.+iTime*2.5))*0.015;
        vec3 c = textureLod( iChannel0, uv+d, 0. ).xyz;
        c = hue_rotate( c, iTime*2. + length(uv-0.5)*6. );
        return vec4( clamp(c*1.2, 0., 1.), 1. );
    }

    void main()
    {
        frag_color = effect_acid(v_texCoord);
    }
""",
    drawSize
)
