/*
 * Builds a new ExoPlayerPiPSource on each call and leaves the given EglCore unused.
 */
package com.fenriro.sdk.ve.pip

import android.content.Context
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.pip.PictureInPictureProvider
import com.fenriro.sdk.core.pip.PictureInPictureSource

/**
 * The camera's picture-in-picture video plays through ExoPlayer.
 */
class ExoPlayerPictureInPictureProvider : PictureInPictureProvider() {
    override fun providePictureInPictureVideoSource(context: Context, eglCore: EglCore): PictureInPictureSource =
        ExoPlayerPiPSource(context)
}
