package com.fenriro.android.sdk.camera;

import com.fenriro.sdk.core.gl.RenderBuffer;
import com.fenriro.sdk.core.params.FullImageDataParams;
import com.fenriro.sdk.core.params.PixelFormatType;
import com.fenriro.sdk.core.params.ProcessImageParams;
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams;
import com.fenriro.sdk.core.pip.params.PiPParamsComposition;

import java.io.File;

/**
 * Commands to the render thread: the camera clocks a frame in with sendDoFrame, the SDK sends the
 * rest. RenderHandler queues each one as a message.
 */
public interface FrameClock {
    void sendDoFrame(long frameTimeNanos);

    void sendSurfaceChanged(int width, int height);

    void sendSurfaceDestroyed();

    void sendShutdown();

    void processImage(FullImageDataParams imageParams, PixelFormatType pixelFormat, ProcessImageParams processParams);

    void sendBuffer(RenderBuffer buffer);

    /**
     * @param speed recording speed: 2 records twice as fast, 0.5 in slow motion
     */
    void startRecording(String path, RecordOptions recordOptions, float speed, boolean useHevcIfPossible);

    void sendStopRecording();

    void onMediaEncodingCompleted(File file, long duration, Throwable error);

    void takeScreenshot();

    /**
     * Loads a LUT (color filter) image by its path; null removes it.
     */
    void loadEffect(String path);

    void resetEffects();

    /**
     * LUT intensity, 0 to 1.
     */
    void setIntensity(float intensity);

    /**
     * Picture-in-picture volume.
     */
    void setStrength(float strength);

    void setPipSource(PictureInPictureSourceParams pipSourceParams);

    void setPipComposition(PiPParamsComposition pipParamsComposition);

    void seekToTime(long timeNs);
}
