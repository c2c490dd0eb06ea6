/*
 * Shared base for audio-browser view models that exposes read-only LiveData over internal mutable
 * holders, tracks connectivity, keeps a stack of handled actions and runs the
 * download-then-extract pipeline for a chosen track. A download runs in applyTrackJob. On success,
 * extractRawData replaces that job with an extraction coroutine, which marks the track in progress
 * and posts an ApplyTrack action carrying the raw data. Connection errors switch on the
 * no-connection state, while other download failures post ShowError. Connection listening starts
 * in init and stops in onCleared, and isTrackInProgress stays true until setTrackProceeded is
 * called.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.res.Resources
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal abstract class BaseAudioBrowserViewModel(
    internal val audioBrowserManager: AudioBrowserManager,
    private val connectionManager: ConnectionManager,
    internal val audioPlayer: AudioPlayer,
    private val musicDataExtractor: MusicDataExtractor,
) : ViewModel() {

    /**
     * Set to true only after raw data extraction returns, and cleared only by setTrackProceeded;
     * isProceedingTrack reports it.
     */
    internal var isTrackInProgress = false
    /**
     * Starts as true and is then overwritten by connectionStateUpdateJob on each emission of
     * hasConnection.
     */
    internal var isConnected: Boolean = true
    /**
     * Holds whichever stage is current: first the download, then the extraction coroutine that
     * replaces it, so cancelApplyingTrack stops either one.
     */
    internal var applyTrackJob: Job? = null

    internal val noConnectionStateInternal =
        MutableLiveData<Boolean>(false)

    internal val audioContentLoadingStatusInternal =
        MutableLiveData<AudioContentLoadingStatus>()

    internal val trackCurrentPositionInternal =
        MutableLiveData<Int>(0)

    internal val tracksDataInternal =
        MutableLiveData<List<AudioContent.TrackState>>(emptyList())

    internal val actionDataInternal = MutableLiveData<Event<AudioContentAction>>()

    internal val searchCancelEventInternal =
        MutableLiveData<Event<Boolean>>(Event(false))

    // History of handled actions
    internal val actionsHistory: MutableList<AudioContentAction> = ArrayList()

    val noConnectionState: LiveData<Boolean>
        get() = noConnectionStateInternal

    val audioContentLoadingStatusData: LiveData<AudioContentLoadingStatus>
        get() = audioContentLoadingStatusInternal

    val tracksData: LiveData<List<AudioContent.TrackState>>
        get() = tracksDataInternal

    val trackCurrentPosition: LiveData<Int>
        get() = trackCurrentPositionInternal

    val audioContentActionData: LiveData<Event<AudioContentAction>>
        get() = actionDataInternal

    val searchCancelEvent: LiveData<Event<Boolean>>
        get() = searchCancelEventInternal

    init {
        connectionManager.startListenConnectionChanges()
    }

    /**
     * Property initializers and init blocks run in textual order, so listening has started before
     * this collection begins; it lives in viewModelScope and ends when the view model is cleared.
     */
    private val connectionStateUpdateJob = connectionManager.hasConnection
        .onEach { isConnected = it.isConnected() }
        .launchIn(viewModelScope)

    abstract fun logTag(): String

    internal open fun hideNoConnection() {
        // Writes only when the value is not already false, so observers are not re-notified; a
        // null value also counts as different and gets reset.
        if (noConnectionState.value != false) {
            noConnectionStateInternal.value = false
        }
    }

    public override fun onCleared() {
        super.onCleared()
        connectionManager.stopListenConnectionChanges()
    }

    internal fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> {
        return audioBrowserManager.providePredefinedCategories(resources)
    }

    fun isAudioContentLoadingIdle(): Boolean {
        return audioContentLoadingStatusData.value == AudioContentLoadingStatus.Idle
    }

    fun isProceedingTrack(): Boolean {
        return isTrackInProgress
    }

    fun existsNextPage(): Boolean = audioBrowserManager.existsNextPage()

    fun observePlaybackProgress() {
        // Each reported position is converted into a whole percentage of the selected track's
        // duration before being published.
        audioPlayer.setPositionUpdateListener { currentPosition ->
            trackCurrentPositionInternal.value =
                getPlaybackDurationInPercents(currentPosition)
        }
    }

    fun releasePlayer() {
        audioPlayer.release()
    }

    fun cancelApplyingTrack() {
        applyTrackJob?.let {
            SdkLogger.debug(logTag(), "Cancel applying audio track")
            it.cancel()
        }
        applyTrackJob = null
    }

    internal fun getLastAction() = actionsHistory.lastOrNull()

    internal fun handleAction(action: AudioContentAction) {
        // Actions are pushed onto the history and emitted wrapped in Event; getLastAction peeks at
        // the latest entry and removeActionFromHistory pops it.
        actionsHistory.add(action)
        actionDataInternal.value = Event(action)
    }

    internal fun removeActionFromHistory() {
        actionsHistory.removeLastOrNull()
    }

    internal fun deleteTrackActionsFromHistory() {
        // Removes every track action anywhere in the history, not only those at the end.
        actionsHistory.removeIf { it.isTrackAction }
    }

    internal fun downloadTrack(trackData: AudioContent.TrackState) {
        downloadTrackInternal(trackData.source)
    }

    private fun downloadTrackInternal(trackData: AudioSource) {
        val uri = trackData.uri
        SdkLogger.debug(logTag(), "Download audio track = $uri")
        // Stops any earlier download or extraction first, so only one track is applied at a time.
        cancelApplyingTrack()
        applyTrackJob = viewModelScope.launch {
            audioBrowserManager.sourceRepository.sdkDownloadManager.downloadTrackInternal(
                trackData,
                { downloadedTrack ->
                    SdkLogger.debug(logTag(), "Audio track is downloaded successfully = $uri")
                    // Called from the download success callback; extractRawData launches a new
                    // coroutine and overwrites applyTrackJob.
                    extractRawData(downloadedTrack)
                },
                { errorStatus ->
                    SdkLogger.warning(logTag(), "Error while downloading audio track = $uri")
                    // Connection errors show the no-connection state instead of the generic error
                    // action.
                    if (errorStatus is TrackLoadingException.ConnectionError) {
                        noConnectionStateInternal.value = true
                    } else {
                        actionDataInternal.postValue(Event(AudioContentAction.ShowError))
                    }
                },
            )
        }
    }

    private fun extractRawData(trackData: AudioSource) {
        // Replacing the download job here means a later cancelApplyingTrack targets the
        // extraction.
        applyTrackJob = viewModelScope.launch {
            val time = SystemClock.elapsedRealtime()

            val rawData = musicDataExtractor.extractRawData(
                trackData.uri,
                true
            )
            SdkLogger.debug(
                logTag(),
                "Time to extract raw audio track data = ${SystemClock.elapsedRealtime() - time}"
            )

            // Set only once extraction has returned, immediately before the ApplyTrack action
            // carrying the raw data is posted.
            isTrackInProgress = true
            actionDataInternal.postValue(
                Event(AudioContentAction.ApplyTrack(trackData, rawData))
            )
        }
    }

    /**
     * Example: a position of 30000 ms on a track with durationMs 120000 gives 30000 / 120000f *
     * 100 = 25; with no selected track the result is 0.
     */
    private fun getPlaybackDurationInPercents(currentPosition: Long): Int =
        audioBrowserManager.selectedTrack?.let { state ->
            (currentPosition / state.source.durationMs.toFloat() * 100).toInt()
        } ?: 0

    /**
     * Clears the flag that extractRawData sets when it posts ApplyTrack.
     */
    fun setTrackProceeded() {
        isTrackInProgress = false
    }
}
