/*
 * Picks a video decoder by the kind of output requested: surface output goes to
 * AndroidMovieDecoder's factory method, and buffer output to a new FFmpegVideoDecoder given the
 * buffer config's callback.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.ve.media.AndroidMovieDecoder
import com.fenriro.sdk.ve.media.DecoderOutputBuffer
import com.fenriro.sdk.ve.media.DecoderOutputConfig
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.FFmpegVideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory

internal object PlayerVideoDecoderFactory : VideoDecoderFactory {
    override fun getVideoDecoder(
        context: Context,
        sourceUri: Uri,
        output: DecoderOutputConfig,
        formatListener: VideoDecoder.FormatListener,
    ): VideoDecoder {
        // As an expression with no else branch, this when must cover every DecoderOutputConfig
        // subtype, so a new subtype needs a branch here.
        return when (output) {
            is DecoderOutputSurface -> AndroidMovieDecoder.getVideoDecoder(
                context,
                sourceUri,
                output,
                formatListener
            )
            is DecoderOutputBuffer -> FFmpegVideoDecoder(
                context,
                sourceUri,
                1,
                output.callback,
                formatListener
            )
        }
    }
}
