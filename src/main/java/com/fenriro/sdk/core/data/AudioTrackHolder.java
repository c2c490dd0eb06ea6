package com.fenriro.sdk.core.data;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

/**
 * Holds the music track chosen for a screen, observable through {@link #getAudioTrackData()}.
 */
public interface AudioTrackHolder {
    LiveData<TrackData> getAudioTrackData();

    @Nullable
    TrackData getAudioTrack();

    void setAudioTrack(@Nullable TrackData trackData);
}
