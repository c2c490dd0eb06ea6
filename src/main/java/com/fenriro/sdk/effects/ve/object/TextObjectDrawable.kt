/*
 * Draws a text bitmap through BitmapRenderer and reports type 7, with bitmap.toString() as the
 * cache key.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import java.util.UUID

class TextObjectDrawable(
    customUuid: UUID,
    private val bitmap: Bitmap,
    params: RenderParamsProvider
) : BaseObjectDrawable<TextObjectDrawable>(customUuid, params) {

    override fun getCacheKey() = bitmap.toString()

    override fun getType() = 7

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return BitmapRenderer(bitmap, drawSize)
    }

    override fun createCopy(): TextObjectDrawable {
        // A copy reuses the uuid and bitmap, gets its own copy of RectParams, and shares any other
        // params provider.
        return if (params is RectParams) {
            TextObjectDrawable(customUuid, bitmap, params.createCopy())
        } else {
            TextObjectDrawable(customUuid, bitmap, params)
        }
    }
}
