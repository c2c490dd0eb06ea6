/*
 * Carries work and shutdown requests to a SimpleThread as messages. sendRunnable and sendShutdown
 * queue messages, and handleMessage dispatches them by code. If getThread() returns null, the
 * message is dropped without running anything.
 */
package com.fenriro.sdk.internal.threads;

import android.os.Message;

import com.fenriro.sdk.internal.WeakHandler;

public class SimpleThreadHandler extends WeakHandler<SimpleThread> {

    private final static String TAG = SimpleThreadHandler.class.getSimpleName();
    
    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_RUNNABLE = 1;

    public SimpleThreadHandler(SimpleThread thread) {
        super(thread);
    }

    @Override
    public void handleMessage(Message msg) {
        SimpleThread thread = getThread();
        if (thread == null) {
            return;
        }
        switch (msg.what) {
            case MSG_RUNNABLE:
                thread.handleRunnable((Runnable) msg.obj);
                break;
            // Pending callbacks and messages are cleared before shutdown, so runnables queued
            // behind the shutdown message are discarded rather than run.
            case MSG_SHUTDOWN:
                thread.getHandler().removeCallbacksAndMessages(null);
                thread.shutdown();
                break;
            default:
                // Only the two codes above are ever posted here, so any other code fails loudly
                // instead of being ignored.
                throw new RuntimeException("unknown message " + msg.what);
        }
    }

    public void sendRunnable(Runnable runnable) {
        sendMessage(obtainMessage(MSG_RUNNABLE, runnable));
    }

    public void sendShutdown() {
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }
}
