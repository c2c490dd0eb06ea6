package com.fenriro.sdk.core.effects;

import android.util.Size;

/**
 * An effect drawn on the video frames by an {@link EffectRenderer}.
 */
public interface VisualEffectDrawable extends EffectDrawable {
    /**
     * Drawables with equal keys can share GL resources.
     */
    String getCacheKey();

    RenderParamsProvider getRenderParamsProvider();

    EffectRenderer createEffectRenderer(Size drawSize);
}
