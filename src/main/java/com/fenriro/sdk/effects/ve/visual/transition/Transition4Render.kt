package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Transition 4: every 2 seconds the picture twirls for half a second, turned most at the centre
 * and zoomed out by up to 30%, beyond the frame mirrored.
 */
class Transition4Render(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_transition4(vec2 uv)
    {
        const float period = 2.;
        const float len = 0.5;
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float t = clamp( fract(iTime/period)*period/len, 0., 1. );
        float k = sin(t*3.14159265);
        vec2 p = (uv-0.5)*vec2(aspect, 1.);
        float a = k*3.14159265*max(0., 1.-length(p));
        p = mat2(cos(a), -sin(a), sin(a), cos(a))*p*(1.+0.3*k);
        p = p/vec2(aspect, 1.) + 0.5;
        return vec4( textureLod( iChannel0, 1.-abs(1.-mod(p, 2.)), 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_transition4(v_texCoord);
    }
""",
    drawSize
)
