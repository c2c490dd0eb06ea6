package com.fenriro.sdk.effects.ve.transitions.spinright

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Spin: the picture turns a full turn clockwise over the transition, zooming out by up to half in
 * the middle; beyond the frame it repeats mirrored. The transition lasts durationSec seconds from
 * the effect start.
 */
class SpinTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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
    
    const float duration = $durationSec;

    vec4 effect_spin(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float a = 6.2831853*e;
        vec2 q = (uv-0.5)*vec2(aspect, 1.)*(1.+0.5*sin(p*3.14159265));
        q = mat2(cos(a), sin(a), -sin(a), cos(a))*q;
        q = q/vec2(aspect, 1.) + 0.5;
        return vec4( textureLod( iChannel0, 1.-abs(1.-mod(q, 2.)), 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_spin(v_texCoord);
    }
""",
    drawSize
)
