/*
 * Overlays drifting glowing dots on the input frame. Three layers of cell-based random points,
 * each drawn as a soft disc, are screen-blended in a yellow-green tint over the sampled color, so
 * the overlay only brightens it. The view zooms out on a repeating three-unit cycle and crossfades
 * near the cycle's end to hide the wrap.
 */
package com.fenriro.sdk.effects.ve.visual.fireflies

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Coordinates are centered and scaled so the longer axis spans -1..1, keeping cells square. Zoom
 * eases from 0.5 at the cycle start to 2.0 at its end. firefly_next renders the pattern at zoom
 * 0.5, and its weight stays 0 until t reaches 0.9 (iTime 2.43 into the cycle), reaching 1 at the
 * wrap. Dot opacity runs 0.25 to 0.75, fading between squared distances 0.035² and 0.05²; layers
 * use scales 1, 1.5 and 2.5 with staggered time offsets.
 */
class FirefliesRender(drawSize: Size) : AdaptiveVisualEffectRenderer(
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
    
    vec2 hash(vec2 p)
    {
        uvec2 x = uvec2(p+333.);
        x = ((x>>8u)^x.yx)*1103515245u;
        return vec2(x)*(1./float(0xffffffffu));
    }
    
    float firefly_layer( vec2 st, float t )
    {
        // https://thebookofshaders.com/12/
    
        // Tile the space
        vec2 i_st = floor(st);
        vec2 f_st = fract(st);
    
        float m_dist = 1.;  // minimum distance
    
        float opacity = 0.;
    
        for (int y= -1; y <= 1; y++) {
            for (int x= -1; x <= 1; x++) {
                // Neighbor place in the grid
                vec2 neighbor = vec2(float(x),float(y));
    
                // Random position from current + neighbor place in the grid
                vec2 rnd = hash(i_st + neighbor);
                vec2 point = rnd.xy;
    
                // Animate the point
                point = 0.7*sin(t + 6.2831*point);
    
                // Vector between the pixel and the point
                vec2 diff = neighbor + point - f_st;
    
                // Distance^2 to the point
                float dist = dot(diff,diff);
    
                // Keep the closer distance
                if( dist < m_dist )
                {
                    m_dist = dist;
                    opacity = 0.25 + rnd.x*0.5;
                }
            }
        }
    
        return (1. - smoothstep( 0.035*0.035, 0.05*0.05, m_dist ))*opacity;
    }
    
    void main() {
        vec2 uv = v_texCoord;
    
        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;
    
        vec2 sz = vec2(textureSize(iChannel0,0).xy);
        float aspect = sz.x/sz.y;
        uv = (uv*2.-1.)*min(vec2(aspect,1./aspect),1.);
    
        const float period = 3.;
        float t = sqrt(fract( iTime*(1./period) ));
        float zt = t*(2.-t);
        float zoom = 0.5-zt*zt*(3.*zt-4.5);
    
        float time = iTime*0.4;
        float firefly_next = firefly_layer( uv*0.5, time ) + firefly_layer( uv*1.5*0.5, time + 1. ) + firefly_layer( uv*2.5*0.5, time + 2. );
    
        uv *= zoom;
    
        float firefly = firefly_layer( uv, time ) + firefly_layer( uv*1.5, time + 1. ) + firefly_layer( uv*2.5, time + 2. );
    
        firefly = mix( firefly, firefly_next, max(t*10.-9.,0.) );
    
        c = 1. - (1.-c)*(1.-firefly*vec3(0.776, 1., 0.18));
    
        frag_color = vec4(c, 1.);
    }
""",
    drawSize
)
