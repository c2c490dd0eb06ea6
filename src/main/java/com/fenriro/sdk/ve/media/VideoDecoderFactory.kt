package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri

/**
 * Picks the video decoder for an output: surfaces decode with MediaCodec, buffers with ffmpeg.
 */
internal interface VideoDecoderFactory {
    fun getVideoDecoder(
        context: Context,
        videoSource: Uri,
        decoderOutput: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener,
    ): VideoDecoder
}
