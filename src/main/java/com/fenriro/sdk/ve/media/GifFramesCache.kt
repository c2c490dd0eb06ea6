package com.fenriro.sdk.ve.media

import android.net.Uri
import com.fenriro.sdk.core.CacheRegistry
import java.nio.ByteBuffer

/**
 * Decoded GIF frames by source and frame.
 */
interface GifFramesCache : CacheRegistry.Element<GifFramesCache.CacheKey, ByteBuffer> {

    data class CacheKey(val uri: Uri, val frameIndex: Int)

    fun evict(uri: Uri)
}
