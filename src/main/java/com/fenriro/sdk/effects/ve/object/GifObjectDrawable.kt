/*
 * Object drawable for a GIF at a Uri. Each createEffectRenderer call asks the GifDecoderProvider
 * for a new decoder for the uri and hands it to GifRenderer. The cache key is the uri string and
 * the type is 2.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import java.util.UUID

class GifObjectDrawable(
    customUuid: UUID,
    private val gifDecoderProvider: GifDecoderProvider,
    private val uri: Uri,
    params: RenderParamsProvider
) : BaseObjectDrawable<GifObjectDrawable>(customUuid, params) {

    override fun getCacheKey() = uri.toString()

    override fun getType() = 2
    @Throws(IllegalArgumentException::class)
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return GifRenderer(gifDecoderProvider.provide(uri), drawSize)
    }

    override fun createCopy(): GifObjectDrawable {
        // Copies share the decoder provider and uri; only RectParams are copied, and any other
        // params are shared.
        return if (params is RectParams) {
            GifObjectDrawable(customUuid, gifDecoderProvider, uri, params.createCopy())
        } else {
            GifObjectDrawable(customUuid, gifDecoderProvider, uri, params)
        }
    }
}
