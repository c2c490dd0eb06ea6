package com.fenriro.sdk.effects.ve.equalizer

import com.fenriro.sdk.core.effects.EqualizerEffect

/**
 * A voice effect given as an FFmpeg audio filter graph, applied to the track by the equalizer.
 */
abstract class BaseEqualizerEffect(private val filterGraph: String) : EqualizerEffect {

    override fun getFilterGraph(): String = filterGraph
}
