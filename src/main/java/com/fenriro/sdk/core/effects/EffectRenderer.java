package com.fenriro.sdk.core.effects;

import androidx.annotation.Nullable;

import java.nio.FloatBuffer;

/**
 * Draws an effect: reads {@code inputTexture}, writes into {@code targetFrameBuffer}.
 */
public interface EffectRenderer {
    void render(int inputTexture, int targetFrameBuffer, @Nullable FloatBuffer params, float timeLocal, float timeGlobal);

    void release();
}
