/*
 * Models the decoder's callback as a closed set of cases: Texture and Buffer carry a frame with
 * its parameters and time, SeekPerformed, Error and Finish report events, and Finish is a single
 * shared object.
 */
package com.fenriro.sdk.ve.processing

import android.graphics.SurfaceTexture
import com.fenriro.sdk.ve.media.DecodeParams
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import java.nio.ByteBuffer

/**
 * What a [VideoDecoderWorker] hands to its callback: a frame in a texture or in a buffer, or an
 * event of the decoding.
 */
internal sealed class DecodedData {

    class Texture(
        val texture: Int,
        val surfaceTexture: SurfaceTexture,
        val surfaceLock: DecoderOutputSurface.SurfaceOutputLock,
        val presentationTimeUs: Long,
        val decodeParams: DecodeParams,
    ) : DecodedData() {
        /**
         * These getters return the constructor values under a second set of names, so either name
         * reads the same data.
         */
        val texName: Int get() = texture
        val lock: DecoderOutputSurface.SurfaceOutputLock get() = surfaceLock
        val params: DecodeParams get() = decodeParams
    }

    class Buffer(
        val decodeParams: DecodeParams,
        val dataIndex: Int,
        val byteBuffer: ByteBuffer,
        val timestampUs: Long,
        val flags: Int,
    ) : DecodedData() {
        /**
         * These getters likewise return the constructor values under other names.
         */
        val data: ByteBuffer get() = byteBuffer
        val params: DecodeParams get() = decodeParams
        val presentationTimeUs: Long get() = timestampUs
    }

    class SeekPerformed(val seekPositionUs: Long) : DecodedData()

    class Error(val error: Throwable) : DecodedData()

    object Finish : DecodedData()
}
