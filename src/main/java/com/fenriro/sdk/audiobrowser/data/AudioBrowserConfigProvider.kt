package com.fenriro.sdk.audiobrowser.data

/**
 * Allows for providing application custom behavior through [AudioBrowserConfig].
 */
interface AudioBrowserConfigProvider {
    var config: AudioBrowserConfig
}
