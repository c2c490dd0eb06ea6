package com.fenriro.sdk.audiobrowser.data

/**
 * Which tracks the audio browser offers: remote (Mubert), the device library, or both.
 */
enum class AudioBrowserConfig {
    REMOTE,
    LOCAL,
    REMOTE_LOCAL
}
