/*
 * Holds the work thread only weakly. Each submitted session's prepare runs on that thread's
 * looper, one message at a time in the order submitted.
 */
package com.fenriro.android.sdk.camera;

import android.os.Message;

import com.fenriro.sdk.core.threads.WeakHandler;

/**
 * Queues recording sessions to be prepared on the SessionWorkThread.
 */
class SessionHandler extends WeakHandler<SessionWorkThread> {
    private static final int MSG_PREPARE = 0;

    SessionHandler(SessionWorkThread thread) {
        super(thread);
    }

    void submit(RecordingSession session) {
        sendMessage(obtainMessage(MSG_PREPARE, session));
    }

    void quit() {
        // quitSafely still runs the messages already due, so prepares queued before quit are
        // handled.
        getLooper().quitSafely();
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == MSG_PREPARE) {
            ((RecordingSession) msg.obj).prepare();
        }
    }
}
