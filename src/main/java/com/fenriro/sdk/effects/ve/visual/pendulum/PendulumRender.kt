package com.fenriro.sdk.effects.ve.visual.pendulum

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Pendulum: the picture, enlarged 1.25 times, swings about 11 degrees to each side around a point
 * above its top centre, once every 2 seconds.
 */
class PendulumRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_pendulum(vec2 uv)
    {
        float aspect = float(textureSize(iChannel0,0).x)/float(textureSize(iChannel0,0).y);
        float a = 0.2*sin(iTime*3.14159265);
        vec2 pivot = vec2(0.5, 1.3);
        vec2 p = (uv-pivot)*vec2(aspect, 1.);
        p = mat2(cos(a), -sin(a), sin(a), cos(a))*p/1.25;
        p = p/vec2(aspect, 1.) + pivot;
        return vec4( textureLod( iChannel0, 1.-abs(1.-mod(p, 2.)), 0. ).xyz, 1. );
    }

    void main()
    {
        frag_color = effect_pendulum(v_texCoord);
    }
""",
    drawSize
)
