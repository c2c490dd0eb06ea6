package com.fenriro.sdk.effects.ve.transitions.retractionminus

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Retraction minus: the picture is drawn back into the centre, turning a quarter turn
 * anticlockwise, until it is a point in black by the middle of the transition; then it comes out
 * again. The transition lasts durationSec seconds from the effect start.
 */
class RetractionMinusTransitionRender(drawSize: Size, durationSec: Float) : AdaptiveVisualEffectRenderer(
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

    vec4 effect_retraction(vec2 uv)
    {
        float p = clamp( iTime/max(duration, 0.001), 0., 1. );
        float e = p*p*(3.-2.*p);
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float s = max( 1.-sin(p*3.14159265), 0.001 );
        float a = -1.*1.5707963*sin(p*3.14159265);
        vec2 q = (uv-0.5)*vec2(aspect, 1.)/s;
        q = mat2(cos(a), sin(a), -sin(a), cos(a))*q;
        q = q/vec2(aspect, 1.) + 0.5;
        vec2 inside = step(0., q)*step(q, vec2(1.));
        return vec4( textureLod( iChannel0, q, 0. ).xyz*inside.x*inside.y, 1. );
    }

    void main()
    {
        frag_color = effect_retraction(v_texCoord);
    }
""",
    drawSize
)
