/*
 * Runs runnables and draws on the render thread and shuts it down on request. Any message that
 * arrives once getThread() returns null is dropped.
 */
package com.fenriro.sdk.player.render_thread;

import android.os.Message;

import com.fenriro.sdk.internal.WeakHandler;

public class RenderHandler extends WeakHandler<RenderThread> {

    private static final int MSG_SHUTDOWN = 0;
    private static final int MSG_RUNNABLE = 1;
    private static final int MSG_DRAW = 2;

    public RenderHandler(RenderThread thread) {
        super(thread);
    }

    @Override
    public void handleMessage(Message msg) {
        final RenderThread thread = getThread();
        if (thread == null) {
            return;
        }
        switch (msg.what) {
            case MSG_RUNNABLE:
            // Runnables and draws run the same way. They differ only in that sendDraw first
            // removes any queued draw.
            case MSG_DRAW:
                ((Runnable) msg.obj).run();
                break;
            case MSG_SHUTDOWN:
                // Everything queued behind the shutdown is discarded, including runnables and
                // draws sent before it was handled.
                removeCallbacksAndMessages(null);
                thread.shutdown();
                break;
            default:
                throw new RuntimeException("unknown message " + msg.what);
        }
    }

    public void sendRunnable(Runnable runnable) {
        sendMessage(obtainMessage(MSG_RUNNABLE, runnable));
    }

    /**
     * A draw still waiting in the queue is replaced, so slow frames do not pile up.
     */
    public void sendDraw(Runnable draw) {
        removeMessages(MSG_DRAW);
        sendMessage(obtainMessage(MSG_DRAW, draw));
    }

    public void sendShutdown() {
        sendMessage(obtainMessage(MSG_SHUTDOWN));
    }
}
