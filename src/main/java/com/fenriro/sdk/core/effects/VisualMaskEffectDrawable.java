package com.fenriro.sdk.core.effects;

import android.net.Uri;

/**
 * A visual effect made by an AR mask (effect folder at {@link #getEffectUri()}).
 */
public interface VisualMaskEffectDrawable extends VisualEffectDrawable {
    Uri getEffectUri();
}
