/*
 * Controls a recording into an output File, optionally with audio from an IAudioDataProvider,
 * reporting its RecordingState.
 */
package com.fenriro.sdk.video;

import java.io.File;

public interface IVideoRecorder {
    RecordingState getRecordingState();

    void startRecording(File output);

    void startRecording(File output, IAudioDataProvider audioDataProvider);

    void pauseRecording();

    void resumeRecording();

    void stopRecording();

    void stopRecordingAndWaitForFinish();
}
