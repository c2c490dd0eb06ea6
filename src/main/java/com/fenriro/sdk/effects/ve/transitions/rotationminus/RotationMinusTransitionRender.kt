package com.fenriro.sdk.effects.ve.transitions.rotationminus

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Rotation minus: the picture turns a quarter turn anticlockwise by the middle of the transition
 * and back, blurred while it turns; beyond the frame it repeats mirrored. The transition lasts
 * durationSec seconds from the effect start.
 */
class RotationMinusTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_rotation(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float speed = abs(cos(p*3.14159265))*0.15;
        vec3 c = vec3(0.);
        for (int i = 0; i < 8; i++) {
            float a = -1.*1.5707963*(sin(p*3.14159265) + speed*(float(i)/7.-0.5));
            vec2 q = (uv-0.5)*vec2(aspect, 1.);
            q = mat2(cos(a), sin(a), -sin(a), cos(a))*q;
            q = q/vec2(aspect, 1.) + 0.5;
            c += textureLod( iChannel0, 1.-abs(1.-mod(q, 2.)), 0. ).xyz;
        }
        return vec4( c/8., 1. );
    }

    void main()
    {
        frag_color = effect_rotation(v_texCoord);
    }
""",
    drawSize
)
