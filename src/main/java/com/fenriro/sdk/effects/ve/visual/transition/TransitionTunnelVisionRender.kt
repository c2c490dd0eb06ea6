package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Tunnel vision: over every 2 seconds the view narrows to a soft-edged circle in the centre (the
 * rest black) while zooming in 20%, then opens up again.
 */
class TransitionTunnelVisionRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_transition_tunnel_vision(vec2 uv)
    {
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float t = 0.5-0.5*cos( iTime*3.14159265 );
        float radius = mix( 0.9, 0.35, t );
        float d = length( (uv-0.5)*vec2(aspect, 1.) );
        float mask = smoothstep( radius, radius-0.15, d );
        vec3 c = textureLod( iChannel0, 0.5+(uv-0.5)/(1.+0.2*t), 0. ).xyz;
        return vec4( c*mask, 1. );
    }

    void main()
    {
        frag_color = effect_transition_tunnel_vision(v_texCoord);
    }
""",
    drawSize
)
