/*
 * Drives effect rendering: it owns an EffectPlayer and a dedicated render thread, and turns frames
 * from one attached input into images presented on a list of outputs. The constructor creates the
 * effect player, starts the render thread and then, while waiting on it, creates an OpenGL render
 * target on that thread. In LOOP mode a Choreographer-driven Drawer sends draw() to the render
 * thread at most once per frame interval. In MANUAL mode render() runs draw() and waits for it.
 * Input and outputs are guarded by the Player monitor, play, pause, setRenderMode and close run on
 * the render thread while the caller waits, and close() must be called before the object is
 * finalized.
 */
package com.fenriro.sdk.player;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.util.Size;
import android.view.Choreographer;

import com.fenriro.sdk.Recycler;
import com.fenriro.sdk.effect_player.Effect;
import com.fenriro.sdk.effect_player.EffectActivatedListener;
import com.fenriro.sdk.effect_player.EffectPlayer;
import com.fenriro.sdk.effect_player.EffectPlayerConfiguration;
import com.fenriro.sdk.effect_player.EffectPlayerPlaybackState;
import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.JsCallback;
import com.fenriro.sdk.input.IInput;
import com.fenriro.sdk.internal.utils.Logger;
import com.fenriro.sdk.manager.FenriroSdkTouchListener;
import com.fenriro.sdk.output.IOutput;
import com.fenriro.sdk.player.render_thread.RenderThread;
import com.fenriro.sdk.render_target.IRenderTarget;
import com.fenriro.sdk.render_target.OpenGLRenderTarget;
import com.fenriro.sdk.scene.RenderBackendType;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageFormat;
import com.fenriro.sdk.types.Rotation;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Player extends VerifyCloseable {

    /**
     * Target frame rate: Drawer turns 33 into an interval of 1,000,000,000 / 33 = 30,303,030 ns,
     * about 30.3 ms.
     */
    private static final int DEFAULT_FPS = 33;
    /**
     * Starting size of the effect player and render target, kept until resize() sees a frame with
     * a different size.
     */
    private static final Size DEFAULT_SIZE = new Size(720, 1280);

    /**
     * The single attached input, whose frame processor is installed into the effect player; draw()
     * skips every frame while this is null.
     */
    private IInput mInput;
    /**
     * Set by the load calls; evalJs forwards scripts to it.
     */
    private Effect mCurrentEffect = null;
    /**
     * Guarded by the Player monitor; draw() iterates a clone taken by getOutputs().
     */
    private final ArrayList<IOutput> mOutputs = new ArrayList<>();
    /**
     * Written only on the render thread, by setRenderMode; play() and render() read it.
     */
    private RenderMode mRenderMode = RenderMode.LOOP;
    private final Drawer mDrawer;
    private final RenderThread mRenderThread;
    private IRenderStatusCallback mRenderCallback;

    private EffectPlayer mEffectPlayer;
    private IRenderTarget mRenderTarget;

    @FunctionalInterface
    public interface IRenderStatusCallback {
        /**
         * timeMsec receives -1 when drawing was skipped, and otherwise the status returned by
         * drawWithExternalFrameData, which is negative on failure.
         */
        void onFrameRendered(boolean isEffectReady, long timeMsec);
    }

    @FunctionalInterface
    public interface IEffectActivatedCallback {
        /**
         * Receives null when the activated path does not equal the url of the target effect.
         */
        void onEffectActivated(Effect effect);
    }

    public enum RenderMode {
        LOOP, MANUAL
    }

    /**
     * Throttles display frame callbacks to the configured rate and sends the draw task to the
     * render thread's handler.
     */
    public static class Drawer implements Choreographer.FrameCallback {

        private final long doFrameInterval;
        private final RenderThread mRenderThread;
        private long mLastDoFrameNanos;
        private final Runnable mDrawTask;

        public Drawer(int fps, RenderThread renderThread, Runnable task) {
            // fps must be positive, because zero throws ArithmeticException here.
            doFrameInterval = 1000000000L / fps;
            mRenderThread = renderThread;
            mDrawTask = task;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // mLastDoFrameNanos starts at 0, so the first callback draws. With 60 Hz vsync (about
            // 16.7 ms) and a 30.3 ms interval, a draw is sent about every second vsync.
            if ((frameTimeNanos - mLastDoFrameNanos) >= doFrameInterval) {
                mLastDoFrameNanos = frameTimeNanos;
                mRenderThread.getHandler().sendDraw(mDrawTask);
            }

            // Choreographer callbacks fire once, so re-posting here keeps the loop running until
            // unregister() removes the pending callback.
            register();
        }

        /**
         * Choreographer.getInstance() is per Looper thread; Player calls register and unregister
         * only from inside render-thread tasks.
         */
        public void register() {
            Choreographer.getInstance().postFrameCallback(this);
        }

        public void unregister() {
            Choreographer.getInstance().removeFrameCallback(this);
        }
    }

    public static class EffectActivatedListenerImpl implements EffectActivatedListener {

        private final EffectPlayer mEffectPlayer;
        private final IEffectActivatedCallback mCallback;
        private final Effect mEffect;

        public EffectActivatedListenerImpl(EffectPlayer effectPlayer, String effectPath, IEffectActivatedCallback callback) {
            mEffectPlayer = effectPlayer;
            mCallback = callback;
            // The listener is registered before loadAsync starts, so an activation raised during
            // the load still reaches it.
            mEffectPlayer.effectManager().addEffectActivatedListener(this);
            mEffect = effectPlayer.effectManager().loadAsync(effectPath);
        }

        public Effect getEffect() {
            return mEffect;
        }

        @Override
        public void onEffectActivated(String path) {
            // Falls back to the current effect when loadAsync returned null.
            Effect target = mEffect != null ? mEffect : mEffectPlayer.effectManager().current();
            mCallback.onEffectActivated(target != null && target.url().equals(path) ? target : null);
            // Removes itself after the first activation of any path, so the callback fires once.
            mEffectPlayer.effectManager().removeEffectActivatedListener(this);
        }
    }

    public Player() {
        this(DEFAULT_FPS);
    }

    public Player(int fps) {
        // The tag "Player" appears in the finalize() message.
        super(Player.class.getSimpleName());

        EffectPlayer.setRenderBackend(RenderBackendType.OPENGL);

        mRenderCallback = null;
        // A null result from create throws NullPointerException here.
        mEffectPlayer = Objects.requireNonNull(EffectPlayer.create(
                EffectPlayerConfiguration.create(DEFAULT_SIZE.getWidth(), DEFAULT_SIZE.getHeight())));
        mRenderThread = new RenderThread();
        mRenderThread.startAndGetHandler();
        mDrawer = new Drawer(fps, mRenderThread, this::draw);

        // Read on the calling thread before switching threads, so the render target gets the
        // caller's current EGL context (EGL_NO_CONTEXT if there is none).
        final EGLContext context = EGL14.eglGetCurrentContext();
        // Blocks until the target exists, so later render-thread tasks never see a null
        // mRenderTarget.
        runOnRenderThreadSync(() -> {
            mRenderTarget = new OpenGLRenderTarget(mEffectPlayer, DEFAULT_SIZE, context);
            mEffectPlayer.surfaceCreated(DEFAULT_SIZE.getWidth(), DEFAULT_SIZE.getHeight());
        });
    }

    /**
     * Gives touch handling access to the private effect player.
     */
    public static FenriroSdkTouchListener createTouchListener(Context context, Player player) {
        return new FenriroSdkTouchListener(context, player.mEffectPlayer);
    }

    public void use(IOutput output) {
        use(new IOutput[]{output});
    }

    public void use(IInput input, IOutput output) {
        use(input);
        use(output);
    }

    public void use(IInput input, IOutput[] outputs) {
        use(input);
        use(outputs);
    }

    /**
     * Detaches the previous input before attaching the new one; passing null clears the frame
     * processor and leaves draw() skipping.
     */
    public synchronized void use(IInput input) {
        if(mInput != null) {
            mInput.detach();
            mInput = null;
        }

        if(input != null) {
            mInput = input;
            mInput.attach();
            // An input whose frameProcessor() is null throws here after attach(), while it is
            // already stored in mInput.
            mEffectPlayer.setFrameProcessor(Objects.requireNonNull(mInput.frameProcessor()));
        } else {
            mEffectPlayer.setFrameProcessor(null);
        }
    }

    /**
     * Replaces the whole list: null entries and duplicates are dropped, and a null array leaves
     * the list empty.
     */
    public synchronized void use(IOutput[] outputs) {
        mOutputs.clear();
        if (outputs != null) {
            for (IOutput out : outputs) {
                if (out != null && !mOutputs.contains(out)) {
                    mOutputs.add(out);
                }
            }
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            if (mInput != null) {
                mInput.detach();
                mInput = null;
            }
        }

        // Teardown runs on the render thread in this order: stop frame callbacks, drop outputs,
        // stop the effect player, release its surface and the render target, then shut the thread
        // down.
        runOnRenderThreadSync(() -> {
            mDrawer.unregister();
            synchronized (Player.this) {
                mOutputs.clear();
            }

            mEffectPlayer.playbackStop();
            mEffectPlayer.surfaceDestroyed();
            mRenderTarget.destroy();

            mEffectPlayer = Recycler.recycle(mEffectPlayer);

            // Shutdown is requested from inside this task, after all teardown, so the waiting
            // caller is released when the task finishes.
            mRenderThread.getHandler().sendShutdown();
            // Sets the closed flag so finalize() does not throw.
            Player.super.close();
        });
    }

    public void setRenderStatusCallback(IRenderStatusCallback renderCallback) {
        mRenderCallback = renderCallback;
    }

    /**
     * Loads on the render thread and waits; a failed load yields null, because
     * runOnRenderThreadAndGetResult swallows the exception.
     */
    public Effect load(String effectPath) {
        mCurrentEffect = runOnRenderThreadAndGetResult(() ->
                mEffectPlayer.effectManager().load(effectPath));
        return mCurrentEffect;
    }

    public Effect loadAsync(String effectPath) {
        return loadAsync(effectPath, null);
    }

    /**
     * Runs on the caller's thread. With a callback, the returned effect comes from the one-shot
     * listener.
     */
    public Effect loadAsync(String effectPath, IEffectActivatedCallback callback) {
        mCurrentEffect = callback != null
                ? new EffectActivatedListenerImpl(mEffectPlayer, effectPath, callback).getEffect()
                : mEffectPlayer.effectManager().loadAsync(effectPath);
        return mCurrentEffect;
    }

    public void play() {
        runOnRenderThreadSync(() -> {
            mEffectPlayer.playbackPlay();
            // In MANUAL mode play only starts playback, and frames come from render().
            if (mRenderMode == RenderMode.LOOP) {
                mDrawer.register();
            }
        });
    }

    public void pause() {
        runOnRenderThreadSync(() -> {
            // Unregisters before pausing so no further draws are queued.
            mDrawer.unregister();
            mEffectPlayer.playbackPause();
        });
    }

    /**
     * Throws unless in MANUAL mode. Returns true only when a frame was drawn and presented, and
     * false on a skip, a negative status or an exception (null result).
     */
    public boolean render() {
        if (mRenderMode != RenderMode.MANUAL) {
            throw new RuntimeException("Cannot render manually in not `MANUAL` render mode.");
        }

        Boolean result = runOnRenderThreadAndGetResult(this::draw);

        return Boolean.TRUE.equals(result);
    }

    public void evalJs(String script, JsCallback jsCallback) {
        if (mCurrentEffect != null) {
            mCurrentEffect.evalJs(script, jsCallback);
        } else {
            Logger.e("Can't call evalJs(..) method because the effect hasn't loaded yet.");
        }
    }

    public void setRenderMode(RenderMode mode) {
        // Checked on the caller's thread to avoid a render-thread round trip when nothing changes.
        if (mRenderMode == mode) return;

        runOnRenderThreadSync(() -> {
            mRenderMode = mode;
            if (mode == RenderMode.MANUAL) {
                mDrawer.unregister();
            } else if (mode == RenderMode.LOOP && mEffectPlayer.getPlaybackState() != EffectPlayerPlaybackState.PAUSED){
                mDrawer.register();
            }
        });
    }

    public void setEffectVolume(float volume) {
        mEffectPlayer.effectManager().setEffectVolume(volume);
    }

    public synchronized void addOutput(IOutput output) {
        if (!mOutputs.contains(output)) {
            mOutputs.add(output);
        }
    }

    public synchronized void removeOutput(IOutput output) {
        mOutputs.remove(output);
    }

    public EffectPlayer getEffectPlayer() {
        return mEffectPlayer;
    }

    /**
     * Runs on the render thread and holds the monitor, so the input and outputs cannot change
     * while a frame is drawn.
     */
    private synchronized Boolean draw() {
        // Example: ACTIVE playback with no outputs skips the frame and reports -1.
        final boolean renderUnallowed =
                mEffectPlayer.getPlaybackState() != EffectPlayerPlaybackState.ACTIVE ||
                        getOutputs().size() == 0 ||
                        mInput == null;

        if (renderUnallowed) {
            notifyRenderStatus(false, -1);
            return false;
        }

        mRenderTarget.activate();
        // Pops the next frame from the input's processor, so each draw consumes one frame.
        final FrameData frameData = Objects.requireNonNull(mInput.frameProcessor()).pop().getFrameData();
        mRenderTarget.setFrameTimeNanos(mInput.getFrameTimeNanos());

        if(frameData != null) {
            resize(frameData.getFullImgFormat());
        }
        // The target is resized on every draw, even when no frame data arrived.
        mRenderTarget.resize();
        // A negative status means the frame failed, so nothing is presented.
        final long renderStatus = mEffectPlayer.drawWithExternalFrameData(frameData);
        if (renderStatus < 0) {
            notifyRenderStatus(false, renderStatus);
            return false;
        } else {
            for (IOutput output : getOutputs()) {
                output.present(mRenderTarget);
            }
            notifyRenderStatus(true, renderStatus);
            return true;
        }
    }

    private void notifyRenderStatus(boolean isEffectsReady, long renderStatus) {
        if (mRenderCallback != null) {
            mRenderCallback.onFrameRendered(isEffectsReady, renderStatus);
        }
    }

    private synchronized ArrayList<IOutput> getOutputs() {
        // Shallow copy: the list is new, but the outputs inside it are the same objects.
        return (ArrayList<IOutput>) mOutputs.clone();
    }

    /**
     * Swaps width and height for 90/270 degree rotations. For example, 1280x720 at DEG_90 gives
     * 720x1280, and at DEG_0 it stays 1280x720.
     */
    private void resize(FullImageFormat fullImgFormat) {
        final boolean isPortrait = fullImgFormat.getOrientation() == Rotation.DEG_0 ||
                fullImgFormat.getOrientation() == Rotation.DEG_180;
        final int frameWidth = isPortrait ? fullImgFormat.getWidth() : fullImgFormat.getHeight();
        final int frameHeight = isPortrait ? fullImgFormat.getHeight() : fullImgFormat.getWidth();

        com.fenriro.sdk.types.Size current = mEffectPlayer.effectManager().effectSize();
        // Resizes only on a change, so surfaceChanged is not called every frame.
        if (current.getWidth() != frameWidth || current.getHeight() != frameHeight) {
            mEffectPlayer.surfaceChanged(frameWidth, frameHeight);
            mEffectPlayer.effectManager().setEffectSize(frameWidth, frameHeight);
        }
    }

    /**
     * Runs inline when already on the render thread; otherwise the sync helpers would wait on a
     * task queued behind themselves.
     */
    private void runOnRenderThread(Runnable runnable) {
        if (mRenderThread.getId() == Thread.currentThread().getId()) {
            runnable.run();
        } else {
            mRenderThread.getHandler().sendRunnable(runnable);
        }
    }

    /**
     * Blocks the caller until the task runs. A failure is rethrown as a RuntimeException wrapping
     * its cause, and an interrupt restores the interrupt flag before throwing.
     */
    private void runOnRenderThreadSync(Runnable runnable) {
        final FutureTask task = new FutureTask<>(runnable, null);
        runOnRenderThread(task);
        try {
            task.get();
        } catch (ExecutionException e) {
            Logger.wtf(e);
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) {
            Logger.wtf(e);
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null, after logging, when the action throws or the wait is interrupted.
     */
    private <T> T runOnRenderThreadAndGetResult(Callable<T> action) {
        final FutureTask<T> task = new FutureTask<>(action);
        runOnRenderThread(task);
        try {
            return task.get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.wtf(e);
            return null;
        }
    }
}
