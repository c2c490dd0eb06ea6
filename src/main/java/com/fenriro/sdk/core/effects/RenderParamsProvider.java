package com.fenriro.sdk.core.effects;

import androidx.annotation.Nullable;

import java.nio.FloatBuffer;

/**
 * Per-frame parameters handed to the renderer of a drawable (e.g. the corners of an object);
 * null when it has none.
 */
public interface RenderParamsProvider {
    @Nullable
    FloatBuffer getRenderParams();
}
