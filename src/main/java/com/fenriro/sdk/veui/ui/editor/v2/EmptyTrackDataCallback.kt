/*
 * No-op track data callback that discards the received value, including null.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.core.data.TrackData

/**
 * @see VideoEditorV2Fragment.requestAudioTrack
 */
private object EmptyTrackDataCallback : (TrackData?) -> Unit {
    override fun invoke(trackData: TrackData?) = Unit
}
