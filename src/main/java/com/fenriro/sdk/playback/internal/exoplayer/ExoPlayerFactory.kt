/*
 * Creates a fresh video player wrapper each time the playback layer asks for one.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context

import com.fenriro.sdk.playback.internal.PlayerWrapperFactory
import com.fenriro.sdk.ve.ext.DurationHelper

/**
 * Factory for preparing [VideoExoPlayerWrapper] instances.
 */
internal class ExoPlayerFactory(
    private val context: Context,
    private val provideDurationHelper: () -> DurationHelper
) : PlayerWrapperFactory {
    /**
     * Calls the supplier per request, so each wrapper gets its own DurationHelper.
     */
    override fun providePlayerWrapper(): VideoExoPlayerWrapper =
        VideoExoPlayerWrapper(context, provideDurationHelper())
}
