/*
 * Transition drawable that draws nothing: its params provider yields null, and its renderer's
 * render and release are empty, so the target framebuffer is never written. Each instance gets its
 * own random UUID, but all instances share one cache key.
 */
package com.fenriro.sdk.veui.data.transitions

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.nio.FloatBuffer
import java.util.UUID

class EmptyTransitionDrawable : VisualEffectDrawable {

    private val uuid: UUID = UUID.randomUUID()

    override fun getRenderParamsProvider(): RenderParamsProvider {
        return RenderParamsProvider { null }
    }

    override fun getType(): Int {
        return 8
    }

    override fun getUuid(): UUID {
        return uuid
    }

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return object : EffectRenderer {
            override fun render(
                inputTexture: Int,
                targetFrameBuffer: Int,
                params: FloatBuffer?,
                timeLocal: Float,
                timeGlobal: Float
            ) {
            }

            override fun release() {
            }
        }
    }

    /**
     * The key is the class's simple name, so it is the same for every instance even though getUuid
     * differs.
     */
    override fun getCacheKey(): String {
        return javaClass.simpleName
    }
}
