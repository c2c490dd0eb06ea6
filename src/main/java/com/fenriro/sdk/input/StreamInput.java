/*
 * Accepts frames handed in by the caller and forwards them to a video frame processor it owns,
 * with no thread or capture source of its own. The pixel-buffer push overloads wrap the buffer
 * into a FullImageData, either packed 8-bit-per-channel or three-plane I420, put it in a FrameData
 * and end in the FrameData overload. That overload pushes to the processor and records the
 * caller's timestamp, which getFrameTimeNanos reports until the next push.
 */
package com.fenriro.sdk.input;

import android.util.Size;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.util.Objects;

/**
 * Implementation of {@link IInput} which receives frames pushed from outside.
 * Call one of the following methods wherever a frame is received:
 *  - method {@link #push(FramePixelBuffer, long)}
 *  - method {@link #push(FramePixelBuffer, Orientation, boolean, long)}
 *  - method {@link #push(FrameData, long)}
 */
public class StreamInput implements IInput {
    /**
     * Caller-supplied time of the last pushed frame, returned by getFrameTimeNanos; it stays 0
     * until the first push.
     */
    private long mTimestamp = 0;
    @NonNull
    private final FrameProcessor mFrameProcessor;

    /**
     * Builds the processor for live, in-order frames, with offline mode and the future filter and
     * interpolation options turned off before the processor is created. If either factory returns
     * null, construction fails with a NullPointerException.
     */
    public StreamInput() {
        ProcessorConfiguration config = Objects.requireNonNull(ProcessorConfiguration.create());
        config.setUseOfflineMode(false);
        config.setUseFutureFilter(false);
        config.setUseFutureInterpolate(false);
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createVideoProcessor(config));
    }

    /**
     * Nothing to start here, because frames arrive only when the caller pushes them.
     */
    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

    @Override
    @NonNull
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }

    @Override
    public long getFrameTimeNanos() {
        return mTimestamp;
    }

    /**
     * Convenience form for frames that are already upright and unmirrored: it passes
     * Orientation.UP with no flip.
     */
    public void push(@NonNull FramePixelBuffer framePixelBuffer, long frameTimeNanos) {
        push(framePixelBuffer, Orientation.UP, false, frameTimeNanos);
    }

    public void push(@NonNull FramePixelBuffer framePixelBuffer, @NonNull Orientation orientation, boolean flipped, long frameTimeNanos) {
        FullImageData fullImageData;

        FramePixelBufferFormat bufferFormat = framePixelBuffer.getFormat();
        // Orientation and mirroring are folded into one FullImageData orientation, which both
        // layouts below share.
        final FullImageData.Orientation fullImgOrientation = CameraUtils.makeFullImageDataOrientation(orientation, flipped);
        // The format decides the layout. An 8-bpc buffer is passed as one buffer with its row
        // stride. An I420 buffer is passed as three planes, each with its own row and pixel
        // stride, plus the format's color range and standard. Any other format throws.
        if (bufferFormat.isBpc8()) {
            fullImageData = new FullImageData(
                    framePixelBuffer.getBuffer(),
                    new Size(framePixelBuffer.getWidth(), framePixelBuffer.getHeight()),
                    framePixelBuffer.getBytesPerRow(),
                    fullImgOrientation);
        } else if(bufferFormat.isI420()) {
            fullImageData = new FullImageData(
                    new Size(framePixelBuffer.getWidth(), framePixelBuffer.getHeight()),
                    framePixelBuffer.getPlane(0),
                    framePixelBuffer.getPlane(1),
                    framePixelBuffer.getPlane(2),
                    framePixelBuffer.getBytesPerRowOfPlane(0),
                    framePixelBuffer.getBytesPerRowOfPlane(1),
                    framePixelBuffer.getBytesPerRowOfPlane(2),
                    framePixelBuffer.getBytesPerPixelOfPlane(0),
                    framePixelBuffer.getBytesPerPixelOfPlane(1),
                    framePixelBuffer.getBytesPerPixelOfPlane(2),
                    fullImgOrientation,
                    null,
                    bufferFormat.getColorRange(),
                    bufferFormat.getColorStandard()
            );
        } else {
            throw new RuntimeException("Unknown format: " + bufferFormat);
        }

        var frame = Objects.requireNonNull(FrameData.create());
        frame.addFullImg(fullImageData);
        // The frame number comes from System.nanoTime() at push time, not from frameTimeNanos, so
        // it rises with the order of pushes whatever times the caller supplies.
        frame.addFrameNumber(System.nanoTime());
        push(frame, frameTimeNanos);
    }

    /**
     * Pushes the frame to the frame processor and stores its timestamp.
     * No rendering is done here.
     */
    public void push(@NonNull FrameData frame, long frameTimeNanos) {
        mFrameProcessor.push(frame);
        // The time is stored after the processor has taken the frame, so a reader in between still
        // sees the previous frame's time.
        mTimestamp = frameTimeNanos;
    }
}
