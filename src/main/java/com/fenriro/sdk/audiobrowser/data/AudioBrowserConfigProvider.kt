package com.fenriro.sdk.audiobrowser.data

/**
 * Allows for providing application custom behavior through [AudioBrowserConfig].
 */
interface AudioBrowserConfigProvider {
    fun getConfig(): AudioBrowserConfig
    fun setConfig(config: AudioBrowserConfig)
}
