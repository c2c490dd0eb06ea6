/*
 * Turns the frame into film strips on a 5.4-unit cycle. The view zooms out to factor 2 and back,
 * showing tiled copies; columns left and right of center scroll vertically in opposite directions,
 * in proportion to their column index, while the center column stays put.
 */
package com.fenriro.sdk.effects.ve.visual.film

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Zoom ramps over 0.7 units, holds for 3, returns over 0.7, then stays at 1 for 1. At zoom 1 only
 * the uncut center copy shows. Each tile repeats every 1+gap, and the part past 1 is drawn black.
 */
class FilmRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec4 effect_film(vec2 uv)
    {
        vec2 sz = vec2(textureSize(iChannel0,0));
        float aspect = sz.x/sz.y;
    
        const float scroll_speed = 2.5;
        const float zoom_transition_time = 0.7;
        const float zoomed_duration = 3.;
        const float normal_duration = 1.;
    
        float t = zoomed_duration/2. + zoom_transition_time - abs(mod(iTime,zoom_transition_time*2.+zoomed_duration+normal_duration)-zoomed_duration/2. - zoom_transition_time);
        float zoom = clamp( t/zoom_transition_time, 0., 1. );
        zoom = 1.+smoothstep(0.,1.,zoom);
        float yoffset = iTime*scroll_speed;
    
        const float gap_x = 0.05;
        vec2 gap = vec2(gap_x,gap_x*aspect);
    
        uv -= 0.5;
        uv *= zoom;
        uv.y -= yoffset*floor(uv.x+0.5);
        uv = fract((uv+0.5)/(1.+gap))*(1.+gap);
        vec2 black = 1.-step(1.,uv);
    
        vec3 c = textureLod(iChannel0,uv,0.).xyz*(black.x*black.y);
    
        return vec4( c, 1. );
    }
    
    void main()
    {
        frag_color = effect_film(v_texCoord);
    }
""",
    drawSize
)
