/*
 * Each message names the decoder worker that sent it, which PlayerHandler matches to find, drop or
 * requeue that worker's messages. A draw request also carries an initial presentation time in
 * microseconds.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import com.fenriro.sdk.ve.processing.DecodedData
import com.fenriro.sdk.ve.processing.VideoDecoderWorker

/**
 * Messages from the decoder workers to the video player.
 */
internal sealed class PlayerMessage(val worker: VideoDecoderWorker, val data: DecodedData) {
    class SendDecodedData(worker: VideoDecoderWorker, data: DecodedData) : PlayerMessage(worker, data)

    class SendDrawFrame(
        worker: VideoDecoderWorker,
        data: DecodedData,
        val initialPresentationTimeUs: Long
    ) : PlayerMessage(worker, data)
}
