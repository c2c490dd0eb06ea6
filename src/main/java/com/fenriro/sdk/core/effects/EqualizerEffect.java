package com.fenriro.sdk.core.effects;

/**
 * A sound effect of the music, as an audio filter graph description.
 */
public interface EqualizerEffect {
    String getFilterGraph();
}
