// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

public final class ProcessorConfiguration {
    public static ProcessorConfiguration create() {
        return new ProcessorConfiguration();
    }

    public void setUseOfflineMode(boolean value) {}

    public void setUseFutureFilter(boolean value) {}

    public void setUseFutureInterpolate(boolean value) {}
}
