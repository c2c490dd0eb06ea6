package com.fenriro.sdk.core.pip

import android.net.Uri

/**
 * The video shown as picture-in-picture and the volume it plays at.
 */
class PictureInPictureSourceParams(
    val uri: Uri,
    var playbackVolume: Float = 1.0f
) {
    companion object {
        @JvmField
        val EMPTY = PictureInPictureSourceParams(Uri.EMPTY)
    }
}
