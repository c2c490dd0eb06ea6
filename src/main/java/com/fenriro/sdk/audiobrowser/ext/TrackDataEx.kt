package com.fenriro.sdk.audiobrowser.ext

import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.core.data.TrackData
import java.util.UUID

fun DurationTrackData.toTrackData(): TrackData {
    return TrackData(
        id = id,
        title = title,
        uri = uri,
        subtitle = subtitle,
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
        uri = uri,
        subtitle = subtitle,
        fromMs = fromMs,
        toMs = toMs,
        imageUrl = imageUrl ?: "",
        sourceUrl = sourceUrl,
        previewImage = subtitle ?: ""
    )
}
