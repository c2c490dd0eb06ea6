/*
 * Drives the auto cut screen: it turns a list of video ranges into a set of themes and previews
 * the selected theme on a VideoPlayer. On a fresh start, startProcessing loads themes from
 * AutoCutThemesRepository and applies the first one. If themes were saved in the session params
 * file, they are rebuilt instead. Applying a theme downloads its audio track, then sets the
 * theme's video ranges, visual effects and music on the player, and moves screenState to
 * Presenting. prepare must run with a surface before anything plays; until then each player call
 * is skipped, and prepare pushes the current ranges, music and effects. saveTheme writes the
 * chosen theme back to the session files and to EffectsRepository.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Application
import android.content.Context
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.core.net.toUri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.toStack
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutLoadingState
import com.fenriro.sdk.ve.data.autocut.AutoCutProcessDisposable
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutTheme
import com.fenriro.sdk.veui.domain.SerializableAutoCutThemeParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.PlayState
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

internal class AutoCutViewModel(
    application: Application,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val effectsRepository: EffectsRepository,
    private val autoCutThemesRepository: AutoCutThemesRepository,
    private val sessionHelper: EditorSessionHelper,
    private val aspectRatioProvider: AspectRatioProvider,
    private val editorSessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
    val confirmationDialogProvider: ConfirmationDialogProvider
) : AndroidViewModel(application) {

    /**
     * Read from the Application on every access, so the view model never holds an Activity
     * context.
     */
    private val context: Context
        get() = getApplication<Application>().applicationContext

    /**
     * Null until prepare and again after releaseResources. Every use goes through ?., so theme
     * changes made without a player only update fields, and prepare replays them.
     */
    private var videoPlayer: VideoPlayer? = null

    /**
     * A percentage from 0 to 100 produced by the timed counter in startCountingProgress. It is not
     * tied to the real loading work.
     */
    private val _progressState = MutableStateFlow(0)
    val progressState: StateFlow<Int>
        get() = _progressState

    /**
     * Loading while themes are fetched, Restoring while saved themes are rebuilt, Presenting once
     * a theme is applied, Error after a failed load.
     */
    private val _screenState: MutableStateFlow<AutoCutState> = MutableStateFlow(AutoCutState.Loading)
    val screenState: StateFlow<AutoCutState>
        get() = _screenState

    /**
     * Starts as PLAYING and changes only on user-initiated play or pause. restoreState reads it to
     * decide whether to resume after onStart.
     */
    private val _playState: MutableLiveData<PlayState> = MutableLiveData(PlayState.PLAYING)
    val playStateData: MutableLiveData<PlayState>
        get() = _playState

    /**
     * Drives the track download dialog. applyTheme only touches it while the screen is Presenting
     * or Restoring.
     */
    private val _downloadingDialogState: MutableLiveData<DownloadingDialogState> = MutableLiveData(
        DownloadingDialogState.Started)
    val downloadingDialogState: LiveData<DownloadingDialogState>
        get() = _downloadingDialogState

    /**
     * Starts as the ranges passed to init. applyThemeInternal replaces it with the selected
     * theme's ranges, so firstVideoUri, secondVideoUri, prepare and restart all see the theme's
     * cut after a theme is applied.
     */
    private var _videos: MutableStateFlow<List<VideoRecordRange>> = MutableStateFlow(listOf())
    val videos: StateFlow<List<VideoRecordRange>>
        get() = _videos

    /**
     * Themes shown in the picker. They are used to mark the checked item and to compute
     * selectedThemeIndex in saveTheme.
     */
    private var autoCutThemes = listOf<AutoCutTheme>()

    var selectedTheme: AutoCutTheme? = null
        private set

    /**
     * Music handed to the player and serialized by saveTheme. It is built from the downloaded
     * track, or on restore from the repository's music effects.
     */
    private var selectedMusicEffectsList = listOf<MusicEffect>()

    private var progressJob: Job? = null

    private var downloadingJob: Job? = null

    private var autoCutProcessDisposable: AutoCutProcessDisposable? = null

    private var processingJob: Job? = null

    private val _showLoadingDialog: MutableLiveData<Event<Unit>> = MutableLiveData()
    val showLoadingDialog: LiveData<Event<Unit>>
        get() = _showLoadingDialog

    private val _showTryAgainDialog: MutableLiveData<Event<Unit>> = MutableLiveData()
    val showTryAgainDialog: LiveData<Event<Unit>>
        get() = _showTryAgainDialog

    /**
     * Built in init from the original ranges. It converts a total timeline position into a time
     * bundle when saved effects are rebuilt, so init must set it before buildVisualTimedEffect
     * runs.
     */
    private lateinit var durationHelper: DurationHelper

    /**
     * Last theme requested through the public applyTheme. It is stored before the download starts,
     * so retryTheme can repeat a failed request.
     */
    private var previousTheme: AutoCutTheme? = null

    private val _scrollAutoCutThemePosition = MutableLiveData<Event<Int>>()
    val scrollAutoCutThemePosition: LiveData<Event<Int>>
        get() = _scrollAutoCutThemePosition

    /**
     * Evaluated on every read. It uses the session's aspect settings if present, otherwise the
     * first video's metadata, otherwise the provider's default.
     */
    private val aspectRatio: AspectRatio
        get() = sessionHelper.getAspectSettings()?.aspectRatio ?: prepareOriginalAspectRatio()

    /**
     * Only one download is followed at a time: a new request cancels the previous collection, so
     * states from an older theme cannot apply it. While Presenting or Restoring, every download
     * state drives the dialog. During Loading, the first theme after handleThemes downloads
     * silently, and only Success and Error are acted on.
     */
    fun applyTheme(newTheme: AutoCutTheme) {
        SdkLogger.debug(TAG, "Apply theme = $newTheme")

        previousTheme = newTheme

        downloadingJob?.cancel()
        downloadingJob = viewModelScope.launch {
            autoCutThemesRepository.downloadAudioTrack(newTheme.trackId, newTheme.trackUrl)
                .collect {

                    SdkLogger.debug(TAG, "Received downloading state = $it")

                    if (screenState.value is AutoCutState.Presenting || screenState.value is AutoCutState.Restoring) {
                        when (it) {
                            DownloadState.Started -> {
                                _downloadingDialogState.value = DownloadingDialogState.Started
                                _showLoadingDialog.postValue(Event(Unit))
                            }
                            is DownloadState.Progress -> {
                                _downloadingDialogState.postValue(
                                    DownloadingDialogState.Progress(
                                        it.progress
                                    )
                                )
                            }
                            is DownloadState.Error -> {
                                SdkLogger.warning(TAG, "Error while presenting theme = ${it.message}")
                                _downloadingDialogState.postValue(DownloadingDialogState.Close)
                                _showTryAgainDialog.postValue(Event(Unit))
                            }
                            is DownloadState.Success -> {
                                _downloadingDialogState.postValue(DownloadingDialogState.Close)
                                // Resolves to the private overload that takes the downloaded File.
                                applyTheme(newTheme, it.file)
                            }
                        }
                    } else {
                        // Started and Progress are ignored here because no dialog is shown during
                        // Loading.
                        if (it is DownloadState.Success) {
                            applyTheme(newTheme, it.file)
                        }
                        if (it is DownloadState.Error) {
                            SdkLogger.warning(TAG, "Error while processing theme = ${it.message}")
                            _showTryAgainDialog.postValue(Event(Unit))
                        }
                    }
                }
        }
    }

    /**
     * The theme in progress is left unapplied; selectedTheme and the player keep the previous
     * theme.
     */
    fun cancelDownloading() {
        SdkLogger.debug(TAG, "Cancel downloading")
        downloadingJob?.cancel()
        downloadingJob = null
    }

    /**
     * Builds a single music effect that plays the part of the downloaded file from trackStart to
     * trackEnd, starting at 0 on the timeline at full volume. For example, trackStart 10000 and
     * trackEnd 40000 give a 30000 ms effect that begins 10 s into the file.
     */
    private fun applyTheme(newTheme: AutoCutTheme, track: File) {
        SdkLogger.debug(TAG, "Apply theme with track = $track, theme = $newTheme")

        val music = listOf(
            EditorMusicEffect(
                uuid = ParcelUuid(UUID.randomUUID()),
                sourceUri = track.toUri(),
                effectDurationMs = newTheme.trackEnd - newTheme.trackStart,
                startOnSourceMs = newTheme.trackStart,
                startOnTimelineMs = 0L,
                volume = 1f,
                timelineIndex = 0,
                playUri = track.toUri(),
                normalSpeedEffectDurationMs = newTheme.trackEnd - newTheme.trackStart,
                equalizerEffect = null,
                fadeEffect = FadeEffect.EMPTY,
                sourceTitle = newTheme.trackName,
                sourceDurationMs = newTheme.trackDuration,
                waveData = null,
                type = MusicEffectType.TRACK,
                sourceArtist = newTheme.trackArtist,
                coverUrl = newTheme.trackImg,
                sourceTrackUrl = newTheme.trackUrl,
            )
        )
        selectedMusicEffectsList = music
        videoPlayer?.setMusicEffects(music)

        applyThemeInternal(newTheme)
    }

    /**
     * Updates the video ranges, the selection marks and the player's ranges and effects, then
     * emits Presenting. It does not touch music, so the restore path that calls it directly relies
     * on selectedMusicEffectsList already being set.
     */
    private fun applyThemeInternal(newTheme: AutoCutTheme) {
        _videos.value = newTheme.videos

        this.selectedTheme = newTheme

        val list = autoCutThemes.map {
            // The checked mark comes from equality with newTheme, so only themes equal to it
            // appear selected.
            CheckableData(it, it == newTheme)
        }

        SdkLogger.debug(
            TAG,
            "===== Apply theme = [${newTheme.trackName} : ${newTheme.trackUrl}]"
        )

        // Logging only; it lists each segment and effect with its window in milliseconds.
        newTheme.videos.forEachIndexed { index, videoRecordRange ->
            val video = videoRecordRange.sourceUri
            val start = videoRecordRange.playFromMs
            val end = videoRecordRange.playToMs
            SdkLogger.debug(TAG, "$index - segment ${video} - [$start - $end] ms")
        }
        newTheme.effects.forEachIndexed { index, visualTimedEffect ->
            val drawable = visualTimedEffect.drawable
            val start = visualTimedEffect.startTotal
            val end = visualTimedEffect.endTotal
            SdkLogger.debug(TAG, "$index - effect - $drawable - [$start - $end] ms")
        }

        SdkLogger.debug(TAG, "Set theme video ranges = ${newTheme.videos}")
        videoPlayer?.setVideoRanges(newTheme.videos)
        videoPlayer?.setEffects(Effects(visualStack = newTheme.effects.toStack()))
        // Moves back to the start, because the new ranges replace the whole timeline.
        videoPlayer?.seekTo(positionMs = 0, skipPlayWhenReady = false)

        _screenState.value = AutoCutState.Presenting(list)
    }

    /**
     * Uses first(), so it throws if the current video list is empty.
     */
    val firstVideoUri get() = _videos.value.first().sourceUri

    /**
     * Null when the current cut has only one range.
     */
    val secondVideoUri get() = _videos.value.let {
        if (it.size > 1) {
            it[1].sourceUri
        } else {
            null
        }
    }

    /**
     * Must be called before the other methods, because it sets the source ranges and
     * durationHelper. A missing saved-themes entry in the session params file starts a fresh load;
     * otherwise the saved themes are rebuilt and the saved selection is reapplied.
     */
    fun init(video: List<VideoRecordRange>) {
        _videos.value = video

        durationHelper = DurationHelper().apply {
            setVideoRanges(video)
        }

        val savedAutoCutThemes =
            SessionJsonSerializer.deserializeAutoCutThemes(sessionHelper.getSessionParamsFile())

        SdkLogger.debug(
            TAG,
            "Initialize. Should restore last themes = ${savedAutoCutThemes != null}"
        )

        if (savedAutoCutThemes == null) {
            startProcessing()
        } else {
            // Rebuilt ranges always use normal speed. An effect whose drawable cannot be resolved
            // is dropped by mapNotNull rather than failing the theme.
            val deserializedAutoCutThemes: MutableList<AutoCutTheme> = mutableListOf()
            savedAutoCutThemes.themes.forEach {
                deserializedAutoCutThemes.add(
                    AutoCutTheme(
                        trackId = it.trackId,
                        trackStart = it.trackStart,
                        trackEnd = it.trackEnd,
                        trackDuration = it.trackDuration,
                        trackName = it.trackName,
                        trackArtist = it.trackArtist,
                        trackUrl = it.trackUrl,
                        trackImg = it.trackCoverUrl,
                        videos = it.videos.map { videoParams ->
                            VideoRecordRange(
                                sourceUri = videoParams.sourceUri,
                                durationMs = videoParams.durationMs,
                                playFromMs = videoParams.fromPositionMs,
                                playToMs = videoParams.toPositionMs,
                                rotation = videoParams.rotation,
                                speed = Speed.X1.value,
                                type = videoParams.type,
                                pipApplied = videoParams.pipApplied,
                                additionalAudioSourceUri = videoParams.additionalAudioSourceUri,
                                containsAudio = videoParams.containsAudio,
                            )
                        },
                        effects = it.effects.mapNotNull { params ->
                            buildVisualTimedEffect(params)
                        },
                    )
                )
            }
            // The full restored list goes to the repository, and saveTheme serializes themes from
            // there.
            autoCutThemesRepository.savedAutoCutThemes = deserializedAutoCutThemes


            // Only the first five restored themes are offered. An empty saved list falls back to a
            // fresh load.
            val previousThemes = deserializedAutoCutThemes.take(5)
            this.autoCutThemes = previousThemes
            if (previousThemes.isNotEmpty()) {
                // getOrNull keeps a saved index of -1 or one past the five shown from failing, and
                // falls back to the first theme.
                val newTheme = previousThemes.getOrNull(savedAutoCutThemes.selectedThemeIndex) ?: previousThemes.first()
                val list = previousThemes.map {
                    CheckableData(it, it == newTheme)
                }
                _screenState.value = AutoCutState.Restoring(list)


                // Reuses the music already in the session, reset to start at 0 on the source and
                // play at full volume.
                selectedMusicEffectsList = effectsRepository.musicEffects.filterIsInstance<EditorMusicEffect>().map {
                    it.copy(startOnSourceMs = 0L, volume = 1f)
                }
                _scrollAutoCutThemePosition.postValue(Event(previousThemes.indexOf(newTheme)))
                // Compares the theme's trackId with the UUID string of the first music effect. If
                // they match, the existing music is kept and no download runs; otherwise
                // applyTheme downloads the track, showing the dialog because the state is
                // Restoring.
                if (newTheme.trackId == selectedMusicEffectsList.firstOrNull()?.uuid?.toString()) {
                    applyThemeInternal(newTheme)
                } else {
                    applyTheme(newTheme)
                }
            } else {
                startProcessing()
            }
        }
    }

    fun onStart() {
        SdkLogger.debug(TAG, "onStart")
        restoreState()
    }

    /**
     * Pauses with fromUser false, so playStateData keeps its value and onStart can resume
     * playback.
     */
    fun onStop() {
        SdkLogger.debug(TAG, "onStop")
        pause()
    }

    fun pause(fromUser: Boolean = false) {
        SdkLogger.debug(TAG, "Pause")
        videoPlayer?.pause()
        changePlayingState(fromUser, PlayState.PAUSED)
    }

    fun play(fromUser: Boolean = false) {
        SdkLogger.debug(TAG, "Play")
        videoPlayer?.play(true)
        changePlayingState(fromUser, PlayState.PLAYING)
    }

    /**
     * Only user actions are recorded, so lifecycle pauses do not overwrite the user's choice.
     */
    private fun changePlayingState(fromUser: Boolean, state: PlayState) {
        if (fromUser) {
            _playState.postValue(state)
        }
    }

    /**
     * Gets a player sized for the current aspect ratio. If it is ready, pushes the current ranges,
     * music and theme effects to it and rewinds to 0.
     */
    fun prepare(surfaceHolder: SurfaceHolder) {
        videoPlayer = videoPlayerProvider.getInstance(prepareRenderSize())
        // A local copy so the smart cast on the nullable property holds for the calls below.
        val videoPlayer = videoPlayer
        if (videoPlayer?.isPrepared() == true) {
            videoPlayer.setSurfaceHolder(surfaceHolder = surfaceHolder)
            val videoRanges = _videos.value
            SdkLogger.debug(TAG, "Prepare video ranges = $videoRanges")
            videoPlayer.setVideoRanges(videoRanges = videoRanges)
            videoPlayer.setMusicEffects(selectedMusicEffectsList)
            videoPlayer.setEffects(Effects(
                visualStack = selectedTheme?.effects.orEmpty().toStack(),
            ))
            // The player volume is 0, matching the videoVolume of 0 that saveTheme writes.
            videoPlayer.setVolume(0f)
            videoPlayer.seekTo(positionMs = 0, skipPlayWhenReady = false)
            // The callback only logs; playback state reported by the player does not feed
            // playStateData.
            videoPlayer.setCallback(object : VideoPlayer.Callback {
                override fun onPlayStateChanged(state: PlayerState) {
                    super.onPlayStateChanged(state)
                    SdkLogger.debug(TAG, "onPlayStateChanged = $state")
                }

                override fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {
                    SdkLogger.debug(TAG, "onRangeDurationsMsUpdated = $durationsMs")
                    super.onRangeDurationsMsUpdated(durationsMs)
                }
            })
        } else {
            SdkLogger.error(TAG, "videoPlayer is not prepared")
        }
    }

    /**
     * Reads metadata of the first current video. If there is no video or no ratio, it falls back
     * to the provider's default.
     */
    private fun prepareOriginalAspectRatio(): AspectRatio {
        val metadata = _videos.value.firstOrNull()?.sourceUri?.let { uri ->
            FileMetadataRetriever.getForUri(context, uri)
        }
        return metadata?.getAspectRatio() ?: aspectRatioProvider.provide()
    }

    /**
     * The optimal editor size is fitted to the aspect ratio from the aspectRatio property.
     */
    private fun prepareRenderSize(): Size {
        val videoSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
        SdkLogger.debug(TAG, "Optimal render size = $videoSize")
        return mediaSizeResolver.resolveSize(videoSize, aspectRatio)
    }

    /**
     * Detaches the surface and hands the player back to the provider. It then drops the reference
     * and stops any theme loading that is still running.
     */
    fun releaseResources(holder: SurfaceHolder) {
        SdkLogger.debug(TAG, "Release resources")
        videoPlayer?.let { player ->
            player.clearSurfaceHolder(holder)
            videoPlayerProvider.releaseInstance(player)
        }
        videoPlayer?.release(wait = false)
        videoPlayer = null
        stopProcessing()
    }

    private fun restoreState() {
        SdkLogger.debug(TAG, "Restore state. Current = ${screenState.value}")
        // Resumes only when a theme is on screen and the last user choice was to play.
        if (screenState.value is AutoCutState.Presenting && playStateData.value == PlayState.PLAYING) {
            play()
        }
    }

    /**
     * Reloads themes from the current video list, which after a theme was applied holds that
     * theme's ranges.
     */
    fun restart() {
        SdkLogger.debug(TAG, "Restart")
        startProcessing()
    }

    /**
     * Outside the editor, it first writes trimmer and editor sessions from the theme's ranges with
     * Original aspect settings. It always writes the editor effects and the theme list to the
     * session params file, then stores a video volume of 0 and the theme's effects in
     * EffectsRepository.
     */
    fun saveTheme(isOpenedFromEditor: Boolean) {
        SdkLogger.debug(TAG, "Save theme. Open from editor = $isOpenedFromEditor, theme = $selectedTheme")
        if (!isOpenedFromEditor) {
            editorSessionHelper.saveTrimmerSession(selectedTheme?.videos.orEmpty(), emptyList())
            sessionHelper.setAspectSettings(EditorAspectSettings.Original(aspectRatio))
            sessionHelper.saveEditorSession(selectedTheme?.videos.orEmpty())
        }
        val sessionParamsFile = sessionHelper.getSessionParamsFile()
        SessionJsonSerializer.serializeEditorEffects(sessionParamsFile) {
            SessionJsonSerializer.SerializedEditorEffects(
                color = SerializableColorParams(""),
                videoVolume = 0f,
                additionalSourceVolume = 1f,
                musicEffects = SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(
                    selectedMusicEffectsList
                ),
                objectEffects = emptyList(),
                visualEffects = emptyList(),
                autoCutEffects = buildSerializableEffectsParams(),
            )
        }
        SessionJsonSerializer.serializeAutoCutThemes(
            dest = sessionParamsFile,
            serializableAutoCutThemeParams = SerializableAutoCutThemeParams(
                selectedThemeIndex = autoCutThemes.indexOf(selectedTheme),
                themes = buildSerializableThemes(autoCutThemesRepository.savedAutoCutThemes)
            )
        )
        effectsRepository.originalVideoVolume = 0f
        effectsRepository.addAutoCutEffects(autocutEffects = selectedTheme?.effects.orEmpty())
    }

    private fun startProcessing() {
        SdkLogger.debug(TAG, "Start processing")
        // The progress counter runs in its own job so that it keeps ticking while themes load.
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            startCountingProgress().collect { percent ->
                _progressState.value = percent
            }
        }
        processingJob = viewModelScope.launch {
            SdkLogger.debug(TAG, "Emit Loading")
            _screenState.emit(AutoCutState.Loading)
            // The disposable is kept in a field so stopProcessing can dispose the running load.
            AutoCutProcessDisposable().also {
                autoCutProcessDisposable = it
            }.let {
                autoCutThemesRepository
                    .loadAutoCutThemes(viewModelScope, context, _videos.value, it)
                    .collect { state ->
                        SdkLogger.debug(TAG, "Received new state = $state")
                        when (state) {
                            is AutoCutLoadingState.Success -> handleThemes(state.themes)
                            is AutoCutLoadingState.Error -> {
                                SdkLogger.warning(TAG, "Error while loading themes - ${state.message}")
                                // Waits one second before showing the Error state. Other loading
                                // states are ignored.
                                delay(1000L)
                                _screenState.value = AutoCutState.Error
                            }
                            else -> {}
                        }
                    }
            }
        }
    }

    /**
     * Emits 0 through 100 inclusive with 150 ms after each value. That is 101 values over about
     * 15.15 s, and the counter stops at 100 whether or not loading has finished.
     */
    private fun startCountingProgress(): Flow<Int> = flow {
        for (i in 0 .. 100) {
            emit(i)
            delay(150L)
        }
    }

    /**
     * Disposes the repository work before cancelling the collecting job. Setting the job to null
     * leaves nothing to cancel again.
     */
    private fun stopProcessing() {
        SdkLogger.debug(TAG, "Stop processing")
        autoCutProcessDisposable?.dispose()
        processingJob?.cancel()
        processingJob = null
    }

    /**
     * An empty list is ignored, so the screen stays in Loading. Otherwise the first theme is
     * applied, and its track downloads without a dialog because the state is still Loading.
     */
    internal fun handleThemes(themes: List<AutoCutTheme>) {
        SdkLogger.debug(TAG, "Handle themes: count = ${themes.size}, data = $themes")
        if (themes.isNotEmpty()) {
            autoCutThemes = themes
            applyTheme(themes.first())
        }
    }

    /**
     * Any state other than PAUSED, including null, is treated as playing and leads to a pause.
     */
    fun togglePlay() {
        SdkLogger.debug(TAG, "Toggle play")
        if (playStateData.value == PlayState.PAUSED) {
            play(fromUser = true)
        } else {
            pause(fromUser = true)
        }
    }

    fun retryTheme() {
        SdkLogger.debug(TAG, "Retry previous theme = $previousTheme")
        // Does nothing if no theme has been requested yet.
        previousTheme?.let {
            applyTheme(it)
        }
    }

    /**
     * Returns null when the drawable cannot be resolved. The start and the start plus duration are
     * cut to Int and mapped to time bundles through durationHelper. For example, a start of 2000
     * and a duration of 500 give the window 2000 to 2500.
     */
    private fun buildVisualTimedEffect(params: SerializableTimedEffectParams): VisualTimedEffect? {
        val drawable = buildEffectDrawable(params) ?: return null
        val start = params.startOnTimelineMs.toInt()
        val end = (params.startOnTimelineMs + params.effectDurationMs).toInt()
        return VisualTimedEffect(
            drawable,
            durationHelper.getTimeBundleFromTotalPosition(start),
            start,
            durationHelper.getTimeBundleFromTotalPosition(end),
            end,
        )
    }

    // Type 1 is an auto cut visual effect, type 8 is an auto cut transition
    private fun buildEffectDrawable(params: SerializableTimedEffectParams): VisualEffectDrawable? {
        // The match is by simple class name against each provider's output. provide() is called on
        // each candidate while searching and once more for the match.
        return when (params.type) {
            1 -> {
                editorEffects.autoCutVisual.firstOrNull { it.provide()::class.java.simpleName == params.drawableClassName }?.provide() as VisualEffectDrawable?
            }
            8 -> {
                editorEffects.autoCutTransitions.firstOrNull { it.provide()::class.java.simpleName == params.drawableClassName }?.provide() as VisualEffectDrawable?
            }
            else -> null
        }
    }

    /**
     * Only the selected theme's effects are written as the auto cut effects.
     */
    private fun buildSerializableEffectsParams(): SerializableAutoCutEffectsParams {
        return SerializableAutoCutEffectsParams(
            effects = SessionJsonSerializerHelper.prepareTimedEffectForSerialization(
                selectedTheme?.effects.orEmpty()
            )
        )
    }

    /**
     * trackImg is written both as trackCoverUrl and as trackImgUrl; init reads it back from
     * trackCoverUrl.
     */
    private fun buildSerializableThemes(themes: List<AutoCutTheme>): List<SerializableAutoCutTheme> {
        return themes.map {
            SerializableAutoCutTheme(
                trackId = it.trackId,
                trackName = it.trackName,
                trackArtist = it.trackArtist,
                trackUrl = it.trackUrl,
                trackCoverUrl = it.trackImg,
                trackImgUrl = it.trackImg,
                trackStart = it.trackStart,
                trackEnd = it.trackEnd,
                trackDuration = it.trackDuration,
                effects = SessionJsonSerializerHelper.prepareTimedEffectForSerialization(it.effects),
                videos = SessionJsonSerializerHelper.prepareVideoRangesForSerialization(it.videos),
            )

        }
    }


    companion object {
        private const val TAG = "AutoCut"
    }
}
