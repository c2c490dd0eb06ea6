/*
 * Wraps a LUT image as a VisualEffectDrawable. At construction the bitmap is packed into a
 * 3-channel buffer and its dimensions give the LUT side. Each createEffectRenderer call then
 * builds a new LUTRenderer from that same buffer. The cache key is the supplied path key, and the
 * uuid is random per instance.
 */
package com.fenriro.sdk.effects.ve.lut

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.lut.LutUtils
import java.nio.ByteBuffer
import java.util.UUID

class LUTDrawable(
    private val pathKey: String,
    private val videoSize: Size,
    bitmap: Bitmap,
) : VisualEffectDrawable {
    private val buffer: ByteBuffer = LutUtils.packBitmapTo3ChBuffer(bitmap)
    private val lutImageWidth = bitmap.width
    private val lutImageHeight = bitmap.height
    private val lutSide = LutUtils.getLutSide(lutImageWidth, lutImageHeight)
    private val uuid = UUID.randomUUID()

    init {
        // A side of 0 means LutUtils could not derive a cube size from the bitmap's width and
        // height, so construction fails.
        if (lutSide == 0) {
            throw RuntimeException(" Wrong LUT Side ")
        }
    }

    override fun getCacheKey(): String {
        return pathKey
    }

    override fun getType(): Int {
        return 0
    }

    override fun getUuid(): UUID {
        return uuid
    }

    /**
     * LUTs take no per-frame render parameters, so the provider yields null.
     */
    override fun getRenderParamsProvider() = RenderParamsProvider { null }

    /**
     * drawSize is ignored; the renderer is sized by the videoSize given to the drawable.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        LUTRenderer(buffer, lutImageWidth, lutImageHeight, lutSide, videoSize)
}
