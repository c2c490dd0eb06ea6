package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.ve.media.DecodeParams
import java.nio.ByteBuffer

/**
 * Interface definition for a callback to be invoked when a frame is received.
 */
interface PlayerVideoFrameListener {
    /**
     * Frame container
     */
    sealed class Frame(val params: DecodeParams) {
        /**
         * Carries texture ids together with the raw frame data; Rgb carries a single texture id.
         * Receivers must also handle a null frame.
         */
        class Yuv(val textures: IntArray, val data: ByteBuffer, params: DecodeParams): Frame(params)
        class Rgb(val tex: Int, params: DecodeParams): Frame(params)
    }

    /**
     * Called when a frame is about to receive
     */
    fun onBeginVideoFrameReceive()

    /**
     * Called when a frame is received
     */
    fun onVideoFrameReceived(frame: Frame?)
}
