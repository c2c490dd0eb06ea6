package com.fenriro.sdk.input;

import com.fenriro.sdk.effect_player.FrameProcessor;

/**
 * A source of frames for the Player: attached while in use, it feeds its frame processor.
 */
public interface IInput {
    void attach();

    void detach();

    FrameProcessor frameProcessor();

    long getFrameTimeNanos();
}
