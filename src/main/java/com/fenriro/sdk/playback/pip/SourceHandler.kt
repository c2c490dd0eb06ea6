/*
 * Routes PictureInPictureSource calls to an AVPlayerPiPSource obtained through getThread().
 * Commands that change playback (init, input, prepare, play, stop, seek, volume, release) are
 * posted as messages and run later in handleMessage, in the order they were sent. Queries (type,
 * readiness, update, audio params) call the source at once on the caller's thread and throw if
 * getThread() returns null. release is the only call that waits: it posts MSG_RELEASE and then
 * blocks in join().
 */
package com.fenriro.sdk.playback.pip

import android.os.Message
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.pip.PictureInPictureDrawData
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import com.fenriro.sdk.core.threads.WeakHandler

private class SourceHandler(
    thread: AVPlayerPiPSource
) : WeakHandler<AVPlayerPiPSource>(thread), PictureInPictureSource {

    /**
     * Message codes that handleMessage switches on; each must be unique or two commands would run
     * the same branch.
     */
    companion object {
        private const val MSG_INIT = 0
        private const val MSG_INPUT = 1
        private const val MSG_PREPARE = 2
        private const val MSG_PLAY = 3
        private const val MSG_STOP = 4
        private const val MSG_SEEK = 5
        private const val MSG_RELEASE = 6
        private const val MSG_VOLUME = 7
    }

    override fun getType(): PiPParamsSourceType {
        return requireNotNull(getThread()).type
    }

    override fun init() {
        sendMessage(obtainMessage(MSG_INIT))
    }

    override fun input(files: List<PictureInPictureSourceParams>) {
        sendMessage(obtainMessage(MSG_INPUT, files))
    }

    override fun isReadyToPlay(): Boolean {
        return requireNotNull(getThread()).isReadyToPlay
    }

    override fun onUpdateFinished() {
        requireNotNull(getThread()).onUpdateFinished()
    }

    override fun play(audioDataSender: AudioDataSender?, timeBaseNs: Long) {
        // A Message holds one obj, so both arguments travel as a Pair that handleMessage casts
        // back in the same order.
        sendMessage(obtainMessage(MSG_PLAY, (audioDataSender to timeBaseNs)))
    }

    override fun prepareToPlay() {
        sendMessage(obtainMessage(MSG_PREPARE))
    }

    override fun release() {
        sendMessage(obtainMessage(MSG_RELEASE))
        // join runs after the release message is queued, so it returns only once the queued
        // commands and the release/shutdown sequence have run; if the source is already gone it
        // does nothing.
        getThread()?.join()
    }

    override fun seekTo(positionMs: Long) {
        sendMessage(obtainMessage(MSG_SEEK, positionMs))
    }

    override fun setVolume(volume: Float) {
        sendMessage(obtainMessage(MSG_VOLUME, volume))
    }

    override fun stop() {
        sendMessage(obtainMessage(MSG_STOP))
    }

    override fun update(timestamp: Long): PictureInPictureDrawData? {
        return requireNotNull(getThread()).update()
    }

    override fun getAudioEncodeParams(): AudioEncodeSourceParams.BufferAudio {
        return requireNotNull(getThread()).audioEncodeParams
    }

    override fun handleMessage(msg: Message) {
        // Messages that arrive after the source is gone are dropped silently.
        val thread = getThread() ?: return
        when (msg.what) {
            MSG_INIT -> thread.init()
            MSG_INPUT -> thread.input(msg.obj as List<PictureInPictureSourceParams>)
            MSG_PREPARE -> thread.prepareToPlay()
            MSG_PLAY -> {
                val data = msg.obj as Pair<AudioDataSender?, Long>
                thread.play(data.first, data.second)
            }

            MSG_STOP -> thread.stopPlayback()
            MSG_SEEK -> thread.seekTo(msg.obj as Long)
            // shutdown is passed as the completion callback, so it runs only when release reports
            // that it has finished.
            MSG_RELEASE -> thread.release { thread.shutdown() }
            MSG_VOLUME -> thread.setVolume(msg.obj as Float)
        }
    }
}
