package com.fenriro.sdk.effects.ve.visual.cathode

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Cathode-ray tube: the picture bulges like a curved screen (outside it is black), red and blue
 * sit 0.2% of the width to either side of green, every other pixel row is darker and the corners
 * fade; the whole picture flickers by 5%.
 */
class CathodeRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_cathode(vec2 uv)
    {
        vec2 cc = uv-0.5;
        vec2 p = 0.5 + cc*(1.+dot(cc,cc)*0.25)*0.92;
        if (p.x < 0. || p.y < 0. || p.x > 1. || p.y > 1.) {
            return vec4( 0., 0., 0., 1. );
        }
        const float shift = 0.002;
        vec3 c = vec3( textureLod( iChannel0, p+vec2(shift,0.), 0. ).r,
                       textureLod( iChannel0, p, 0. ).g,
                       textureLod( iChannel0, p-vec2(shift,0.), 0. ).b );
        float rows = float(textureSize(iChannel0,0).y);
        float scan = 0.75 + 0.25*sin(p.y*rows*3.14159265);
        float vignette = pow( 16.*p.x*p.y*(1.-p.x)*(1.-p.y), 0.25 );
        c *= scan*vignette*(0.95+0.05*sin(iTime*110.));
        return vec4( c, 1. );
    }

    void main()
    {
        frag_color = effect_cathode(v_texCoord);
    }
""",
    drawSize
)
