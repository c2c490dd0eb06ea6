/*
 * Draws a caption bitmap through BitmapRenderer at the requested draw size and reports type 10,
 * with bitmap.toString() as the cache key.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import java.util.UUID

class CaptionsObjectDrawable(customUuid: UUID, private val bitmap: Bitmap, params: RenderParamsProvider) :
    BaseObjectDrawable<CaptionsObjectDrawable>(customUuid, params) {
    override fun getCacheKey(): String {
        return bitmap.toString()
    }

    override fun getType(): Int {
        return 10
    }

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return BitmapRenderer(bitmap, drawSize)
    }

    override fun createCopy(): CaptionsObjectDrawable {
        // A copy keeps the uuid and bitmap, gets its own copy of RectParams, and otherwise shares
        // the same params provider.
        return if (params is RectParams) {
            CaptionsObjectDrawable(customUuid, bitmap, params.createCopy())
        } else {
            CaptionsObjectDrawable(customUuid, bitmap, params)
        }
    }
}
