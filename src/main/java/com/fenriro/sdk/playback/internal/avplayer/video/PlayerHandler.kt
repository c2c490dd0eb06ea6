package com.fenriro.sdk.playback.internal.avplayer.video

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenriro.sdk.ve.processing.VideoDecoderWorker
import java.lang.ref.WeakReference

/**
 * Runs [PlayerMessage]s on the player's thread. Messages the player is not ready for are kept
 * aside per worker until flushed; queued ones can be taken back.
 */
internal class PlayerHandler(private val player: WeakReference<AVPlayerVideo>) : Handler(requireNotNull(Looper.myLooper())) {

    private val pending = mutableListOf<PlayerMessage>()
    private val notProcessed = mutableListOf<PlayerMessage>()

    /**
     * At uptimeMs (milliseconds of uptime), or at once.
     */
    fun sendPlayerMessage(msg: PlayerMessage, uptimeMs: Long? = null) {
        synchronized(pending) { pending.add(msg) }
        val message = obtainMessage(MSG_PLAYER, msg)
        if (uptimeMs == null) sendMessage(message) else sendMessageAtTime(message, uptimeMs)
    }

    override fun handleMessage(msg: Message) {
        val playerMessage = msg.obj as? PlayerMessage ?: return
        synchronized(pending) { pending.remove(playerMessage) }
        player.get()?.let { process(it, playerMessage) }
    }

    fun process(player: AVPlayerVideo, msg: PlayerMessage) {
        if (player.shouldProcessMessage(msg)) {
            player.handlePlayerMessage(msg)
        } else {
            notProcessed.add(msg)
        }
    }

    fun hasPendingMessages(worker: VideoDecoderWorker): Boolean =
        synchronized(pending) { pending.any { it.worker == worker } }

    fun clearPendingMessages(worker: VideoDecoderWorker): List<PlayerMessage> {
        val removed = synchronized(pending) { pending.filter { it.worker == worker }.also { pending.removeAll(it) } }
        removed.forEach { removeMessages(MSG_PLAYER, it) }
        return removed
    }

    fun clearNotProcessedMessages(worker: VideoDecoderWorker): List<PlayerMessage> =
        notProcessed.filter { it.worker == worker }.also { notProcessed.removeAll(it) }

    /**
     * Queues the worker's kept-aside messages again, in their order.
     */
    fun flushNotProcessedMessages(worker: VideoDecoderWorker) {
        clearNotProcessedMessages(worker).forEach { sendPlayerMessage(it) }
    }

    private companion object {
        const val MSG_PLAYER = 1
    }
}
