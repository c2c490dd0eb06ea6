/*
 * Feeds live camera frames into a realtime asynchronous frame processor. attach registers one
 * stored callback with the CameraDevice, which then calls push for each analysed video frame; push
 * wraps the frame's image data in a FrameData stamped with System.nanoTime as its frame number and
 * hands it to the processor, while detach removes that same callback.
 */
package com.fenriro.sdk.input;

import androidx.annotation.NonNull;

import com.fenriro.sdk.effect_player.FrameProcessor;
import com.fenriro.sdk.effect_player.ProcessorConfiguration;
import com.fenriro.sdk.effect_player.RealtimeProcessorMode;
import com.fenriro.sdk.types.FrameData;

import java.util.Objects;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class CameraInput implements IInput {
    private final FrameProcessor mFrameProcessor;
    private final CameraDevice mCameraDevice;
    // Kept in one field because each evaluation of this::push creates a new object; reusing it
    // lets detach remove exactly what attach added, and lets CameraDevice skip a duplicate add.
    private final CameraDevice.ICapturedFrameInput mCapturedFrameCallback = this::push;
    private long mTimestamp = 0;

    private void push(@NonNull CameraDevice.FrameProvider frameProvider) {
        FrameData frameData = Objects.requireNonNull(FrameData.create());

        mTimestamp = System.nanoTime();
        frameData.addFullImg(frameProvider.getFullImageData());
        frameData.addFrameNumber(mTimestamp);

        mFrameProcessor.push(frameData);
    }

    public CameraInput(@NonNull CameraDevice cameraDevice) {
        mCameraDevice = cameraDevice;
        ProcessorConfiguration config = ProcessorConfiguration.create();
        mFrameProcessor = Objects.requireNonNull(FrameProcessor.createRealtimeProcessor(RealtimeProcessorMode.ASYNC, config));
    }

    @Override
    public void attach() {
        mCameraDevice.addVideoCaptureListener(mCapturedFrameCallback);
    }

    @Override
    public void detach() {
        mCameraDevice.removeVideoCaptureListener(mCapturedFrameCallback);
    }

    @Override
    public FrameProcessor frameProcessor() {
        return mFrameProcessor;
    }

    @Override
    public long getFrameTimeNanos() {
        // Zero until the first frame arrives.
        return mTimestamp;
    }

}
