package com.fenriro.sdk.core.effects;

/**
 * A timeline part played at {@link #getSpeed()} times the normal speed.
 */
public interface SpeedEffectDrawable extends EffectDrawable {
    float getSpeed();
}
