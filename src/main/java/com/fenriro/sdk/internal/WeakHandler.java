package com.fenriro.sdk.internal;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A handler on its thread's Looper that holds the thread weakly, so a queued message does not keep
 * a finished thread alive.
 */
public abstract class WeakHandler<T extends Thread> extends Handler {
    private final WeakReference<T> mThread;

    public WeakHandler(T thread) {
        mThread = new WeakReference<>(thread);
    }

    public T getThread() {
        return mThread.get();
    }
}
