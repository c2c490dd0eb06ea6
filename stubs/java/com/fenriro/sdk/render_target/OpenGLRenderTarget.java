// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.render_target;

import android.opengl.EGLContext;
import android.util.Size;

import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.types.FrameData;

/** The frame an effect player drew last, unchanged, with its time. */
public final class OpenGLRenderTarget implements IRenderTarget {
    private final EffectPlayer mEffectPlayer;
    private long mFrameTimeNanos;

    public OpenGLRenderTarget(EffectPlayer effectPlayer, Size size, EGLContext sharedContext) {
        mEffectPlayer = effectPlayer;
    }

    @Override
    public void activate() {}

    @Override
    public void resize() {}

    @Override
    public void setFrameTimeNanos(long frameTimeNanos) {
        mFrameTimeNanos = frameTimeNanos;
    }

    @Override
    public long getFrameTimeNanos() {
        return mFrameTimeNanos;
    }

    public FrameData getFrame() {
        return mEffectPlayer.lastFrame();
    }

    @Override
    public void destroy() {}
}
