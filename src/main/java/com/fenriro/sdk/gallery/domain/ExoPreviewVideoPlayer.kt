/*
 * Wraps one ExoPlayer to show a looping gallery video preview on a surface. prepare binds the
 * surface and URI and reports the first rendered frame, play restarts and loops it, and release
 * stops and frees the player, so release must come last.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player

class ExoPreviewVideoPlayer(
    context: Context
) : PreviewVideoPlayer {

    private val exoPlayer = ExoPlayer.Builder(context).build()

    override fun prepare(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit
    ) {
        with(exoPlayer) {
            addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    onFirstFrameReceived.invoke()
                }
            })
            setVideoSurfaceHolder(surfaceHolder)
            prepare()
            setMediaItem(MediaItem.Builder().setUri(uri).build())
        }
    }

    override fun play() {
        with(exoPlayer) {
            // Each play restarts from the beginning rather than resuming where pause left off.
            seekTo(0)
            // Loops the single media item endlessly.
            repeatMode = Player.REPEAT_MODE_ALL
            play()
        }
    }

    override fun pause() {
        exoPlayer.pause()
    }

    override fun release() {
        with(exoPlayer) {
            stop()
            release()
        }
    }
}
