package com.fenriro.android.sdk.camera;

import android.os.Message;

import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.threads.WeakHandler;

/**
 * Queues captured frames to the ImageSaveThread.
 */
class PhotoCapture extends WeakHandler<ImageSaveThread> {
    private static final int MSG_CAPTURE = 0;

    PhotoCapture(ImageSaveThread thread) {
        super(thread);
    }

    void capture(RenderBuffer buffer) {
        sendMessage(obtainMessage(MSG_CAPTURE, buffer));
    }

    /**
     * Ends the thread once the frames already queued are saved.
     */
    void quit() {
        getLooper().quitSafely();
    }

    @Override
    public void handleMessage(Message msg) {
        final ImageSaveThread thread = getThread();
        if (thread != null && msg.what == MSG_CAPTURE) {
            thread.saveImage((RenderBuffer) msg.obj);
        }
    }
}
