// Stand-in for the closed native renderer's Java API (absent from the repository): a plain replacement
// with only the members the code calls, so the code runs; frames pass through unchanged.
package com.fenriro.sdk.encoding.sync;

/** Lets the frame writer wait until the encoder is ready. */
public class EncoderSync {
    private boolean mEncoderReady;

    public synchronized void setEncoderReady() {
        mEncoderReady = true;
        notifyAll();
    }

    public void setEncodingStarted() {}

    public void setAudioEncoded() {}

    public synchronized void waitForEncodingReady() {
        while (!mEncoderReady) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
