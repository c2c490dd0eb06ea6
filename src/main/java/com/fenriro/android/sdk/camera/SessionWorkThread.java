package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.threads.BaseWorkThread;

/**
 * Prepares recording sessions (encoders and file) off the render thread.
 */
class SessionWorkThread extends BaseWorkThread<SessionHandler> {

    SessionWorkThread() {
        super("RecordingSessionThread");
    }

    @Override
    public SessionHandler constructHandler() {
        return new SessionHandler(this);
    }
}
