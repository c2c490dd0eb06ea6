/*
 * Maps AudioSource lists to track entries that start neither playing nor downloading, and resets
 * those flags.
 */
@file:JvmName("AudioContentKt")

package com.fenriro.sdk.audiobrowser.domain

internal fun List<AudioSource>.asAudioTracks() =
    map { AudioContent.TrackState(it, isPlaying = false, isDownloading = false) }

/**
 * These casts throw ClassCastException if the list holds the other kind of entry.
 */
internal fun List<AudioContent>.asTracks() =
    map { it as AudioContent.TrackState }

internal fun List<AudioContent>.asCategories() =
    map { it as AudioContent.Category }

/**
 * Clears both flags, while resetDownloading clears only the download flag.
 */
internal fun List<AudioContent.TrackState>.resetPlaying() =
    map { it.copy(isPlaying = false, isDownloading = false) }

internal fun List<AudioContent.TrackState>.resetDownloading() =
    map { it.copy(isDownloading = false) }
