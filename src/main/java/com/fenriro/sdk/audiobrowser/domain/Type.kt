package com.fenriro.sdk.audiobrowser.domain

/**
 * Kind of a music category offered by the V2 browser and the music library.
 */
enum class Type {
    ARTIST,
    COLLECTION,
    GENRE,
    MOOD,
    PLAYLIST
}
