/*
 * Builds the list of auto-cut music tracks from the themes stored in the session params file, puts
 * the currently applied music effect at the top, and publishes the list through a state flow.
 * Track downloads run as a single job in a scope the caller supplies, and the job copies each
 * state it receives into a download-state flow. Starting a new download cancels the previous one.
 * clearLoadedTracks resets both flows, and deleteCurrentTrack removes the applied music from both
 * the repository and the session file.
 */
package com.fenriro.sdk.veui.data.autocut

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import com.fenriro.sdk.veui.domain.setMusicEffects

internal class FenriroAutoCutMusicHelper(
    private val effectsRepository: EffectsRepository,
    private val sessionHelper: EditorSessionHelper,
    private val autoCutThemesRepository: AutoCutThemesRepository,
) : AutoCutMusicHelper {
    /**
     * Starts empty, so collectors see an empty list until prepareTracks emits.
     */
    private val _autoCutTracksStateFlow = MutableStateFlow<List<AutoCutTrack>>(emptyList())
    override val autoCutTracksFlow: Flow<List<AutoCutTrack>>
        get() = _autoCutTracksStateFlow

    /**
     * Holds the latest download state, Started until a download reports.
     */
    private val _downloadingState = MutableStateFlow<DownloadState>(DownloadState.Started)
    override val downloadingState: StateFlow<DownloadState>
        get() = _downloadingState

    /**
     * Holds only the most recent download job, which downloadTrack and cancelTrackDownloading
     * cancel.
     */
    private var downloadingJob: Job? = null

    override suspend fun prepareTracks() {
        val sessionParams = SessionJsonSerializer
            .deserializeAutoCutThemes(sessionHelper.getSessionParamsFile())

        // A null result from deserialization is treated like an empty theme list, which leads to
        // the empty emission below.
        val themes = sessionParams?.themes ?: emptyList()

        if (themes.isEmpty()) {
            SdkLogger.warning("AutoCut", "No tracks available for Recommended Sounds")
            _autoCutTracksStateFlow.emit(emptyList())
            return
        }

        val tracks = themes
            .map {
                // Every theme track gets 0L as its seventh argument, trackDuration for both
                // duration arguments and false as its last flag. The track built below for an
                // unmatched effect sets that flag to true.
                AutoCutTrack(
                    it.trackId,
                    it.trackName,
                    it.subtitle,
                    it.trackArtist,
                    it.trackUrl,
                    it.trackCoverUrl,
                    0L,
                    it.trackDuration,
                    it.trackDuration,
                    false
                )
            }
            .toMutableList()

        // Only the first music effect is considered. If it is not an EditorMusicEffect, the cast
        // yields null and no extra track is added below.
        val currentEffect = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
        val currentTrackId = currentEffect?.uuid?.uuid?.toString() ?: ""

        // The currently applied track goes to the top of the list; a track missing from the themes is added as local
        val currentTrackFromList = tracks.find { it.id == currentTrackId }
        // For example, themes A, B and C with B applied become B, A, C, and the list size stays
        // three.
        if (currentTrackFromList != null) {
            tracks.remove(currentTrackFromList)
            tracks.add(0, currentTrackFromList)
        } else if (currentEffect != null) {
            val autoCutTrack = AutoCutTrack(
                currentEffect.uuid.uuid.toString(),
                currentEffect.sourceTitle,
                currentEffect.subtitle,
                currentEffect.sourceArtist ?: "",
                currentEffect.sourceTrackUrl,
                currentEffect.coverUrl,
                0L,
                currentEffect.sourceDurationMs,
                currentEffect.sourceDurationMs,
                true
            )
            SdkLogger.debug("AutoCut", "Put track to top = $autoCutTrack")
            tracks.add(0, autoCutTrack)
        }

        _autoCutTracksStateFlow.emit(tracks)
    }

    override suspend fun clearLoadedTracks() {
        _autoCutTracksStateFlow.emit(listOf())
        _downloadingState.emit(DownloadState.Started)
    }

    override fun downloadTrack(coroutineScope: CoroutineScope, trackId: String, trackUrl: String) {
        // Cancelling first means only one download feeds the state flow. Until the new job emits,
        // the flow still shows whatever the previous download last reported.
        downloadingJob?.cancel()
        downloadingJob = coroutineScope.launch {
            val downloadState = autoCutThemesRepository.downloadAudioTrack(trackId, trackUrl)
            // Each state from the repository flow is forwarded unchanged. Collection ends when
            // that flow completes or the job is cancelled.
            downloadState.collect {
                _downloadingState.emit(it)
            }
        }
    }

    /**
     * The state flow is not reset here, so it keeps the last state the cancelled download
     * reported. Only clearLoadedTracks sets it back to Started.
     */
    override fun cancelTrackDownloading() {
        downloadingJob?.cancel()
    }

    override fun extractRecommendedSoundTrackId(track: AutoCutTrack): String {
        return autoCutThemesRepository.extractRecommendedSoundTrackId(track)
    }

    /**
     * Clears the applied music in memory and writes an empty music-effect list to the session
     * file, so the two stay in step.
     */
    override fun deleteCurrentTrack() {
        effectsRepository.setMusicEffects(emptyList())
        SessionJsonSerializer
            .serializeMusicEffects(
                sessionHelper.getSessionParamsFile(),
                SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(emptyList())
            )
    }
}
