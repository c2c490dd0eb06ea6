/*
 * An entry in a browser list: either a category or a track with its playing and downloading flags.
 */
package com.fenriro.sdk.audiobrowser.domain

sealed class AudioContent {

    data class Category(
        val data: AudioContentCategory,
    ) : AudioContent()

    data class TrackState(
        val source: AudioSource,
        val isPlaying: Boolean,
        val isDownloading: Boolean,
    ) : AudioContent()
}
