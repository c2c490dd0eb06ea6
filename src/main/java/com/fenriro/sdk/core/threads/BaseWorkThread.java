package com.fenriro.sdk.core.threads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * A thread with its own Looper and handler. {@link #startAndGetHandler()} starts it and returns
 * once {@link #preRunInit()} has run on it; {@link #shutdown()} ends its loop, after which
 * {@link #postRunClear()} runs on it.
 */
public abstract class BaseWorkThread<H extends Handler> extends Thread {

    protected volatile H mHandler;
    private final Object startLock = new Object();
    private boolean ready;

    public BaseWorkThread(String name) {
        super(name);
    }

    /**
     * Called on this thread once its Looper exists.
     */
    public abstract H constructHandler();

    /**
     * Runs on this thread before any message.
     */
    public void preRunInit() {
    }

    /**
     * Runs on this thread after its loop has ended.
     */
    public void postRunClear() {
    }

    @Nullable
    public H getHandler() {
        return mHandler;
    }

    public H startAndGetHandler() {
        start();
        synchronized (startLock) {
            while (!ready) {
                try {
                    startLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return mHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        mHandler = constructHandler();
        try {
            preRunInit();
        } finally {
            synchronized (startLock) {
                ready = true;
                startLock.notifyAll();
            }
        }
        Looper.loop();
        postRunClear();
    }

    /**
     * Ends the loop after the message being handled; may be called from any thread.
     */
    public void shutdown() {
        H current = mHandler;
        if (current != null) {
            current.getLooper().quit();
        }
    }

    /**
     * Drops the pending messages and the handler.
     */
    protected void releaseHandler() {
        H current = mHandler;
        if (current != null) {
            current.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
}
