/*
 * The three states IVideoRecorder.getRecordingState can report.
 */
package com.fenriro.sdk.video;

public enum RecordingState {
    STOPPED, IN_PROGRESS, PAUSED
}
