/*
 * Plays one audio track at a time through ExoPlayer behind the AudioPlayer interface. Every player
 * call goes through doInPlayerScope and is queued onto a main-thread coroutine scope, so callers
 * on any thread only schedule work. The first prepareTrack call builds the player. A background
 * loop, started by setPositionUpdateListener or playRangeInLoop, polls the position, wraps it back
 * into the loop range and reports changes to the listener. release removes the listener, cancels
 * the loop, frees the player and cancels the scope, and the next call creates a new scope.
 */
package com.fenriro.sdk.veui.data

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.ext.SdkLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

internal class ExoAudioPlayer(private val context: Context) : AudioPlayer {

    companion object {
        private const val TAG = "ExoAudioPlayer"

        /**
         * Drawing position updates in 30fps
         */
        private const val POSITION_UPDATE_DELAY_MS = 33L
    }

    /**
     * Null until the first prepareTrack builds it, and null again after release, so each queued
     * block checks it before use.
     */
    private var player: ExoPlayer? = null
    /**
     * Last position sent to the listener, so a player paused at 2000 ms does not send the same
     * value again on every poll.
     */
    private var lastPlaybackPosition: Long = 0
    /**
     * Set to null by release; doInPlayerScope then creates a fresh MainScope on its next use.
     */
    private var playerScope: CoroutineScope? = MainScope()
    private var positionUpdateJob: Job? = null
    private var positionUpdateListener: ((Long) -> Unit)? = null
    /**
     * Null means plain playback with no forced wrap back to the start.
     */
    private var playbackRange: LongRange? = null

    /**
     * Synchronized on the same instance as the block in release, so a launch cannot run on a scope
     * while release is cancelling it.
     */
    @Synchronized
    private fun doInPlayerScope(block: () -> Unit) {
        if (playerScope == null) {
            playerScope = MainScope()
        }
        playerScope?.launch { block() }
    }

    /**
     * Created lazily without locking; it is only read inside prepareTrack's queued block, which
     * runs on the main thread.
     */
    private val mediaSourceFactory by lazy(LazyThreadSafetyMode.NONE) {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val extractorFactory = DefaultExtractorsFactory()
        // Lets seeking work in constant-bitrate files that carry no seek index.
        extractorFactory.setConstantBitrateSeekingEnabled(true)
        ProgressiveMediaSource.Factory(dataSourceFactory, extractorFactory)
    }

    /**
     * False when no player exists yet or when the player is idle.
     */
    override fun hasTrack() = player.let { it != null && it.playbackState != Player.STATE_IDLE }

    override fun play(repeat: Boolean, fromMs: Long) {

        SdkLogger.debug(TAG, "play")

        doInPlayerScope {
            player?.apply {
                repeatMode = if (repeat) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
                seekTo(fromMs)
                play()
            }
        }
    }

    override fun playRangeInLoop(fromMs: Long, toMs: Long) {
        SdkLogger.debug(TAG, "play")

        // A non-positive end keeps any earlier range; fromMs 1000 and toMs 5000 store 1000..5000,
        // and the update job then seeks back to 1000 once playback reaches 5000.
        if (toMs > 0L) {
            playbackRange = fromMs..toMs
        }

        doInPlayerScope {
            player?.apply {
                repeatMode = Player.REPEAT_MODE_ALL
                seekTo(fromMs)
                play()
            }
        }

        // The polling loop is what applies the range, so one is started here if none is running.
        if (positionUpdateJob?.isActive != true) {
            startUpdateJob()
        }
    }

    override fun isPlaying(): Boolean = player?.isPlaying == true

    override fun pause() {
        SdkLogger.debug(TAG, "pause")
        doInPlayerScope {
            player?.pause()
        }
    }

    override fun repeat(flag: Boolean) {
        doInPlayerScope {
            player?.repeatMode = if (flag) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        }
    }

    override fun seekTo(positionMs: Long) {
        doInPlayerScope {
            player?.seekTo(positionMs)
        }
    }

    override fun release() {
        SdkLogger.debug(TAG, "release")
        doInPlayerScope {
            removePositionUpdateListener()
            // The job runs on Dispatchers.Default, outside playerScope, so it has to be cancelled
            // by itself.
            positionUpdateJob?.cancel()
            positionUpdateJob = null
            player?.release()
            player = null
            // Cancelling the scope that runs this block is its final step; any later call builds a
            // new scope.
            synchronized(this) {
                playerScope?.cancel()
                playerScope = null
            }
        }
    }

    override fun removePositionUpdateListener() {
        positionUpdateListener = null
    }

    private fun startUpdateJob() {

        positionUpdateJob =
            CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.LAZY) {
                // Each pass only queues a check on the main thread and then waits, so the player
                // is read only on the main thread.
                while (isActive) {

                    doInPlayerScope {
                        player?.let {

                            playbackRange.let { range ->
                                if (range != null) {
                                    // Using >= also catches a position that has moved past the end
                                    // between two polls.
                                    if (it.currentPosition >= range.last) {
                                        it.seekTo(range.first)
                                    }
                                }
                            }

                            if (lastPlaybackPosition != it.currentPosition) {
                                lastPlaybackPosition = it.currentPosition
                                // This launch is a child of the update job, so cancelling the job
                                // also drops callbacks that have not run yet.
                                positionUpdateListener?.let { listener ->
                                    launch(Dispatchers.Main) { listener.invoke(it.currentPosition) }
                                }
                            }
                        }
                    }

                    delay(POSITION_UPDATE_DELAY_MS)
                }
            }.also {
                it.start()
            }
    }

    override fun reset(stop: Boolean) {

        SdkLogger.debug(TAG, "reset(stop=$stop)")

        doInPlayerScope {

            player?.apply {
                if (stop) {
                    this.stop()
                } else {
                    this.pause()
                }
                this.clearMediaItems()
            }
        }

        // Cleared at once on the calling thread, before the queued stop or pause runs.
        playbackRange = null
    }

    override fun setPositionUpdateListener(listener: (Long) -> Unit) {
        positionUpdateListener = listener
        // Cancelling the old job first leaves only one polling loop running.
        positionUpdateJob?.cancel()
        startUpdateJob()
    }

    override fun prepareTrack(uri: Uri) {

        SdkLogger.debug(TAG, "prepareTrack - ${uri.path}")

        doInPlayerScope {

            val inputMediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(uri))

            player?.apply {

                // Passing true moves playback to the start of the new source.
                this.setMediaSource(inputMediaSource, true)
                this.seekTo(0)
                this.prepare()
            } ?: run {

                val player = ExoPlayer.Builder(context).build()
                player.prepare()
                player.setMediaSource(inputMediaSource, true)
                this.player = player
            }
        }
    }

    override fun setSpeed(speed: Float) {
        doInPlayerScope {
            player?.setPlaybackParameters(PlaybackParameters(speed))
        }
    }

    override fun setVolume(trackVolume: Float) {
        doInPlayerScope {
            player?.setVolume(trackVolume)
        }
    }
}
