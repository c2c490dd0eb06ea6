package com.fenriro.sdk.audiobrowser.domain

/**
 * Log tag for Auto-Cut
 */
const val LOG_TAG_AUTO_CUT = "AutoCut"

/**
 * Opens the host's music library to pick the sound recommended for Auto-Cut; the track is
 * applied without cutting.
 */
class AutocutRecommendedSoundProvider : AbstractMusicLibraryProvider() {
    override val fromRecommendedSound: Boolean = true
}
