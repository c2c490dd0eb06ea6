package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Mirrored tunnel: the picture lines the walls of a tunnel that the view flies through, repeating
 * mirrored; the far end in the middle is dark.
 */
class TransitionTunnelMirroredRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_transition_tunnel_mirrored(vec2 uv)
    {
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        vec2 p = (uv-0.5)*vec2(aspect, 1.);
        float r = max( length(p), 0.001 );
        vec2 q = vec2( atan(p.y, p.x)/3.14159265, 0.3/r + iTime*0.5 );
        q = 1.-abs(1.-mod(q, 2.));
        vec3 c = textureLod( iChannel0, q, 0. ).xyz*smoothstep( 0., 0.3, r );
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_transition_tunnel_mirrored(v_texCoord);
    }
""",
    drawSize
)
