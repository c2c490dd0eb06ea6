package com.fenriro.sdk.audiobrowser.data

/**
 * Mubert access (licence and token, supplied by the host) and the parameters of generated tracks.
 */
data class MubertApiConfig(
    val mubertLicence: String = "",
    val mubertToken: String = "",
    val generatedTrackDurationSec: Long = 60,
    val generatedTrackFormat: String = "mp3",
    val generatedTrackIntencity: String = "high",
    val generateTrackBitrate: Int = 128,
    val generatedTracksAmount: Int = 10
)
