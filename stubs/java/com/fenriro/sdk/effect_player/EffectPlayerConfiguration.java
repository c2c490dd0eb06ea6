// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

public final class EffectPlayerConfiguration {
    final int width;
    final int height;
    int maxFaces = 1;

    private EffectPlayerConfiguration(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static EffectPlayerConfiguration create(int fxWidth, int fxHeight) {
        return new EffectPlayerConfiguration(fxWidth, fxHeight);
    }

    public void setMaxFaces(int maxFaces) {
        this.maxFaces = maxFaces;
    }
}
