/*
 * Pulses the input frame between greyscale and boosted color: the vertex stage passes position and
 * texture coordinates through unchanged, and the fragment stage samples iChannel0 and drives the
 * pulse from iTime.
 */
package com.fenriro.sdk.effects.ve.visual.coloring

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * The pulse factor is 0 at iTime 0, giving pure grey from the 0.299/0.587/0.114 weights. It is 1.5
 * at iTime 1, pushing color past the original, and it returns to grey at 2.
 */
class ColoringRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    const float period = 2.;
    
    vec4 effect_coloring(vec2 uv)
    {
        float t = abs(fract(iTime/period)*2.-1.);
        t = 1.5 - t*t*(3.-2.*t)*1.5;
    
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        float grey = dot( c, vec3( 0.299, 0.587, 0.114 ) );
    
        return vec4( c*t + grey*(1.-t), 1. );
    }
    
    void main()
    {
        frag_color = effect_coloring(v_texCoord);
    }
""",
    drawSize
)
