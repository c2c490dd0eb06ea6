package com.fenriro.sdk.veui.data.music

/**
 * All properties are var, so any holder of a shared instance can change it later. Every argument
 * left out takes the default shown, such as a 2 ms vibration.
 */
data class MusicEditorConfig(
    /**
     * Minimum audio duration value in milliseconds. Default value: 100 ms
     */
    var minAudioDurationMs: Long = 100,
    /**
     * Minimum audio duration value in milliseconds for voice over track.
     * Default value: 100 ms
     */
    var minVoiceRecordingMs : Long = 100,
    /**
     * Number of rows displayed in the music editor
     */
    var musicTimelineCount: Int = 4,
    /**
     * Max number of tracks that can be placed on the timeline
     */
    var maxTracks: Int = 10,
    /**
     * Duration in milliseconds when the device vibrates after doing an action
     */
    var musicEditorVibrateActionDurationMs: Long = 2,
    /**
     * Whether the music editor supports external music import.
     *
     * Default value is true.
     */
    var supportsExternalMusic: Boolean = true,
)
