/*
 * Builds the slow zoom effect for slideshow slides by writing the zoom direction and duration into
 * a GLSL ES 3.0 fragment shader as literals. The shader rescales texture coordinates around the
 * centre as the iTime uniform grows. ZoomInOutDrawable maps its boolean to 1 or -1 and passes the
 * vertex and fragment sources to AdaptiveVisualEffectRenderer for the given draw size.
 */
package com.fenriro.sdk.effects.ve.slideshow.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

private val ZoomVertex = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 texCoordVarying;

    void main()
    {
        gl_Position = position;
        texCoordVarying = texCoord;
    }
"""

/**
 * Dividing centred UVs by a larger factor magnifies the image. With zoomPercent 10 and durationSec
 * 5, zoom in goes from a divisor of 1.0 to 1.1 (1.05 at iTime 2.5), and zoom out starts at 1.1 and
 * falls back to 1.0.
 */
private fun getFragmentShader(direction: Int, durationSec: Int, zoomPercent: Int = 10): String {
    return """#version 300 es
    precision highp float;

    uniform float iTime;
    uniform sampler2D iChannel0;

    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
    
        float timeMove = ${durationSec}.0;
        float directionMove = ${direction}.0;
        float zoomMax = ${zoomPercent}.0 / 100.0;
        float zoomStart = directionMove > 0.0 ? 1.0 : 1.0 + zoomMax;   
        float zoom = iTime / timeMove * zoomMax;
        vec2 uv = (texCoordVarying - 0.5) / (zoomStart + directionMove * zoom) + 0.5;
        frag_color = texture(iChannel0, uv);
    }
"""
}

/**
 * A slideshow slide's slow zoom, in when [zoomIn] is true and out otherwise, over [durationSec].
 */
class ZoomInOutDrawable(private val zoomIn: Boolean, private val durationSec: Int) : VisualEffectDrawable {
    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 1

    /**
     * The key covers both inputs that change the generated shader source.
     */
    override fun getCacheKey(): String = "zoom_${zoomIn}_$durationSec"

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        AdaptiveVisualEffectRenderer(ZoomVertex, getFragmentShader(if (zoomIn) 1 else -1, durationSec), drawSize)
}
