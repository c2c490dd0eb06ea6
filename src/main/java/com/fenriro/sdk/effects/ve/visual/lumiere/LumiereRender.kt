package com.fenriro.sdk.effects.ve.visual.lumiere

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Lumiere: a warm light leak drifts over the picture and is screen-blended onto it, brightest at
 * its centre.
 */
class LumiereRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_lumiere(vec2 uv)
    {
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
        vec2 center = vec2( 0.5+0.6*sin(iTime*0.7), 0.5+0.4*cos(iTime*0.5) );
        float glow = exp( -3.*length(uv-center) );
        vec3 leak = vec3(1., 0.6, 0.3)*glow*0.8;
        return vec4( 1.-(1.-c)*(1.-leak), 1. );
    }

    void main()
    {
        frag_color = effect_lumiere(v_texCoord);
    }
""",
    drawSize
)
