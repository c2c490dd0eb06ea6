/*
 * Contract for a preview player that renders a video URI onto a SurfaceHolder and reports its
 * first frame.
 */
package com.fenriro.sdk.gallery.domain

import android.net.Uri
import android.view.SurfaceHolder

interface PreviewVideoPlayer {

    fun prepare(surfaceHolder: SurfaceHolder, uri: Uri, onFirstFrameReceived: () -> Unit)

    fun play()

    fun pause()

    fun release()


}
