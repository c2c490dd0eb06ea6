// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

import com.fenriro.sdk.types.Size;

import java.util.concurrent.CopyOnWriteArrayList;

/** Loads an effect by its path and reports it activated at once. */
public final class EffectManager {
    private final CopyOnWriteArrayList<EffectActivatedListener> mListeners = new CopyOnWriteArrayList<>();
    private Effect mCurrent;
    private Size mEffectSize;

    EffectManager(int width, int height) {
        mEffectSize = new Size(width, height);
    }

    public Effect load(String url) {
        mCurrent = new Effect(url);
        for (EffectActivatedListener listener : mListeners) {
            listener.onEffectActivated(url);
        }
        return mCurrent;
    }

    public Effect loadAsync(String url) {
        return load(url);
    }

    public void unload() {
        mCurrent = null;
    }

    public Effect current() {
        return mCurrent;
    }

    public void addEffectActivatedListener(EffectActivatedListener listener) {
        mListeners.add(listener);
    }

    public void removeEffectActivatedListener(EffectActivatedListener listener) {
        mListeners.remove(listener);
    }

    public void setEffectVolume(float volume) {}

    public Size effectSize() {
        return mEffectSize;
    }

    public void setEffectSize(int width, int height) {
        mEffectSize = new Size(width, height);
    }
}
