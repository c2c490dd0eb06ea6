package com.fenriro.android.sdk.camera;

/**
 * Whether a recording captures the microphone, and with the echo canceler when something plays
 * aloud while recording.
 */
public enum RecordOptions {
    NO_CAPTURE(false, false),
    CAPTURE(true, false),
    CAPTURE_WITH_ECHO_CANCELER(true, true);

    private final boolean recordAudio;
    private final boolean echoCanceler;

    RecordOptions(boolean recordAudio, boolean echoCanceler) {
        this.recordAudio = recordAudio;
        this.echoCanceler = echoCanceler;
    }

    public boolean isRecordAudio() {
        return recordAudio;
    }

    /**
     * Whether the microphone runs with the echo canceler.
     */
    public boolean getMicConfig() {
        return echoCanceler;
    }

    /**
     * With the echo canceler on, playback heard while recording is brought to a normal level.
     */
    public boolean requiresVolumeNormalization() {
        return echoCanceler;
    }
}
