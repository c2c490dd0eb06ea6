package com.fenriro.sdk.audiobrowser.ui

/**
 * Internal, so this tag is visible only within this module.
 */
internal const val AUDIO_BROWSER_V2_TAG = "AudioBrowserV2"
