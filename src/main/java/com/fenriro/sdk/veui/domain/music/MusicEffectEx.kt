/*
 * Builds TrackData from a music effect, where the end is source start plus duration, so 2000 and
 * 500 give 2500.
 */
package com.fenriro.sdk.veui.domain.music

import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal fun EditorMusicEffect.getTrackData(): TrackData {
    return TrackData(
        uuid.uuid,
        sourceTitle,
        sourceUri,
        sourceArtist,
        startOnSourceMs,
        startOnSourceMs + effectDurationMs
    )
}
