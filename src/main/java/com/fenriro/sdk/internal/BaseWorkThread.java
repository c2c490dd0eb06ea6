/*
 * Start-up handshake between two threads. run prepares the Looper, builds the handler through
 * constructHandler and then signals mStartLock, while startAndGetHandler waits on that lock.
 * Callers thus receive a handler bound to this thread. mHandler is volatile, so getHandler on
 * other threads sees it once it is set.
 */
package com.fenriro.sdk.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread with its own Looper. startAndGetHandler starts it and returns once its handler exists;
 * shutdown, called on the thread, ends the loop.
 */
public abstract class BaseWorkThread<H extends Handler> extends Thread {

    protected volatile H mHandler;
    private final Object mStartLock = new Object();
    private boolean mReady;

    public BaseWorkThread(String name) {
        super(name);
    }

    /**
     * Called on the new thread after Looper.prepare, so a handler built here binds to this
     * thread's Looper.
     */
    public abstract H constructHandler();

    public H getHandler() {
        return mHandler;
    }

    /**
     * start throws if the thread was already started. An interrupt ends the wait early with the
     * interrupt flag restored, and the result may then be null.
     */
    public H startAndGetHandler() {
        start();
        synchronized (mStartLock) {
            while (!mReady) {
                try {
                    mStartLock.wait();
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
        synchronized (mStartLock) {
            mReady = true;
            mStartLock.notifyAll();
        }
        Looper.loop();
    }

    /**
     * Looper.myLooper is the caller's Looper, so this quits this thread's loop only when it runs
     * on it. On a thread without a Looper it does nothing.
     */
    public void shutdown() {
        final Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
    }
}
