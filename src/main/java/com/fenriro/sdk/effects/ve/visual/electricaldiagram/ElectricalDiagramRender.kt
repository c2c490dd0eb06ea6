/*
 * Shows the frame as a 3x3 grid of whole-image copies separated by black gaps. Every cell is
 * greyscale except the one whose index matches the current entry of a fixed sequence stepped by
 * iTime.
 */
package com.fenriro.sdk.effects.ve.visual.electricaldiagram

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * The gap is 0.02 wide and 0.02*aspect tall, so three cells and two gaps fill 1; at aspect 1,
 * cells are 0.32 with pitch 0.34. The entry advances every 0.15 units over 23 entries, e.g. iTime
 * 1.0 gives entry 6, cell 0. An entry of 9 matches no cell in 0..8.
 */
class ElectricalDiagramRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    const float gap = 0.02;
    const float timestep = 0.15;
    
    vec4 effect_electrical_diagram(vec2 uv)
    {
        vec2 sz = vec2(textureSize(iChannel0,0));
        float aspect = sz.x/sz.y;
        vec2 g = vec2(gap,gap*aspect);
        vec2 k = (1.-g-g)/3.;
        vec2 p = k + g;
    
        vec2 uv_grid = fract(uv/p)*(p/k);
    
        vec2 black = 1.-step(1.,uv_grid);
    
        vec3 c = textureLod( iChannel0, uv_grid, 0. ).xyz * black.x * black.y;
        float grey = dot( c, vec3( 0.299, 0.587, 0.114 ) );
    
        ivec2 ij = ivec2(uv*3.);
        int idx = ij.y*3+ij.x;
    
        const int order[] = int[]( 6,7,8,5,2,1,0,3,6,7,8,5,2,1,0,3,4,9,4,9,4,9,4 );
    
        int current = int(mod(iTime/timestep,float(order.length())));
    
        float color_mix = idx == order[current] ? 1. : 0.;
    
        return vec4( mix( vec3(grey), c, color_mix ), 1. );
    }
    
    void main()
    {
        frag_color = effect_electrical_diagram(v_texCoord);
    }
""",
    drawSize
)
