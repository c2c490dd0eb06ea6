package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder

import unnamed.fy4
import unnamed.jj2
import unnamed.z56

class ExoPreviewVideoPlayer(
    context: Context
) : PreviewVideoPlayer {

    private val exoPlayer = jj2.b(context).i()

    override fun prepare(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit
    ) {
        with(exoPlayer) {
            // The caller's callback is hooked to the first-frame event before preparing.
            w(object : z56.d {
                override fun onRenderedFirstFrame() {
                    onFirstFrameReceived.invoke()
                }
            })
            i(surfaceHolder)
            prepare()
            q(fy4.c().g(uri).a())
        }
    }

    override fun play() {
        with(exoPlayer) {
            // Rewinding first makes each play restart from the beginning rather than resume after
            // pause.
            seekTo(0)
            D(2)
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
