package com.fenriro.sdk.effects.ve.mask

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import java.util.UUID

/**
 * An AR mask (type 4) over a part of the video, keyed by its effect folder. The mask itself is
 * drawn by the AR effect player's mask renderer; where there is none, the frame passes unchanged.
 */
class MaskDrawable(private val effectUri: Uri) : VisualMaskEffectDrawable {

    private val uuid: UUID = UUID.randomUUID()

    override fun getEffectUri(): Uri = effectUri

    override fun getUuid(): UUID = uuid

    override fun getType(): Int = 4

    override fun getCacheKey(): String = effectUri.toString()

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        AdaptiveVisualEffectRenderer(VERTEX_SHADER, PASS_FRAGMENT_SHADER, drawSize)

    private companion object {
        private const val VERTEX_SHADER = """#version 300 es
    in vec4 position;
    in vec2 texCoord;
    out vec2 v_texCoord;

    void main()
    {
        gl_Position = position;
        v_texCoord = texCoord;
    }
"""

        private const val PASS_FRAGMENT_SHADER = """#version 300 es
    precision mediump float;

    in vec2 v_texCoord;
    uniform sampler2D iChannel0;
    uniform float iTime;

    out vec4 frag_color;

    void main()
    {
        frag_color = texture(iChannel0, v_texCoord);
    }
"""
    }
}
