// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.effect_player;

import android.graphics.Bitmap;

import com.fenriro.sdk.scene.RenderBackendType;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.nio.ByteBuffer;

/**
 * Renders nothing: a drawn frame is the input frame unchanged, reported by its frame number.
 */
public final class EffectPlayer {
    private final EffectManager mEffectManager;
    private final InputManager mInputManager = new InputManager();
    private EffectPlayerPlaybackState mState = EffectPlayerPlaybackState.STOPPED;
    private FrameProcessor mFrameProcessor;
    private FrameData mLastFrame;

    private EffectPlayer(EffectPlayerConfiguration config) {
        mEffectManager = new EffectManager(config.width, config.height);
    }

    public static void setRenderBackend(RenderBackendType type) {}

    public static EffectPlayer create(EffectPlayerConfiguration config) {
        return new EffectPlayer(config);
    }

    public EffectManager effectManager() {
        return mEffectManager;
    }

    public InputManager inputManager() {
        return mInputManager;
    }

    public void surfaceCreated(int width, int height) {}

    public void surfaceChanged(int width, int height) {}

    public void surfaceDestroyed() {}

    public void playbackPlay() {
        mState = EffectPlayerPlaybackState.ACTIVE;
    }

    public void playbackPause() {
        mState = EffectPlayerPlaybackState.PAUSED;
    }

    public void playbackStop() {
        mState = EffectPlayerPlaybackState.STOPPED;
    }

    public EffectPlayerPlaybackState getPlaybackState() {
        return mState;
    }

    public void setFrameProcessor(FrameProcessor processor) {
        mFrameProcessor = processor;
    }

    /** Draws the frame unchanged; returns its frame number, or -1 when there is no frame. */
    public long drawWithExternalFrameData(FrameData frameData) {
        if (frameData == null) {
            return -1;
        }
        mLastFrame = frameData;
        return frameData.getFrameNumber();
    }

    /** Draws the oldest frame of the frame processor; -1 when none is queued. */
    public long draw() {
        return mFrameProcessor == null ? -1 : drawWithExternalFrameData(mFrameProcessor.pop().getFrameData());
    }

    /** Draws the last frame into the current framebuffer; there is no GPU picture here. */
    public void captureBlit(int width, int height) {}

    public ByteBuffer readPixels(int width, int height) {
        return null;
    }

    public void setExternalCameraTexture(int textureId, int width, int height) {}

    public void setUseExtCamTex(boolean use) {}

    public void setRenderConsistencyMode(ConsistencyMode mode) {}

    /** A photo processed unchanged: its RGBA pixels (bitmap photos only; null for others). */
    public ByteBuffer processImage(FullImageData image) {
        final Bitmap bitmap = image.getBitmap();
        if (bitmap == null) {
            return null;
        }
        final ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(pixels);
        pixels.rewind();
        return pixels;
    }

    /** The last drawn frame, unchanged. */
    public FrameData lastFrame() {
        return mLastFrame;
    }

    public void _djinni_private_destroy() {
        mState = EffectPlayerPlaybackState.STOPPED;
    }
}
