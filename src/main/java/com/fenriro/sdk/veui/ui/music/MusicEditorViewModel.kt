/*
 * Drives the music editor screen. It holds the music, track and voice effects on the timeline,
 * mirrors every change into the shared effects repository and the video player, and writes the
 * final list to the session file. Effects arrive through setMusicEffects, addToTrackList or the
 * voice-recording flow. Each of these ends in setEffectListInternal or addMusicEffect on the main
 * dispatcher, while file, equalizer and waveform work runs on IO. A trimmer sub-editor changes the
 * selected effect through musicTrimmerData and editMusicPlayer until saveTrimmedMusicTrack writes
 * it back. The initial effects and volumes are kept as a baseline so that changes can be detected,
 * discarded or saved, and viewState decides what Back does.
 */
package com.fenriro.sdk.veui.ui.music

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.RemoteException
import android.util.Range
import androidx.core.net.toFile
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.recalculated
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.isPipApplied
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.processing.Equalizer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.data.VoiceRecorder
import com.fenriro.sdk.veui.data.VoiceRecorderErrorListener
import com.fenriro.sdk.veui.data.music.EqualizerEffectsHandler
import com.fenriro.sdk.veui.data.music.MusicEditorActionProvider
import com.fenriro.sdk.veui.data.music.MusicEditorConfig
import com.fenriro.sdk.veui.data.music.MusicEffectTimelineEditorAction
import com.fenriro.sdk.veui.data.music.MusicTrimmerData
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton
import com.fenriro.sdk.veui.domain.VoiceRecord
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.notEqual
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import com.fenriro.sdk.veui.domain.music.ApplyingEffectInfo
import com.fenriro.sdk.veui.domain.music.EqualizerEffectData
import com.fenriro.sdk.veui.domain.music.MusicEffectError
import com.fenriro.sdk.veui.domain.music.getTrackData
import com.fenriro.sdk.veui.ui.TimelineBaseViewModel
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.os.SystemClock
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.ve.processing.FFmpegException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import android.os.ParcelUuid
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter
import androidx.lifecycle.Observer
import com.fenriro.sdk.veui.ui.music.MusicEditorViewModel.MusicEditorViewState
import com.fenriro.sdk.ve.ext.getSpeedPosition
import com.fenriro.sdk.ve.media.WavWriter

/**
 * Most constructor arguments go unchanged to the timeline base class. The music-specific
 * collaborators are kept as properties so that the top-level extension functions further down can
 * reach them.
 */
class MusicEditorViewModel(
    context: Context,
    videoPlayerProvider: VideoPlayerProvider,
    maskRenderFactory: IMaskRendererFactory,
    effectRepository: EffectsRepository,
    mediaSizeResolver: MediaSizeResolver,
    mediaResolutionProvider: MediaResolutionProvider,
    vibrationManager: VibrationManager,
    timelineDurationFormatter: DurationFormatter,
    sessionHelper: EditorSessionHelper,
    playerScaleType: PlayerScaleType,
    aspectRatioProvider: AspectRatioProvider,
    thumbAspectProvider: ThumbAspectProvider,
    val musicEditorConfig: MusicEditorConfig,
    val editMusicPlayer: EditMusicPlayer,
    val trimmerDurationFormatter: DurationFormatter,
    private val actionsProvider: MusicEditorActionProvider,
    val trackDataValidator: TrackDataValidator,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    internal val musicDataExtractor: MusicDataExtractor,
    internal val voiceRecorder: VoiceRecorder,
    internal val draftManager: DraftManager,
    internal val equalizer: Equalizer,
    private val equalizerEffectsHandler: EqualizerEffectsHandler,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val audioTrackHolder: AudioTrackHolder,
    thumbCollectorsCache: ThumbCollectorsCache,
    val pipVolumeParamsProvider: AdvancedAudioVolumeParamsProvider
) : TimelineBaseViewModel<EditorMusicEffect>(
    context,
    videoPlayerProvider,
    maskRenderFactory,
    effectRepository,
    sessionHelper,
    mediaSizeResolver,
    vibrationManager,
    timelineDurationFormatter,
    mediaResolutionProvider,
    playerScaleType,
    aspectRatioProvider,
    thumbAspectProvider,
    thumbCollectorsCache
) {

    // Start and end in ms of the trimmed part of the selected source. onEditableTrackRangeChanged
    // derives them from percentage bounds.
    private val _selectedMusicTrackPositionMsRange = MutableLiveData<LongRange>()
    // Cursor time in ms inside the selected source, converted from a 0–100 progress value.
    private val _selectedSoundPlayerPosData = MutableLiveData<Long>()

    // Baseline captured in setMusicEffects. containsChanges, discardChanges, saveMusicEffects and
    // shouldDeleteEffectFile compare against it by uuid, so it must be set before any of them
    // runs.
    private var initialMusicEffects: List<EditorMusicEffect> = emptyList()
    // Emits one event when recording starts (flag true) and one when it stops (flag false), each
    // carrying the player position at that moment.
    private val _applyingVoiceRecording = MutableLiveData<Event<ApplyingEffectInfo>>()
    // Starts in EDIT_MUSIC. The voice-recording methods and resumeToEditMusic move it between
    // states.
    private val _viewState = MutableLiveData(MusicEditorViewState.EDIT_MUSIC)
    // A read-only mediator that forwards every _viewState value. Being a MediatorLiveData, it only
    // receives values while it has an active observer, and its value is null until then.
    val viewState: LiveData<MusicEditorViewState> = MediatorLiveData<MusicEditorViewState>().apply {
        addSource(_viewState) { state -> value = state }
    }
    // The running equalizer job. It is kept so that a newer selection or
    // cancelApplyingEqualizerEffect can cancel it before another job starts.
    private var applyEqualizerEffectJob: Job? = null
    private val _backPressedCallback = MutableLiveData<Event<Boolean>>()

    /**
     * track original video volume and video on PIP volume
     */
    private var initialVideoVolume = 1F
    // Both stay 1 until setupInitialVideoVolume copies the repository values. discardChanges
    // writes them back, and containsVolumeChanges compares against them.
    private var initialAdditionalSourceVolume = 1F
    // UI mirror of the original video volume. It is written by setVideoVolume and
    // setupInitialVideoVolume.
    private val _videoVolume = MutableLiveData<Float>()

    // Explicit trimmer edits: volume, fade and range changes made before saving.
    private val _musicTrimmerData = MutableLiveData<MusicTrimmerData>()
    // Merges the trimmer edits with the selected effect, and whichever changed last wins.
    // Selecting an effect resets the trimmer state to that effect's fade, duration and volume,
    // while a null selection keeps the previous value.
    val musicTrimmerData = MediatorLiveData<MusicTrimmerData>().apply {
        addSource(_musicTrimmerData) { data -> value = data }
        addSource(selectedEffect) { effect ->
            effect?.let {
                value = MusicTrimmerData(it.fadeEffect, it.effectDurationMs, it.volume)
            }
        }
    }

    // On a recorder error, the error is posted with postValue so the callback can run from any
    // thread, the exception is routed through handleVoiceRecordingException, and recording is
    // cancelled. Cancelling removes the partial effect and file and returns to EDIT_MUSIC.
    private val voiceRecordingErrorListener = object : VoiceRecorderErrorListener {
        override fun onError(e: Throwable) {
            baseEffectError.postValue(Event(MusicEffectError.VoiceRecordingError))
            handleVoiceRecordingException(e)
            cancelVoiceRecording()
        }
    }

    // Passed to the track picker in requestTrack. When the picked track was already on the
    // timeline, this holds the existing effect rather than the new copy.
    internal var lastAddedMusicEffect: EditorMusicEffect? = null

    // Set by stopVoiceRecordingSaveLaunch once a long-enough recording is saved. It is cleared
    // when the record is added to the list or when its file is deleted.
    internal var voiceRecord: VoiceRecord? = null
    // Player positions in ms, captured when recording starts and stops. They are converted through
    // the speed stack only when the duration is computed.
    internal var startVoiceRecordPosition = 0
    internal var stopVoiceRecordPosition = 0

    // Null means no volume drag is in progress. Otherwise it holds the play state from when the
    // drag began, so playback can resume afterwards.
    private var restorePlayingAfterVolumeChange: Boolean? = null

    // Kept in a field because removeMusicEffectsCallback in release needs the same reference that
    // setMusicEffects registered.
    private val onMusicEffectsChangedCallback: (List<MusicEffect>) -> Unit = { effects ->
        videoPlayer?.setMusicEffects(effects)
    }

    val equalizerEffectData: LiveData<List<EqualizerEffectData>> =
        equalizerEffectsHandler.equalizerEffectData

    // Number of timeline rows effects may occupy, taken from the config.
    override val timelineCount: Int = musicEditorConfig.musicTimelineCount

    override val thumbCollectorName: String = TAG

    override fun canDrawObjectEffects(): Boolean = true

    // Checks run in order and the first failure is returned. A null player position counts as 0.
    // Example: with maxTracks 5, five effects give TrackLimitReachedError even if there is room.
    // With total 10000, position 9000 and minAudioDurationMs 2000, the result is
    // InvalidDurationError because only 1000 ms remain.
    override val possibleAddEffectError: EffectError? get() {
        val playerPos = playerPositionMsData.value ?: 0

        return when {
            currentEffects.size >= musicEditorConfig.maxTracks -> MusicEffectError.TrackLimitReachedError
            totalDurationMs - playerPos < musicEditorConfig.minAudioDurationMs -> EffectError.InvalidDurationError
            getAvailableTimelineIndices(
                currentEffects, playerPos.toLong(), musicEditorConfig.minAudioDurationMs
            ).isEmpty() -> EffectError.NoSpaceError
            else -> null
        }
    }

    // Only EditorMusicEffect instances are kept, and any other MusicEffect is dropped. The list
    // becomes both the baseline and the current list, and is pushed to the player right away,
    // before its waveforms exist.
    override fun setMusicEffects(musicEffects: List<MusicEffect>) {
        val musicEffects = musicEffects.filterIsInstance<EditorMusicEffect>()
        initialMusicEffects = musicEffects
        setEffectListInternal(musicEffects)
        effectsRepository.addMusicEffectsCallback(onMusicEffectsChangedCallback)
        videoPlayer?.setMusicEffects(musicEffects)

        // Extraction runs on IO. The wave data is merged into the current list on Main, where
        // setEffectListInternal is called everywhere else.
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            val effectsWithWaveData = musicEffects.map { effect -> getMusicEffectWithWaveData(effect) }
            withContext(CoroutineDispatcherProvider.Main) {
                // The waveforms are merged by uuid into currentEffects as it is at merge time.
                // Effects deleted during extraction therefore do not come back, and effects added
                // meanwhile stay unchanged.
                val waveDataByUuid = effectsWithWaveData.associateBy { it.uuid }
                setEffectListInternal(currentEffects.map { effect ->
                    waveDataByUuid[effect.uuid]?.let { effect.copy(waveData = it.waveData) } ?: effect
                })
            }
        }
    }

    // Unregisters the repository callback before the base release, so that player updates stop
    // together with the view model.
    override fun release() {
        effectsRepository.removeMusicEffectsCallback(onMusicEffectsChangedCallback)
        super.release()
    }

    fun setViewState(viewState: MusicEditorViewState) {
        _viewState.value = viewState
    }

    // Also hands the effect's equalizer setting to the handler, so the equalizer list reflects the
    // newly selected effect.
    override fun selectEffect(effect: EditorMusicEffect) {
        setSelectedEffect(effect)
        equalizerEffectsHandler.postEffects(effect.equalizerEffect)
    }

    // The effect is first adjusted to the current speed stack. The repository copy is only
    // replaced when the base class accepts the update, and the base result is returned unchanged.
    override fun updateEffect(effect: EditorMusicEffect): Boolean {
        val effectWithSpeed = effect.recalculateEffect(effectsRepository.effects.speedStack)
        val updateResult = super.updateEffect(effectWithSpeed)
        if (updateResult) {
            effectsRepository.addMusicEffect(effectWithSpeed)
        }
        return updateResult
    }

    // Shifts every row up by topOffset. For example, row 3 with an offset of 1 becomes row 2.
    override fun updateEffectsIndexes(topOffset: Int, effects: List<EditorMusicEffect>): List<EditorMusicEffect> =
        effects.map { effect -> effect.copy(timelineIndex = effect.timelineIndex - topOffset) }

    // Does nothing without a selection. The uuid is taken from the selection before the base class
    // deletes it.
    override fun deleteSelectedEffect() {
        val effect = selectedEffectValue ?: return
        effectsRepository.removeMusicEffect(effect.uuid)
        super.deleteSelectedEffect()
    }

    // addToTrackListLaunch does the extraction on IO and switches to main itself for every list
    // change.
    fun addToTrackList(track: TrackData) {
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            addToTrackListLaunch(track)
        }
    }

    // Stores the volume in the repository so that saving and discarding see it, then rebuilds
    // videoRanges with it and hands the ranges to the player.
    fun setAdditionalVideoTrackVolume(volume: Float) {
        effectsRepository.additionalAudioVolume = volume
        videoRanges = applyAdditionalAudioVolume(videoRanges, volume).toMutableList()
        videoPlayer?.setVideoRanges(videoRanges)
    }

    /**
     * Mute original video audio (track playing in the video) and additional video audio (audio from PIP videos)
     */
    internal fun muteAudio(mute: Boolean) {
        // Muting zeroes both video volumes and gives the player zero-volume copies of the music
        // effects. The repository keeps the real volumes, which is what lets unmute restore them.
        // The cast requires every repository music effect to be an EditorMusicEffect.
        if (mute) {
            applyVolumesInternal(
                originalVideoVolume = 0f,
                additionalAudioVolume = 0f
            )
            val mutedMusicEffects = effectsRepository.musicEffects.map { musicEffect ->
                (musicEffect as EditorMusicEffect).copy(volume = 0f)
            }
            videoPlayer?.setMusicEffects(mutedMusicEffects)
        } else {
            // Unmuting restores the volumes and effects stored in the repository.
            applyVolumesInternal(
                originalVideoVolume = effectsRepository.originalVideoVolume,
                additionalAudioVolume = effectsRepository.additionalAudioVolume
            )
            videoPlayer?.setMusicEffects(effectsRepository.musicEffects)
        }
    }

    /**
     * Apply volume values for video
     * @param originalVideoVolume volume for original video audio track
     * @param additionalAudioVolume volume for audio from additional videos on PIP
     */
    private fun applyVolumesInternal(originalVideoVolume: Float, additionalAudioVolume: Float) {
        // The main track volume goes straight to the player. The PIP volume is applied through
        // videoRanges instead.
        videoPlayer?.setVolume(originalVideoVolume)
        videoRanges = applyAdditionalAudioVolume(videoRanges, additionalAudioVolume).toMutableList()
        videoPlayer?.setVideoRanges(videoRanges)
    }

    // Writes the current list to the repository and to the session file, together with both
    // volumes. It then deletes the files of baseline effects that are no longer in the list.
    fun saveMusicEffects() {
        effectsRepository.musicEffects = currentEffects

        sessionHelper.getSessionParamsFile().let { file ->
            val musicEffectsSerializable: List<SerializableMusicEffectParams> =
                SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(currentEffects)

            SessionJsonSerializer.run {
                serializeMusicEffects(file, musicEffectsSerializable)
                serialize(file, effectsRepository.originalVideoVolume)
                serializeAdditionalSourceVolume(file, effectsRepository.additionalAudioVolume)
            }

            val currentEffectsIds = currentEffects.map { effect -> effect.uuid }
            initialMusicEffects
                .filterNot { effect -> currentEffectsIds.contains(effect.uuid) }
                .forEach { effect ->
                    if (effect.sourceUri != audioTrackHolder.audioTrackData.value?.localUri) {
                        deleteEffectFile(effect)
                    }
                }
        }
    }

    // An active recording is stopped and saved before the base stop runs.
    override fun stop() {
        if (isVoiceRecordingInProgress()) {
            stopApplyingVoiceRecording()
        }

        super.stop()
    }

    // Restores the baseline effects and volumes in the repository and the player's main volume. It
    // then deletes the files of effects that were added this session, meaning those whose uuid is
    // not in the baseline.
    fun discardChanges() {
        effectsRepository.musicEffects = initialMusicEffects

        effectsRepository.originalVideoVolume = initialVideoVolume
        effectsRepository.additionalAudioVolume = initialAdditionalSourceVolume
        videoPlayer?.setVolume(initialVideoVolume)

        initialMusicEffects.map { it.uuid }.let {
            currentEffects.filterNot { effect -> it.contains(effect.uuid) }
        }.forEach { deleteEffectFile(it) }
    }

    // True when the current video ranges contain PIP content.
    fun hasPipVideos(): Boolean = videoRanges.isPipApplied()

    /**
     * Discard volume if user press Back.
     * If [previousOriginalVolume] is null video volume is not changed
     * If [previousAdditionalVolume] is null PIP video volume is not changed
     *
     * @param previousOriginalVolume original video track (or from gallery) volume to restore if user press cancel/back
     * @param previousAdditionalVolume PIP recorded video volume to restore if user press cancel/back
     */
    fun discardVolumes(
        previousOriginalVolume: Int?,
        previousAdditionalVolume: Int?
    ) {
        // The volume changes are bracketed by handleVolumeChanges, so playback pauses while
        // volumes change and resumes afterwards. When both arguments are null, nothing happens.
        val hasToUpdateAnyVolume = previousOriginalVolume != null || previousAdditionalVolume != null
        //indicate that user started to change volume
        if (hasToUpdateAnyVolume) {
            handleVolumeChanges(inProgress = true)
        }

        //apply volume for the original video
        previousOriginalVolume?.let {
            setVideoVolume(previousOriginalVolume.asSystemAudioVolume())
        }

        //apply volume for additional video added to PIP
        previousAdditionalVolume?.let {
            setAdditionalVideoTrackVolume(previousAdditionalVolume.asSystemAudioVolume())
        }

        //indicate that user finished to change volume
        if (hasToUpdateAnyVolume) {
            handleVolumeChanges(inProgress = false)
        }
    }

    // Only music effects are handled, and only when no other current effect uses the same
    // sourceUri. Every file in the current draft directory tree whose name without extension
    // equals the source name or "transformed_" plus that name is deleted. For example, song.mp3
    // matches song.wav and transformed_song. The draft must be a Draft, or the cast fails.
    override fun deleteEffectFile(effect: TimedEffect) {
        if (effect !is EditorMusicEffect) return
        if (hasNoEffectsWithSameSourceUri(effect)) {
            val originalFileName = effect.sourceUri.toFile().nameWithoutExtension
            (draftManager.current.value as Draft).dir.walkTopDown().forEach {
                if (
                    it.nameWithoutExtension == originalFileName ||
                    it.nameWithoutExtension == "transformed_${originalFileName}"
                ) {
                    it.delete()
                }
            }
        }
    }

    // The effect itself is excluded by uuid. If no other effects remain, the result is true.
    private fun hasNoEffectsWithSameSourceUri(effect: EditorMusicEffect): Boolean =
        currentEffects.filterNot { item -> item.uuid == effect.uuid }
            .let { effects ->
                if (effects.isNotEmpty()) {
                    effects.none { item -> item.sourceUri == effect.sourceUri }
                } else {
                    true
                }
            }

    /**
     * Calculate progress of audio editor
     * @param msPos selected point
     * @return position relative to the selected track source duration
     */
    fun calculateProgress(msPos: Long): Float =
        (selectedEffectValue?.sourceDurationMs?.toFloat() ?: 0f)
            .let { if (it > 0f) msPos / it else 0f }

    /*
     * Handle editable track range changes
     */
    fun onEditableTrackRangeChanged(contentRange: Range<Float>) {
        // Range bounds are percentages of the source. Example: 60000 ms with range 10..50 gives
        // 6000..30000 ms and a new duration of 24000. The fade is recalculated for that duration
        // and applied to the preview player. With no selection, both bounds become 0.
        editMusicPlayer.setRange(contentRange)
        (selectedEffect.value?.sourceDurationMs ?: 0L).toFloat()
            .let { sourceDurationMs ->
                val startMs = contentRange.lower * sourceDurationMs / 100
                val endMs = contentRange.upper * sourceDurationMs / 100
                _selectedMusicTrackPositionMsRange.value = LongRange(startMs.toLong(), endMs.toLong())
                musicTrimmerData.value?.let { trimmerData ->
                    val newDuration = (endMs - startMs).toLong()
                    val updatedFadeEffect = trimmerData.fadeEffect.recalculated(newDuration)
                    editMusicPlayer.applyFade(updatedFadeEffect)

                    //update UI state
                    _musicTrimmerData.value = trimmerData.copy(
                        fadeEffect = updatedFadeEffect,
                        playbackDuration = newDuration
                    )
                }
            }
    }

    /*
     * Handle editable track cursor position time updates
     * @param [cursorProgress] position of the cursor in the range of 0-100
     */
    fun onEditableTrackCursorPosTimeUpdate(cursorProgress: Float) {
        val totalDuration = selectedEffect.value?.sourceDurationMs ?: 0L
        // Example: a progress of 25 on a 60000 ms source gives 15000 ms.
        _selectedSoundPlayerPosData.value = (cursorProgress * totalDuration / 100).roundToLong()
    }

    fun handleTrack(
        hostFragment: WeakReference<Fragment>,
        intent: Intent,
        block: (TrackData?) -> Unit
    ) {
        // Forwards the picker result and callback to the content provider unchanged.
        musicTrackProvider.handleResult(hostFragment, intent, block)
    }

    fun onEditableTrackCursorPosChanged(cursorProgress: Float) {
        // The float progress is rounded to the nearest Int before seeking, so 12.5 becomes 13.
        editMusicPlayer.seekTo(cursorProgress.roundToInt())
    }

    fun onCloseMusicEditor() {
        // Empties only the view model list. The repository keeps its effects.
        setEffectListInternal(emptyList())
    }

    fun recalculateEffect(effect: EditorMusicEffect): EditorMusicEffect =
        effect.recalculateEffect(effectsRepository.effects.speedStack)

    // Has effect only when trimmer state exists. It changes the UI state and the preview player,
    // and the effect itself is untouched until saveTrimmedMusicTrack.
    fun updateSelectedTrackVolume(volume: Float) {
        musicTrimmerData.value?.let { trimmerData ->
            //update UI state
            _musicTrimmerData.value = trimmerData.copy(volume = volume)
            //update player volume
            editMusicPlayer.setVolume(volume)
        }
    }

    // The progress is used as the fade-in length in ms, so 1500 means a 1.5 s fade-in. Only the
    // trimmer state and preview player change.
    fun updateSelectedTrackFadeIn(progress: Int) {
        musicTrimmerData.value?.let { trimmerData ->
            val updatedFadeEffect = trimmerData.fadeEffect.copy(fadeInDurationMs = progress.toLong())

            //update UI state
            _musicTrimmerData.value = trimmerData.copy(fadeEffect = updatedFadeEffect)

            //update player fade
            editMusicPlayer.applyFade(updatedFadeEffect)
        }
    }

    // Same as fade-in, but sets fadeOutDurationMs from the progress value in ms.
    fun updateSelectedTrackFadeOut(progress: Int) {
        musicTrimmerData.value?.let { trimmerData ->
            val updatedFadeEffect = trimmerData.fadeEffect.copy(fadeOutDurationMs = progress.toLong())

            //update UI state
            _musicTrimmerData.value = trimmerData.copy(fadeEffect = updatedFadeEffect)

            //update player fade
            editMusicPlayer.applyFade(updatedFadeEffect)
        }
    }

    // Example: a 60000 ms source with range 10..50 gives startContentMs 6000 and 24000 ms of
    // content. The timeline duration comes from calculateEffectDurationMs for the effect's row and
    // start. Volume defaults to 1 and fade to EMPTY when the trimmer has no state.
    fun saveTrimmedMusicTrack(range: Range<Float>) {
        // Does nothing without a selection. startContentMs stays a float until it is rounded into
        // startOnSourceMs.
        selectedEffect.value?.let { musicEffect ->
            val startContentMs = range.lower * musicEffect.sourceDurationMs / 100
            val contentDurationMs =
                (range.upper * musicEffect.sourceDurationMs / 100 - startContentMs).roundToLong()
            // The content length may be shortened so the effect fits its row from its start
            // position on, and the normal-speed duration is set to the same value.
            val durationMs = calculateEffectDurationMs(
                musicEffect.timelineIndex,
                musicEffect.startOnTimelineMs,
                contentDurationMs
            )
            val fadeEffect = musicTrimmerData.value?.fadeEffect ?: FadeEffect.EMPTY
            val updatedMusicEffect = musicEffect.copy(
                startOnSourceMs = startContentMs.roundToLong(),
                volume = musicTrimmerData.value?.volume ?: 1f,
                effectDurationMs = durationMs,
                normalSpeedEffectDurationMs = durationMs,
                fadeEffect = fadeEffect
            ).recalculateEffect(effectsRepository.effects.speedStack)
            updateEffect(updatedMusicEffect)
            selectEffect(updatedMusicEffect)
            effectsRepository.addMusicEffect(updatedMusicEffect)
        }
    }

    val selectedMusicTrackPositionMsRange: LiveData<LongRange>
        get() = _selectedMusicTrackPositionMsRange

    val selectedSoundPlayerPosData: LiveData<Long>
        get() = _selectedSoundPlayerPosData

    /**
     * Returns the available actions, each enabled or disabled depending on its category and the player's state.
     *
     * @param playing a player's state, where true means the player is playing something, otherwise false.
     */
    fun getAvailableActions(playing: Boolean): List<TimelineEffectEditorActionButton> {
        // While playing, only actions of category 3 are enabled. While paused, every action except
        // category 2 is enabled.
        val actions = actionsProvider.provide(musicEditorConfig.supportsExternalMusic)
        return actions.map { action ->
            val isEnabled = if (playing) {
                action.category == 3
            } else {
                action.category != 2
            }
            TimelineEffectEditorActionButton(action, isEnabled)
        }
    }

    fun getAvailableActionsForEffect(effect: EditorMusicEffect?): List<MusicEffectTimelineEditorAction> {
        // Voice effects also get the Effects (equalizer) action. Track types get Edit and Delete,
        // and a null or other type gets none.
        return when (effect?.type) {
            MusicEffectType.VOICE -> listOf(
                MusicEffectTimelineEditorAction.Effects(),
                MusicEffectTimelineEditorAction.Edit(),
                MusicEffectTimelineEditorAction.Delete()
            )

            MusicEffectType.TRACK, MusicEffectType.CAMERA_TRACK -> listOf(
                MusicEffectTimelineEditorAction.Edit(),
                MusicEffectTimelineEditorAction.Delete()
            )

            else -> emptyList()
        }
    }

    /**
     * Returns an information about a start of voice recording effect is applying.
     */
    fun getApplyingVoiceRecording(): LiveData<Event<ApplyingEffectInfo>> =
        _applyingVoiceRecording

    /**
     * Starts applying of voice recording effect.
     */
    fun startApplyingVoiceRecording() {
        // Example: total 30000 ms, position 29500 and minVoiceRecordingMs 1000 leave 500 ms, so an
        // error is shown and nothing starts. Otherwise recording starts, playback begins and a
        // start event carries the position.
        val playerPos = playerPositionMsData.value ?: 0
        if (totalDurationMs - playerPos < musicEditorConfig.minVoiceRecordingMs) {
            baseEffectError.value = Event(MusicEffectError.InvalidVoiceRecordingDurationError)
        } else {
            startVoiceRecordingInternal()
            setPlayState(true)
            _applyingVoiceRecording.value = Event(ApplyingEffectInfo(true, playerPos))
        }
    }

    // Removes the pending record from the repository, deletes its file and seeks back to where
    // recording began. postValue lets this run from the IO coroutine in
    // stopVoiceRecordingSaveLaunch, and the state returns to START_VOICE_RECORDING so the user can
    // record again.
    fun resetVoiceRecording() {
        voiceRecord?.let { effectsRepository.removeMusicEffect(it.id) }
        clearVoiceRecordingFiles()
        videoPlayer?.seekTo(startVoiceRecordPosition, false)

        _viewState.postValue(MusicEditorViewState.START_VOICE_RECORDING)
    }

    /**
     * Stops applying of voice recording effect.
     */
    fun stopApplyingVoiceRecording() {
        // The stop event carries the position read here. stopVoiceRecordingInternal then reads the
        // position again as the stop point and saves on IO.
        setViewState(MusicEditorViewState.STOP_VOICE_RECORDING)
        val playerPos = playerPositionMsData.value ?: 0
        _applyingVoiceRecording.value = Event(ApplyingEffectInfo(false, playerPos))
        stopVoiceRecordingInternal()
    }

    // Like resetVoiceRecording, but it also releases the recorder, seeks to 0 and leaves the
    // recording screen for EDIT_MUSIC.
    private fun cancelVoiceRecording() {
        voiceRecord?.let { effectsRepository.removeMusicEffect(it.id) }
        clearVoiceRecordingFiles()
        releaseVoiceRecorder()
        seekToPlayerPosition(0)
        _viewState.postValue(MusicEditorViewState.EDIT_MUSIC)
    }

    private fun isVoiceRecordingInProgress(): Boolean {
        return voiceRecorder.isRecordingInProgress
    }

    fun handleOpenVoiceRecording() {
        // The recorder is prepared only when the base class allows adding an effect. Its errors go
        // to voiceRecordingErrorListener.
        if (availableToAddEffect()) {
            voiceRecorder.prepare(voiceRecordingErrorListener)
            setViewState(MusicEditorViewState.START_VOICE_RECORDING)
        }
    }

    // Pauses playback and releases the recorder. A saved record, if any, is moved onto the
    // timeline, then the player goes back to 0 and EDIT_MUSIC.
    fun onVoiceRecordingDone() {
        setPlayState(false)

        releaseVoiceRecorder()

        if (isVoiceRecordExist()) addVoiceRecordToTrackList()

        seekToPlayerPosition(0)
        setViewState(MusicEditorViewState.EDIT_MUSIC)
    }

    fun cancelApplyingEqualizerEffect() {
        applyEqualizerEffectJob?.cancel()
    }

    fun handleCheckedEqualizerEffect(checkableEffect: CheckableEffect) {
        // Tapping an already checked effect passes null, which removes the equalizer. Otherwise
        // the provider's effect is used, and it is null when the provider is missing or does not
        // yield an EqualizerEffect. Nothing happens without a selection.
        val effect = selectedEffectValue ?: return
        val checkedEqualizerEffect =
            if (checkableEffect.checked) {
                null
            } else {
                checkableEffect.effect.provider?.provide() as? EqualizerEffect
            }

        equalizerEffectsHandler.onStartApplyingEffect(checkedEqualizerEffect)
        applyEqualizerEffect(effect, checkedEqualizerEffect)
    }

    private fun applyEqualizerEffect(effect: EditorMusicEffect, equalizerEffect: EqualizerEffect?) {
        // Any earlier job is cancelled first, so only the latest selection updates the effect.
        // Cancellation takes hold at the job's next suspension point.
        cancelApplyingEqualizerEffect()

        applyEqualizerEffectJob = viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            applyEqualizerEffectCoroutine(effect, equalizerEffect)
        }
    }

    private fun addVoiceRecordToTrackList() {
        // voiceRecord is cleared before launching. This keeps a later reset or cancel from
        // deleting a file that the new effect now uses, and keeps the same record from being added
        // twice.
        val voiceRecording = voiceRecord ?: return
        voiceRecord = null
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            addVoiceRecordToTrackListLaunch(voiceRecording)
        }
    }

    internal suspend fun getMusicEffectWithWaveData(musicEffect: EditorMusicEffect): EditorMusicEffect {
        // Extracts wave data from playUri with the reduce flag set, on the caller's dispatcher,
        // which is IO for every caller here. The copy starts from the current-list version of the
        // effect, so fields changed during extraction are kept, and it falls back to the argument
        // when the effect is gone.
        val rawData = musicDataExtractor.extractRawData(musicEffect.playUri, true)

        val rawMusicEffect = currentEffects.find { it.uuid == musicEffect.uuid } ?: musicEffect

        return rawMusicEffect.copy(
            waveData = rawData
        )
    }

    // Must run on main, and the callers switch there. The effect is appended, stored in the
    // repository and selected, so the trimmer and equalizer data follow it.
    internal fun addMusicEffect(effect: EditorMusicEffect) {
        val currentEffects = currentEffects + effect
        setEffectListInternal(currentEffects)
        effectsRepository.addMusicEffect(effect)
        selectEffect(effect)
    }

    fun getVideoVolume(): LiveData<Float> = _videoVolume

    // Updates the UI mirror, the repository and the player together.
    fun setVideoVolume(volume: Float) {
        _videoVolume.value = volume
        effectsRepository.originalVideoVolume = volume
        videoPlayer?.setVolume(volume)
    }

    // Exact float comparison against the baseline volumes.
    private fun containsVolumeChanges(): Boolean =
        effectsRepository.originalVideoVolume != initialVideoVolume ||
                effectsRepository.additionalAudioVolume != initialAdditionalSourceVolume

    // True when a volume differs, the counts differ, or any pair compared in order is notEqual.
    // Effects are compared by position, not uuid, so [A, B] against a baseline of [B, A] counts as
    // changed.
    fun containsChanges(): Boolean =
        containsVolumeChanges() || (currentEffects.size != initialMusicEffects.size) || (
                currentEffects
                    .asSequence()
                    .zip(initialMusicEffects.asSequence())
                    .any { (current, initial) ->
                        current.notEqual(initial)
                    })

    // Must run after the repository volumes are loaded. Until then both baselines stay 1 and
    // containsChanges may report spurious changes.
    fun setupInitialVideoVolume() {
        initialVideoVolume = effectsRepository.originalVideoVolume
        initialAdditionalSourceVolume = effectsRepository.additionalAudioVolume

        _videoVolume.value = initialVideoVolume
    }

    /**
     * Provide cases to handle if user going to change volume level
     * This is for handle video pausing while changing seek bar
     * @param inProgress true if user has started to increase/decrease volume by changing seek bar progress
     */
    fun handleVolumeChanges(inProgress: Boolean) {
        // Trace: the first call saves the play state, say true. Calls with inProgress true pause
        // playback. The call with false resumes playback because true was saved, and then resets
        // the field to null for the next drag.
        if (restorePlayingAfterVolumeChange == null)
            restorePlayingAfterVolumeChange =
                playState.value // save initial play state if has not been set yet after volume change

        SdkLogger.debug(TAG, "handleVolumeChanges. User is changing = $inProgress")

        if (inProgress) {
            setPlayState(false, true)
            //do not restart or play video if it was not playing before
        } else if (restorePlayingAfterVolumeChange == true) {
            viewModelScope.launch(Dispatchers.Main) { setPlayState(true) }
        }

        if (!inProgress) {
            // Reset only when the change ends, so repeated in-progress calls keep the play state
            // from the first call.
            restorePlayingAfterVolumeChange = null
        }
    }

    private fun clearVoiceRecordingFiles() {
        // Clearing the field afterwards means a second call finds nothing to delete.
        voiceRecord?.let { deleteVoiceRecordFile(it) }
        voiceRecord = null
    }

    private fun deleteVoiceRecordFile(voiceRecord: VoiceRecord) {
        // A RuntimeException while deleting is reported as SourceFileError, logged and passed to
        // throwIfDebug. Other throwables propagate.
        try {
            File(voiceRecord.voiceRecordingFilepath).delete()
        } catch (ex: RuntimeException) {
            baseEffectError.value = Event(MusicEffectError.SourceFileError)
            SdkLogger.warning(TAG, "deleteVoiceRecordFile", ex)
            throwIfDebug(ex, "Deleting the output file caused an exception")
        }
    }

    private fun releaseVoiceRecorder() {
        voiceRecorder.release()
    }

    private fun stopVoiceRecordingInternal() {
        // The stop position must be captured before the save coroutine reads it. Unmuting runs on
        // main, and stopping and saving run on IO.
        stopVoiceRecordPosition = playerPositionMsData.value ?: 0

        viewModelScope.launch(CoroutineDispatcherProvider.Main) {
            muteAudio(mute = false)
        }
        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            stopVoiceRecordingSaveLaunch(this@MusicEditorViewModel)
        }
    }

    private fun startVoiceRecordingInternal() {
        // The start position is recorded and all playback audio is muted for the length of the
        // recording. The recorder then starts on IO with a limit derived from this position.
        startVoiceRecordPosition = playerPositionMsData.value ?: 0
        muteAudio(true)

        viewModelScope.launch(CoroutineDispatcherProvider.IO) {
            startVoiceRecordingLaunch(this@MusicEditorViewModel)
        }
    }

    private fun isVoiceRecordExist(): Boolean = voiceRecord != null

    internal fun generateVoiceRecordTitle(maskString: String, namePrefix: String, containsStr: String): String {
        // Example: existing voice titles "vr-01" and "vr-02". The greatest title string is
        // "vr-02", its suffix 2 plus 1 gives 3, and the mask "%02d" yields "vr-03". With no
        // matching effects, the number is 1, giving "vr-01".
        val lastPostfix =
            currentEffects.filter { it.sourceUri.path?.contains(containsStr) == true }
                .maxByOrNull { it.sourceTitle }
                ?.sourceTitle?.removePrefix(namePrefix)?.toInt()
                ?.plus(VOICE_TRACK_TITLE_INITIAL_NUMBER) ?: VOICE_TRACK_TITLE_INITIAL_NUMBER

        return namePrefix + String.format(
            maskString, lastPostfix
        )
    }

    override fun shouldDeleteEffectFile(effect: EditorMusicEffect): Boolean {
        // Only files of effects added during this session may be deleted, so baseline files
        // survive an undo.
        return initialMusicEffects.none { it.uuid == effect.uuid }
    }

    /**
     * Handle exceptions which may occur during voice recording.
     */
    private fun handleVoiceRecordingException(exception: Throwable) {
        // Each exception type is mapped to a message listing likely AudioRecord causes and passed
        // to throwIfDebug together with the exception. Any other throwable gets a generic
        // buffering message.
        when (exception) {
            is IllegalArgumentException -> {
                throwIfDebug(
                    exception, "Set null or wrong AudioAttributes in AudioRecord"
                            + " or set null or wrong AudioFormat in AudioRecord"
                            + " or set wrong  audio source in AudioRecord"
                            + " or set invalid buffer size in AudioRecord"
                            + " or session ID in AudioRecord"
                            + " or unsupported channel configuration in AudioRecord"
                            + " or unsupported deprecated configuration in AudioRecord"
                            + " or set invalid audio source in AudioRecord"
                            + " or set invalid sample rate in AudioRecord"
                            + " or Unsupported sample encoding (Should be ENCODING_PCM_8BIT, ENCODING_PCM_16BIT, or ENCODING_PCM_FLOAT)"
                            + " or no valid capture preset in AudioAttributes argument in AudioRecord"
                )
            }

            is UnsupportedOperationException -> {
                throwIfDebug(
                    exception,
                    "Parameters set on the AudioRecord.Builder is incompatible, or they are not supported by the device, or the device was not available."
                )
            }

            is IllegalStateException -> {
                throwIfDebug(
                    exception,
                    "startRecording() called on an uninitialized AudioRecord or stop() called on an uninitialized AudioRecord."
                )
            }

            is RemoteException -> {
                throwIfDebug(
                    exception,
                    "Error talking to AudioService when handling full submix volume."
                )
            }

            is IOException -> {
                throwIfDebug(
                    exception,
                    "Error occurs when AudioRecord tried to get active microphones."
                )
            }

            else -> {
                throwIfDebug(
                    exception,
                    "Error occurs while buffering audio data."
                )
            }
        }
    }

    fun onTimelineActionStarted() {
        // The vibration length comes from the config.
        makeOneShotVibration(musicEditorConfig.musicEditorVibrateActionDurationMs)
    }

    fun isEffectDurationCorrect(range: Range<Float>): Boolean {
        val selectedMusicEffect = selectedEffect

        // Returns false without a selection.
        val value = selectedMusicEffect.value ?: return false

        val startPosition = range.lower * value.sourceDurationMs
        val endPosition = range.upper * value.sourceDurationMs
        // Example: a 60000 ms source with range 10..12 gives 1200 ms, which fails a 2000 ms
        // minimum.
        val duration = (endPosition / 100 - startPosition / 100).roundToLong()
        return duration >= musicEditorConfig.minAudioDurationMs
    }

    fun getMinContentRatio(): Float {
        val musicEffect = selectedEffect.value

        return if (musicEffect != null
            && musicEditorConfig.minAudioDurationMs < musicEffect.sourceDurationMs
        ) {
            // Example: a minimum of 2000 on a 60000 ms source gives about 0.033. A source no
            // longer than the minimum, or no selection, gives 0.
            musicEditorConfig.minAudioDurationMs.toFloat() / musicEffect.sourceDurationMs
        } else {
            0f
        }
    }

    fun getBackPressedCallback(): LiveData<Event<Boolean>> = _backPressedCallback

    fun onCreate(hostFragment: WeakReference<Fragment>) {
        musicTrackProvider.init(hostFragment)
    }

    fun requestTrack(context: Context, action: TimelineEffectEditorAction): ContentFeatureProvider.Result<TrackData>? {
        // The action decides which track kinds the picker offers, and any action other than
        // AddTrack or AddEffect means all kinds.
        val type = when (action) {
            is MusicEffectTimelineEditorAction.AddTrack -> TrackType.TRACK
            is MusicEffectTimelineEditorAction.AddEffect -> TrackType.EFFECT
            else -> TrackType.ALL
        }

        // The bundle carries the last added track, the minimum length, the project length and a
        // start position of 0.
        val bundle = ProvideTrackContract.createBundle(
            type,
            lastAddedMusicEffect?.getTrackData(),
            musicEditorConfig.minAudioDurationMs,
            totalDurationMs,
            fromPositionMs = 0L
        )

        // May return null, in which case the picker result arrives later through handleTrack.
        return musicTrackProvider.requestContent(context, bundle)
    }

    fun handleOnBackPressed() {
        // In EDIT_MUSIC, Back pauses playback and asks the screen to close. Voice states either
        // stop or cancel the recording.
        when (viewState.value) {
            MusicEditorViewState.EDIT_MUSIC -> {
                setPlayState(false)
                _backPressedCallback.value = Event(true)
            }

            MusicEditorViewState.EDIT_VIDEO_VOLUME -> resumeToEditMusic()
            MusicEditorViewState.STOP_VOICE_RECORDING -> cancelVoiceRecording()
            MusicEditorViewState.START_VOICE_RECORDING -> {
                // A running recording is stopped and saved and the screen moves to its stop state.
                // An idle recording screen is cancelled.
                if (isVoiceRecordingInProgress()) {
                    stopApplyingVoiceRecording()
                    setPlayState(false)
                    setViewState(MusicEditorViewState.STOP_VOICE_RECORDING)
                } else {
                    cancelVoiceRecording()
                }
            }

            // Reached while viewState has no value yet, which happens before it gets an active
            // observer.
            null -> SdkLogger.warning(
                TAG, "handleOnBackPressed: unhandled state - ${viewState.value}"
            )
        }
    }

    fun resumeToEditMusic() {
        // postValue, so it may be called from a background thread.
        _viewState.postValue(MusicEditorViewState.EDIT_MUSIC)
    }

    fun getPipVolumeParams(): AdvancedAudioVolumeParams =
        pipVolumeParamsProvider.provide(videoRanges)

    companion object {
        private const val VOICE_TRACK_TITLE_INITIAL_NUMBER = 1
        private const val VOICE_TRACK_TITLE_PREFIX = "vr-"
        private const val VOICE_TRACK_TITLE_MASK = "%02d"

        const val TAG = "MusicEditorViewModel"
    }

    enum class MusicEditorViewState {
        EDIT_MUSIC,
        START_VOICE_RECORDING,
        STOP_VOICE_RECORDING,
        EDIT_VIDEO_VOLUME
    }
}

/**
 * Plays the track from an equalized WAV copy of its source; with a null effect the original file is
 * kept and the equalizer is cleared.
 */
internal suspend fun MusicEditorViewModel.applyEqualizerEffectCoroutine(
    track: EditorMusicEffect,
    effect: EqualizerEffect?
) {
    // Starts from the original source file, which stays in use when the effect is null or the
    // equalizer fails.
    var inputFile: File = track.sourceUri.toFile()
    if (effect != null) {
        with(
            File(
                draftManager.getStorageProvider().sessionDir,
                "transformed_${inputFile.nameWithoutExtension}"
            )
        ) {
            // A per-source folder under the session directory is wiped and recreated on every run,
            // so only the newest equalized copy of a source remains.
            deleteDir()
            mkdirs()
            // The timestamp in the name gives each output its own file name.
            val outputFile = File(
                this,
                "transformed_${inputFile.nameWithoutExtension}_${SystemClock.elapsedRealtimeNanos()}.wav"
            )
            if (outputFile.exists()) outputFile.delete()
            outputFile.createNewFile()
            val applied = try {
                // Returns whether the filter graph was applied. An FFmpegException is logged, a
                // VoiceEffectError is set on the main dispatcher through a new scope, and the
                // result is treated as false.
                equalizer.apply(
                    inputFile,
                    outputFile,
                    effect.filterGraph
                )
            } catch (e: FFmpegException) {
                SdkLogger.error(
                    "MusicEditorViewModel",
                    "!!! Error compressed Native Libs. Check if native libs are linked. Check documentation !!!",
                    e
                )
                CoroutineScope(CoroutineDispatcherProvider.main).launch {
                    baseEffectError.value =
                        Event(MusicEffectError.VoiceEffectError)
                }
                false
            }
            // Fall back to the original file when the equalizer could not be applied
            inputFile = if (applied) outputFile else inputFile
        }
    }
    // Only playUri and equalizerEffect change. sourceUri keeps the original file, so
    // deleteEffectFile still matches it by name.
    withContext(CoroutineDispatcherProvider.main) {
        updateEffect(
            track.copy(
                playUri = Uri.fromFile(inputFile),
                equalizerEffect = effect
            )
        )
    }
}

/**
 * Wait in ms before handleVolumeChangesCoroutine rewinds and pauses the player.
 */
private const val HANDLE_VOLUME_CHANGES_DELAY = 100L

internal suspend fun MusicEditorViewModel.handleVolumeChangesCoroutine() {
    // The player goes back to 0 and pauses after this short delay.
    delay(HANDLE_VOLUME_CHANGES_DELAY)
    seekToPlayerPosition(0)
    setPlayState(playing = false)
}

internal suspend fun MusicEditorViewModel.addToTrackListLaunch(track: TrackData) {
    // A null player position counts as 0, and the new effect starts at this position.
    val playerPositionMs = playerPositionMsData.value ?: 0
    val trackDurationMs = musicDataExtractor.extractDurationMs(track.localUri)

    // Returns without adding anything when no row has room from this position for at least
    // minAudioDurationMs.
    val timelineIndex =
        calculateTimelineIndex(currentEffects, playerPositionMs.toLong(), musicEditorConfig.minAudioDurationMs)
            ?: return

    // ParcelUuid.uuid compared against the picked track's id.
    val addedMusicEffect = currentEffects.firstOrNull { it.uuid.uuid == track.id }
    // A track that is already on the timeline gets a fresh id for the new effect
    val effectId = addedMusicEffect?.let { UUID.randomUUID() } ?: track.id

    // A track with a right border keeps its own length. Otherwise the source length is fitted to
    // the free space in the chosen row.
    val effectDurationMs = if (track.hasRightBorder()) {
        track.durationMs()
    } else {
        calculateEffectDurationMs(timelineIndex, playerPositionMs.toLong(), trackDurationMs)
    }

    // Tracks that would end up shorter than the minimum are dropped silently.
    if (effectDurationMs < musicEditorConfig.minAudioDurationMs) {
        return
    }

    val effect = EditorMusicEffect(
        uuid = ParcelUuid(effectId),
        sourceUri = track.localUri,
        effectDurationMs = effectDurationMs,
        startOnSourceMs = track.fromMs,
        startOnTimelineMs = playerPositionMs.toLong(),
        volume = 1f,
        timelineIndex = timelineIndex,
        playUri = track.localUri,
        normalSpeedEffectDurationMs = effectDurationMs,
        equalizerEffect = null,
        fadeEffect = FadeEffect.EMPTY,
        sourceTitle = track.title,
        sourceDurationMs = trackDurationMs,
        waveData = null,
        type = MusicEffectType.TRACK,
        sourceArtist = track.artist,
    ).recalculateEffect(effectsRepository.effects.speedStack)

    // Remembers the existing effect when the track was already on the timeline, otherwise the new
    // one.
    lastAddedMusicEffect = addedMusicEffect ?: effect

    // The effect is shown at once without a waveform. Extraction then runs on IO and its result
    // replaces the effect through updateEffect on main.
    withContext(CoroutineDispatcherProvider.main) {
        addMusicEffect(effect)
    }

    val effectWithWaveData = getMusicEffectWithWaveData(effect)

    withContext(CoroutineDispatcherProvider.main) {
        updateEffect(effectWithWaveData)
    }
}

internal suspend fun MusicEditorViewModel.addVoiceRecordToTrackListLaunch(voiceRecord: VoiceRecord) {
    // Titles continue the numbering of existing voice effects whose source path contains
    // "voice_record".
    val title = generateVoiceRecordTitle(
        maskString = "%02d",
        namePrefix = "vr-",
        containsStr = "voice_record"
    )
    val localFilePath = File(voiceRecord.voiceRecordingFilepath)
    // Returns without adding anything if the file is gone or no wave data can be extracted.
    if (!localFilePath.exists()) {
        return
    }
    val localUri = Uri.fromFile(localFilePath)

    val waveData = musicDataExtractor.extractRawData(localUri, reduce = true) ?: return

    val recordDurationMs = musicDataExtractor.extractDurationMs(localUri)
    val startPositionMs = voiceRecord.startPositionMs

    // The row must have room for at least minVoiceRecordingMs from the recording start. The
    // duration is then fitted to that row and checked against the same minimum.
    val timelineIndex = calculateTimelineIndex(
        currentEffects, startPositionMs, musicEditorConfig.minVoiceRecordingMs
    ) ?: return

    val durationMs = calculateEffectDurationMs(timelineIndex, startPositionMs, recordDurationMs)
    if (durationMs < musicEditorConfig.minVoiceRecordingMs) {
        return
    }

    // startOnSourceMs is 0, so the record always plays from its beginning.
    val effect = EditorMusicEffect(
        uuid = voiceRecord.id,
        sourceUri = localUri,
        effectDurationMs = durationMs,
        startOnSourceMs = 0,
        startOnTimelineMs = startPositionMs,
        volume = 1f,
        timelineIndex = timelineIndex,
        playUri = localUri,
        normalSpeedEffectDurationMs = durationMs,
        equalizerEffect = null,
        fadeEffect = FadeEffect.EMPTY,
        sourceTitle = title,
        sourceDurationMs = recordDurationMs,
        waveData = waveData,
        type = MusicEffectType.VOICE
    ).recalculateEffect(effectsRepository.effects.speedStack)

    withContext(CoroutineDispatcherProvider.main) {
        addMusicEffect(effect)
    }
}

/**
 * Wraps a lambda as an Observer. Equality and hash use the wrapped function, so two adapters
 * around the same lambda count as the same observer.
 */
@Suppress("DEPRECATION")
internal class MusicEditorViewModelObserverAdapter(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean = other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}

internal suspend fun CoroutineScope.startVoiceRecordingLaunch(
    model: MusicEditorViewModel,
) {
    // Maximum recording length in ms: the time from the recording start to the end of the video.
    // Reaching it stops recording just as the user would.
    val recordLimitMs = model.run {
        // Time left from the recording start to the end of the video
        totalDurationMs - startVoiceRecordPosition
    }
    model.run {
        voiceRecorder.startRecording(recordLimitMs.toLong(), doOnMaxDurationReached = {
           stopApplyingVoiceRecording()
        })
    }
}

/**
 * Returns a setter that writes each state straight into the given mediator.
 */
internal fun observeMusicEditorViewState(
    holder: MediatorLiveData<MusicEditorViewState>,
): (MusicEditorViewState) -> Unit = { state ->
    holder.value = state
}

internal suspend fun CoroutineScope.stopVoiceRecordingPlayLaunch(
    model: MusicEditorViewModel,
) {
    // Pauses playback and seeks back to 0.
    model.setPlayState(false)
    model.seekToPlayerPosition(0)
}

internal suspend fun CoroutineScope.stopVoiceRecordingSaveLaunch(
    model: MusicEditorViewModel,
) {
    model.run {
        // The recorder stops first so that its bytes are final. Unmuting is switched to main.
        voiceRecorder.stopRecording()
        withContext(CoroutineDispatcherProvider.main) {
            muteAudio(mute = false)
        }

        // Both positions are converted through the speed stack, so the duration is in project
        // time. Example: project positions 5000 and 12000 give 7000 ms, which a 1000 ms minimum
        // keeps.
        val startVoiceRecordPositionInProject =
            effectsRepository.effects.speedStack.getSpeedPosition(startVoiceRecordPosition.toLong())
        val stopVoiceRecordPositionInProject =
            effectsRepository.effects.speedStack.getSpeedPosition(stopVoiceRecordPosition.toLong())
        // Calculate voice recording duration
        val voiceDuration = stopVoiceRecordPositionInProject - startVoiceRecordPositionInProject

        // Ignore very short voice recording
        if (voiceDuration < musicEditorConfig.minVoiceRecordingMs) {
            // A recording that is too short posts an error and is reset: its effect and file are
            // removed and the player returns to the recording start.
            baseEffectError.postValue(
                Event(
                    MusicEffectError.InvalidVoiceRecordingDurationError
                )
            )
            resetVoiceRecording()
            return
        }

        val recordingFile = voiceRecorder.recordingFile

        val uuid = UUID.randomUUID()
        // The record keeps the raw player positions and the recorder's file path. The bytes
        // recorded in memory are then written to that file as WAV.
        voiceRecord = VoiceRecord(
            id = ParcelUuid(uuid),
            startPositionMs = startVoiceRecordPosition.toLong(),
            stopPositionMs = stopVoiceRecordPosition.toLong(),
            voiceRecordingFilepath = recordingFile.absolutePath
        )

        // store file
        WavWriter.makeWav(
            wavFile = recordingFile,
            audioData = voiceRecorder.recordedBytesArray,
            channels = voiceRecorder.channels,
            sampleRate = voiceRecorder.sampleRate
        )
        voiceRecord?.let { voiceRecord ->
            val recordingFileUri = Uri.fromFile(recordingFile)
            // A preliminary repository entry on row 0, with no title or waveform, and its duration
            // as the source length. The timeline entry with its real row and waveform is added
            // later by addVoiceRecordToTrackListLaunch.
            val musicEffect = EditorMusicEffect(
                uuid = voiceRecord.id,
                sourceUri = recordingFileUri,
                effectDurationMs = voiceDuration,
                startOnSourceMs = 0L,
                startOnTimelineMs = voiceRecord.startPositionMs,
                volume = 1f,
                timelineIndex = 0,
                playUri = recordingFileUri,
                normalSpeedEffectDurationMs = voiceDuration,
                equalizerEffect = null,
                fadeEffect = FadeEffect.EMPTY,
                sourceTitle = "",
                sourceDurationMs = voiceDuration,
                waveData = null,
                type = MusicEffectType.VOICE,
            )

            effectsRepository.addMusicEffect(musicEffect)
        }
    }
}

/**
 * Callable form of the selected-effect source: a non-null effect resets the trimmer state to its
 * fade, duration and volume, and null is ignored.
 */
internal class MusicTrimmerDataFromEffect(private val holder: MediatorLiveData<MusicTrimmerData>) :
    (EditorMusicEffect?) -> Unit {

    override fun invoke(item: EditorMusicEffect?) {
        if (item != null) {
            holder.value = MusicTrimmerData(item.fadeEffect, item.effectDurationMs, item.volume)
        }
    }
}

/**
 * Callable form of the explicit-edit source, which writes each value straight into the mediator.
 */
internal class MusicTrimmerDataSetter(private val holder: MediatorLiveData<MusicTrimmerData>) :
    (MusicTrimmerData) -> Unit {

    override fun invoke(musicTrimmerData: MusicTrimmerData) {
        holder.value = musicTrimmerData
    }
}

internal suspend fun MusicEditorViewModel.setMusicEffectsCoroutine(musicEffects: List<EditorMusicEffect>) {
    // Effects that already have wave data are skipped. The rest are extracted one after another,
    // and each result is applied on main as soon as it is ready.
    musicEffects.filter { it.waveData == null }.forEach { musicEffect ->
        val musicEffectWithWave =
            getMusicEffectWithWaveData(musicEffect)
        withContext(CoroutineDispatcherProvider.main) {
            updateEffect(musicEffectWithWave)
        }
    }
}
