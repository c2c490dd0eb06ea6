package com.fenriro.sdk.ve.media

import android.graphics.Bitmap
import android.net.Uri
import android.opengl.GLES20
import android.util.Size
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import com.fenriro.sdk.effects.ve.`object`.GifDecoder
import java.io.File
import java.nio.ByteBuffer

/**
 * Decodes a GIF file for drawing with Glide's GIF decoder. Decoded frames are kept in the frames
 * cache by file and frame until the decoder is released, since the file may later be replaced by
 * its high resolution version at the same uri.
 */
internal class DefaultGifDecoder(
    private val uri: Uri,
    private val framesCache: GifFramesCache
) : GifDecoder {

    private val decoder = StandardGifDecoder(GifBitmapProvider(BitmapPoolAdapter())).apply {
        require(read(File(requireNotNull(uri.path)).readBytes()) == StandardGifDecoder.STATUS_OK) { "Can not decode $uri" }
    }

    override fun frameToTexture(frameIndex: Int) {
        val key = GifFramesCache.CacheKey(uri, frameIndex)
        val pixels = framesCache.get(key) ?: decodeFrame(frameIndex).also { framesCache.set(key, it) }
        pixels.rewind()
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, decoder.width, decoder.height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels
        )
    }

    /**
     * A frame is drawn over the ones before it, so decoding goes forward from the current frame,
     * or from the first one for an earlier frame.
     */
    private fun decodeFrame(frameIndex: Int): ByteBuffer {
        if (frameIndex <= decoder.currentFrameIndex) {
            decoder.resetFrameIndex()
        }
        var frame: Bitmap
        do {
            decoder.advance()
            frame = requireNotNull(decoder.nextFrame) { "Can not decode frame $frameIndex of $uri" }
        } while (decoder.currentFrameIndex < frameIndex)
        return ByteBuffer.allocateDirect(frame.byteCount).also { frame.copyPixelsToBuffer(it) }
    }

    override fun getSize() = Size(decoder.width, decoder.height)

    override fun getFrameDurationsMs() = List(decoder.frameCount) { decoder.getDelay(it).toLong() }

    override fun release() {
        decoder.clear()
        framesCache.evict(uri)
    }
}
