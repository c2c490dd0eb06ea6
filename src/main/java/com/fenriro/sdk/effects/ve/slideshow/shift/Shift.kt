/*
 * Builds the pan effect for slideshow slides by baking the direction and duration into a GLSL ES
 * 3.0 fragment shader as literals. Each frame, the shader slides the texture sideways as the iTime
 * uniform grows. ShiftDrawable picks the sign of the direction and hands both shader sources to
 * AdaptiveVisualEffectRenderer. The renderer is built with the draw size.
 */
package com.fenriro.sdk.effects.ve.slideshow.shift

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

/**
 * Pass-through vertex stage that forwards position and texture coordinate unchanged to the
 * fragment stage.
 */
private val ShiftVertex = """#version 300 es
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
 * The shader scales UVs by 1/(1+shiftMax) around the centre, which magnifies the image and leaves
 * a margin to pan into, then adds a horizontal offset. With shiftPercent 5 and durationSec 4,
 * direction 1 moves the offset from -0.025 at iTime 0 to 0 at iTime 4, and direction -1 moves it
 * from 0.025 to 0.
 */
private fun getShiftFragment(direction: Int, durationSec: Int, shiftPercent: Int = 5): String {
    return """#version 300 es
    precision highp float;

    uniform float iTime;
    uniform sampler2D iChannel0;

    in vec2 texCoordVarying;
    out vec4 frag_color;

    void main()
    {
    
        float timeShift = ${durationSec}.0;
        float directionMove = ${direction}.0;
        float shiftMax = ${shiftPercent}.0 / 100.0;
        float pos = iTime / timeShift * shiftMax;
        float x = directionMove > 0.0 ? pos - shiftMax : shiftMax - pos;
        vec2 shift = vec2(x / 2.0, 0.0);
        vec2 uv = (texCoordVarying - 0.5) / (1.0 + shiftMax) + 0.5;
        frag_color = texture(iChannel0, uv + shift);
    }
"""
}

/**
 * A slideshow slide's slow pan over [durationSec], one way when [direction] is true and the other way otherwise.
 */
class ShiftDrawable(private val direction: Boolean, private val durationSec: Int) : VisualEffectDrawable {
    private val uuid: UUID = UUID.randomUUID()

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 1

    /**
     * The fragment source depends on both direction and duration, so both are part of the key.
     */
    override fun getCacheKey(): String = "shift_${direction}_$durationSec"

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        AdaptiveVisualEffectRenderer(ShiftVertex, getShiftFragment(if (direction) 1 else -1, durationSec), drawSize)
}
