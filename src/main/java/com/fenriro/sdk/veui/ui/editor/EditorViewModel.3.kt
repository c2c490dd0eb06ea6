package com.fenriro.sdk.veui.ui.editor

import android.graphics.Matrix
import android.os.ParcelUuid
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.veui.domain.ActionEffectsHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.findEffectByUuid
import com.fenriro.sdk.veui.ext.replace
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

class EditorViewModel(
    private val effectsRepository: EffectsRepository,
    private val autoCutMusicHelper: AutoCutMusicHelper,
    private val durationFormatter: DurationFormatter,
    private val downloadingStateFlow: MutableStateFlow<DownloadState>,
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    companion object

    private var actionEffectsHelper: ActionEffectsHelper? = null

    private var appliedRecommendedSound: EditorMusicEffect? = null

    private var downloadingStateCollectionJob: Job? = null

    private val editorTotalDurationData = MutableLiveData<Int>()

    private val effectsAppliedData = MutableLiveData<Boolean>()

    private val transformationMatrix = Matrix()

    private val isAudioPlayerPlaying: MutableLiveData<Boolean> = MutableLiveData(false)

    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()

    private val autoCutTracksStateFlow = MutableStateFlow<List<AutoCutTrackState>>(emptyList())

    private suspend fun applyAutoCutMusic(trackId: String, trackFile: File) {
        SdkLogger.debug("AutoCut", "applyAutoCutMusic = $trackId")
        // Replaces the applied sound even when trackId is not in the list, which clears it to
        // null. Volume carries over from the previous sound (1.0 when none). Length is trackEnd -
        // trackStart, e.g. start 5000 and end 20000 give 15000 ms.
        appliedRecommendedSound = autoCutTracksStateFlow.value.firstOrNull { it.autoCutTrack.id == trackId }?.let {
            EditorMusicEffect(
                ParcelUuid(UUID.randomUUID()),
                trackFile.toUri(),
                it.autoCutTrack.trackEnd - it.autoCutTrack.trackStart,
                it.autoCutTrack.trackStart,
                0L,
                appliedRecommendedSound?.volume ?: 1.0f,
                0,
                trackFile.toUri(),
                it.autoCutTrack.trackEnd - it.autoCutTrack.trackStart,
                null,
                FadeEffect.EMPTY,
                it.autoCutTrack.trackName,
                it.autoCutTrack.trackDuration,
                null,
                MusicEffectType.TRACK,
                it.autoCutTrack.artist,
                imageUrl = it.autoCutTrack.imageUrl,
                trackSourceUrl = it.autoCutTrack.trackUrl
            )
        }
        calculateAdjustTrackData()

        // playState is read on Main. Playback restarts from the current position only if it was
        // already playing, so a paused editor stays paused.
        withContext(Dispatchers.Main) {
            if (playState.value == PlayState.PLAYING) {
                playRecommendedSoundFromCurrentPosition()
            }
        }
    }

    private suspend fun applyDownloadingState(
        downloadingState: DownloadState,
        listOfTracks: List<AutoCutTrackState>
    ): List<AutoCutTrackState> {
        // A finished track keeps the list unchanged unless a new download is in progress
        if (listOfTracks.any { it.downloadingState is AutoCutDownloadState.Done } && downloadingState !is DownloadState.Progress) {
            // Returning here skips the emit, so a finished track keeps its Done state when a later
            // Error or idle state arrives.
            return listOfTracks
        }
        val newValue =
            when (downloadingState) {
                is DownloadState.Progress -> {
                    listOfTracks.map {
                        AutoCutTrackState(
                            downloadingState = if (it.autoCutTrack.id == downloadingState.trackId) {
                                AutoCutDownloadState.InProgress
                            } else {
                                AutoCutDownloadState.Default
                            }, isPlaying = false, autoCutTrack = it.autoCutTrack
                        )
                    }
                }
                is DownloadState.Success -> {
                    listOfTracks.map {
                        val isDone = it.autoCutTrack.id == downloadingState.trackId
                        AutoCutTrackState(
                            downloadingState = if (isDone) AutoCutDownloadState.Done else AutoCutDownloadState.Default,
                            isPlaying = isDone,
                            autoCutTrack = it.autoCutTrack
                        )
                    }
                }
                is DownloadState.Error -> {
                    listOfTracks.map {
                        AutoCutTrackState(
                            downloadingState = AutoCutDownloadState.Default, isPlaying = false, autoCutTrack = it.autoCutTrack
                        )
                    }
                }
                else -> {
                    listOfTracks.map {
                        AutoCutTrackState(
                            downloadingState = AutoCutDownloadState.Default, isPlaying = false, autoCutTrack = it.autoCutTrack
                        )
                    }
                }
            }
        // Writing back into the flow that feeds the combine runs it again. It settles because
        // StateFlow ignores an equal list, and once a track is Done a non-Progress state returns
        // early.
        autoCutTracksStateFlow.emit(newValue)
        return newValue
    }

    private fun autoCutTracksState(): Flow<List<AutoCutTrackState>> {
        // This runs again when either the list or the download state changes. Repeated equal
        // results are dropped.
        return autoCutTracksStateFlow.combine(downloadingStateFlow) { listOfTracks, downloadingState ->
            applyDownloadingState(downloadingState, listOfTracks)
        }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)
    }

    private fun autoCutTracksStateFlow(): Flow<List<AutoCutTrackState>> {
        return autoCutTracksState().combine(
            isAudioPlayerPlaying.asFlow()
        ) { listOfTracks, isPlaying ->
            // Copy of autoCutTracksStateFlow with different isPlaying variable
            listOfTracks.map {
                // Only a Done track can show as playing, and only while the audio player plays.
                AutoCutTrackState(
                    autoCutTrack = it.autoCutTrack,
                    downloadingState = it.downloadingState,
                    isPlaying = it.downloadingState is AutoCutDownloadState.Done && isPlaying
                )
            }.distinctBy {
                // Only the first of several tracks that share the id from
                // extractRecommendedSoundTrackId is kept.
                autoCutMusicHelper.extractRecommendedSoundTrackId(it.autoCutTrack)
            }// distinctBy because remove equal tracks
        }.distinctUntilChanged()
            .flowOn(Dispatchers.Default)
    }

    /**
     * With no applied sound, duration and offset are 0, and the timeline is 0 until a total
     * duration is set.
     */
    private fun calculateAdjustTrackData() {
        val sound = appliedRecommendedSound
        _adjustTrackData.value = AdjustTrackData(
            duration = sound?.sourceDurationMs ?: 0,
            timelineDuration = editorTotalDurationData.value ?: 0,
            offsetPosition = sound?.startOnSourceMs ?: 0,
        )
        // The left label shows the offset into the source, and the right label shows the source
        // duration.
        _adjustTrackDurations.value = AdjustTrackDurations(
            leftTimelineDuration = durationFormatter.format(appliedRecommendedSound?.startOnSourceMs ?: 0),
            rightTimelineDuration = durationFormatter.format(appliedRecommendedSound?.sourceDurationMs ?: 0),
        )
    }

    private fun cancelCollectionOfDownloadingState() {
        downloadingStateCollectionJob?.cancel()
        // The job is cleared so that a cancelled collection is not cancelled again.
        downloadingStateCollectionJob = null
    }

    private fun changeCoordinatesOfCaptionEffectAndSerialize(
        originCoordinatesParams: ObjectEffectCoordinatesParams,
        effect: ObjectEffect.TextEffect,
        effects: Set<ObjectEffect>,
        coordinatesParams: ObjectEffectCoordinatesParams,
        serializeChanges: Boolean = true
    ) {
        val currentEffect = findEffectByUuid(effectsRepository.objectEffects(), effect.uuid.uuid)
        // Nothing changes when the effect is not in the repository or its drawable is not a
        // VisualEffectDrawable.
        val currentDrawable = currentEffect?.drawable as? VisualEffectDrawable ?: return

        // The drawable is moved only if its params are RectParams. The effect record is replaced
        // either way.
        val effectCoordinatesParams = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
            effect,
            originCoordinatesParams,
            coordinatesParams,
        )

        (currentDrawable.renderParamsProvider as? RectParams)?.setCoordinates(
            effectCoordinatesParams.x,
            effectCoordinatesParams.y,
            effectCoordinatesParams.width,
            effectCoordinatesParams.height,
            effectCoordinatesParams.scale,
            effectCoordinatesParams.rotation,
            transformationMatrix,
        )

        // A fresh timestamp marks the copy as the latest change.
        effect.copy(
            coordinates = effectCoordinatesParams,
            timestamp = System.currentTimeMillis(),
        ).also { newEffect ->
            effects.replace(newEffect)

            // The old entry is removed before the rebuilt one is added, so the repository never
            // holds both.
            effectsRepository.removeEffect(effect.uuid.uuid)
            effectsRepository.addEffect(
                createVisualTypedEffect(currentDrawable, newEffect.startOnTimelineMs.toInt(), newEffect.effectDurationMs.toInt())
            )

            // When serializeChanges is false, the set and repository are still updated, but
            // nothing is serialized.
            if (serializeChanges) {
                serializeEffect(newEffect)
            }
        }
    }

    private fun checkForAppliedEffectsOfType(effectType: Int) {
        // Reports false while no helper is set.
        effectsAppliedData.value = actionEffectsHelper?.containsAppliedEffectsOfType(effectType) ?: false
    }

}
