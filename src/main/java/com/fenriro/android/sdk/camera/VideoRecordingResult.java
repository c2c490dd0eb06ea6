package com.fenriro.android.sdk.camera;

import java.io.File;

/**
 * A finished recording: its file, how long it plays and whether it has sound.
 */
public final class VideoRecordingResult {
    private final File videoFile;
    private final long durationMs;
    private final boolean hasAudio;

    public VideoRecordingResult(File videoFile, long durationMs, boolean hasAudio) {
        this.videoFile = videoFile;
        this.durationMs = durationMs;
        this.hasAudio = hasAudio;
    }

    public File videoFile() {
        return videoFile;
    }

    public long durationMs() {
        return durationMs;
    }

    public boolean hasAudio() {
        return hasAudio;
    }
}
