/*
 * Converts the two audio browser track models into core TrackData, mapping uri to localUri and
 * null subtitles to empty strings.
 */
package com.fenriro.sdk.audiobrowser.ext

import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.core.data.TrackData
import java.util.UUID

fun DurationTrackData.toTrackData(): TrackData {
    return TrackData(
        id = id,
        title = title,
        localUri = uri,
        subtitle = subtitle.orEmpty(),
        fromMs = fromMs,
        toMs = toMs
    )
}

fun AudioSource.toTrackData(): TrackData {
    return TrackData(
        id = try {
            UUID.fromString(id)
        } catch (e: Throwable) {
            UUID.randomUUID()
        },
        title = title,
        localUri = uri,
        artist = subtitle,
        fromMs = fromMs,
        toMs = toMs,
        coverUrl = imageUrl ?: "",
        sourceUrl = sourceUrl,
        subtitle = subtitle ?: ""
    )
}
