/*
 * Declares the music operations that a caller needs: a stream of track lists, a download state
 * that can be observed, and calls to prepare, download, cancel, delete and clear tracks.
 */
package com.fenriro.sdk.ve.data.autocut

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface AutoCutMusicHelper {
    val autoCutTracksFlow: Flow<List<AutoCutTrack>>
    val downloadingState: StateFlow<DownloadState>

    fun extractRecommendedSoundTrackId(track: AutoCutTrack): String
    suspend fun clearLoadedTracks()
    suspend fun prepareTracks()
    fun cancelTrackDownloading()
    fun downloadTrack(coroutineScope: CoroutineScope, trackId: String, trackUrl: String)
    fun deleteCurrentTrack()
}
