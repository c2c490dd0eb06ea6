/*
 * Gives the preview screen video playback controls and a way to close the preview, passing each
 * call unchanged to the injected player or handler. The view model holds no state of its own.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.view.SurfaceHolder
import com.fenriro.sdk.gallery.domain.PreviewVideoPlayer
import androidx.lifecycle.ViewModel

internal class PreviewViewModel(
    private val videoPlayer: PreviewVideoPlayer,
    private val previewHandler: PreviewHandler,
) : ViewModel() {

    fun playVideo() = videoPlayer.play()
    fun pauseVideo() = videoPlayer.pause()
    fun releaseVideo() = videoPlayer.release()

    /**
     * The surface holder, Uri and first-frame callback go straight to the player, which decides
     * when the callback fires.
     */
    fun prepareVideo(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit,
    ) = videoPlayer.prepare(surfaceHolder, uri, onFirstFrameReceived)

    fun finishPreview() = previewHandler.finishPreview()
}
