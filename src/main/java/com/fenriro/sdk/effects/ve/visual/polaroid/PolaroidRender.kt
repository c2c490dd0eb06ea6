package com.fenriro.sdk.effects.ve.visual.polaroid

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Polaroid: the picture sits in an off-white instant-photo frame with a wide bottom margin (20%)
 * and thin sides, with the faded warm tones of instant film.
 */
class PolaroidRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_polaroid(vec2 uv)
    {
        const float side = 0.06;
        const float top = 0.05;
        const float bottom = 0.2;
        vec2 p = (uv - vec2(side, bottom)) / vec2(1.-2.*side, 1.-bottom-top);
        if (p.x < 0. || p.y < 0. || p.x > 1. || p.y > 1.) {
            return vec4( 0.96, 0.95, 0.92, 1. );
        }
        vec3 c = textureLod( iChannel0, p, 0. ).xyz;
        const mat3 tone = mat3( 1.438, -0.062, -0.062,
                                -0.122, 1.378, -0.122,
                                -0.016, -0.016, 1.483 );
        c = clamp( tone*c - vec3(0.03, 0.05, -0.02), 0., 1. );
        c = mix( vec3(0.1, 0.08, 0.06), vec3(0.98, 0.95, 0.9), c );
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_polaroid(v_texCoord);
    }
""",
    drawSize
)
