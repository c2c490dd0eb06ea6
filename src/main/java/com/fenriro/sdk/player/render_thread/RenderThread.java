package com.fenriro.sdk.player.render_thread;

import com.fenriro.sdk.internal.BaseWorkThread;

/**
 * The Player's render thread: runs the draw and other tasks it is sent, in order.
 */
public class RenderThread extends BaseWorkThread<RenderHandler> {

    public RenderThread() {
        super("RenderThread");
    }

    @Override
    public RenderHandler constructHandler() {
        return new RenderHandler(this);
    }
}
