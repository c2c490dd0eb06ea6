/*
 * Turns single still images into frames for a photo processor that runs in offline mode with the
 * future filter off. Each take overload converts its source (a Bitmap, an android.media.Image, a
 * FramePixelBuffer, or a photo captured through a CameraDevice) into FullImageData, using an
 * orientation built from the given Orientation and front-facing flag. push then wraps the result
 * in FrameData stamped with System.nanoTime and sends it to the processor. attach and detach do
 * nothing, and getFrameTimeNanos always returns 0.
 */
package com.fenriro.sdk.input;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.Image;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.frame.FramePixelBuffer;
import com.fenriro.sdk.frame.FramePixelBufferFormat;
import com.fenriro.sdk.internal.utils.CameraUtils;
import com.fenriro.sdk.player.Orientation;
import com.fenriro.sdk.types.FrameData;
import com.fenriro.sdk.types.FullImageData;

import java.util.Objects;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PhotoInput implements IInput {
    private final FrameProcessor mFrameProcessor;

    @SuppressWarnings("WeakerAccess")
    public PhotoInput() {
        ProcessorConfiguration config = Objects.requireNonNull(ProcessorConfiguration.create());

        // Both options are set on the config before it is handed to createPhotoProcessor.
        config.setUseFutureFilter(false);
        config.setUseOfflineMode(true);
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createPhotoProcessor(config));
    }

    private void push(@NonNull FullImageData fullImageData) {
        FrameData frameData = Objects.requireNonNull(FrameData.create());

        frameData.addFullImg(fullImageData);
        frameData.addFrameNumber(System.nanoTime());
        mFrameProcessor.push(frameData);
    }

    public void take(@NonNull Bitmap bitmap) {
        // The short overloads assume an upright image from a camera that is not front-facing.
        take(bitmap, Orientation.UP, false);
    }

    public void take(@NonNull Bitmap bitmap, @NonNull Orientation orientation, boolean isCameraFrontFacing) {
        FullImageData.Orientation fullImageDataOrientation = CameraUtils.makeFullImageDataOrientation(orientation, isCameraFrontFacing);

        push(new FullImageData(bitmap, fullImageDataOrientation));
    }

    public void take(@NonNull Image image) {
        take(image, Orientation.UP, false);
    }

    @SuppressLint("UnsafeOptInUsageError")
    public void take(@NonNull Image image, @NonNull Orientation orientation, boolean isCameraFrontFacing) {
        FullImageData.Orientation fullImageDataOrientation = CameraUtils.makeFullImageDataOrientation(orientation, isCameraFrontFacing);

        push(new FullImageData(image, fullImageDataOrientation));
    }

    public void take(@NonNull FramePixelBuffer frame) {
        take(frame, Orientation.UP, false);
    }

    public void take(@NonNull FramePixelBuffer frame, @NonNull Orientation orientation, boolean isCameraFrontFacing) {
        FramePixelBufferFormat format = frame.getFormat();

        FullImageData fullImageData;

        FullImageData.Orientation fullImageDataOrientation = CameraUtils.makeFullImageDataOrientation(orientation, isCameraFrontFacing);

        // When isBpc8 holds, the frame goes in as one buffer with its row stride; I420 goes in as
        // three planes with per-plane row and pixel strides, plus the format's color range and
        // standard.
        if (format.isBpc8()) {
            fullImageData = new FullImageData(
                frame.getBuffer(),
                new Size(frame.getWidth(), frame.getHeight()),
                frame.getBytesPerRow(),
                fullImageDataOrientation
            );
        } else if (format.isI420()) {
            fullImageData = new FullImageData(
                new Size(frame.getWidth(), frame.getHeight()),
                frame.getPlane(0),
                frame.getPlane(1),
                frame.getPlane(2),
                frame.getBytesPerRowOfPlane(0),
                frame.getBytesPerRowOfPlane(1),
                frame.getBytesPerRowOfPlane(2),
                frame.getBytesPerPixelOfPlane(0),
                frame.getBytesPerPixelOfPlane(1),
                frame.getBytesPerPixelOfPlane(2),
                fullImageDataOrientation,
                null,
                format.getColorRange(),
                format.getColorStandard()
            );
        } else {
            // Any other format is rejected before anything is pushed.
            throw new RuntimeException("Unknown format: " + format);
        }

        push(fullImageData);
    }

    public void take(@NonNull CameraDevice cameraDevice, @Nullable CameraDevice.IErrorOccurred errorCallback) {
        // The photo arrives later on the main thread. getFullImageData is read inside the
        // callback, before CameraDevice closes the ImageProxy after onFrame returns; capture
        // failures reach only errorCallback and push nothing.
        cameraDevice.takePhoto(
            frameProvider -> push(frameProvider.getFullImageData()),
            errorCallback
        );
    }

    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

    @Override
    public long getFrameTimeNanos() {
        // No timestamp is stored, because push stamps each frame directly.
        return 0;
    }

    @Override
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }
}
