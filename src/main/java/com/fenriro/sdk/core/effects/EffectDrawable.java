package com.fenriro.sdk.core.effects;

import java.util.UUID;

/**
 * An effect placed on the timeline; {@link #getType()} tells its kind (visual, speed, mask, text...).
 */
public interface EffectDrawable {
    UUID getUuid();

    int getType();
}
