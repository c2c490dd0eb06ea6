/*
 * Drives the first music browser as a stack of screen states. Public calls post an
 * AudioBrowserTypeAction into typeActionFlow, and handleAction, which collects that flow, pushes,
 * pops or replaces the top state. push, replaceTop and Back publish a copy of the stack to
 * statesFlow, from which the current screen is collected. Category and track loads share one
 * loadingJob and report back as actions, so a newer load or a Back cancels the older one.
 * Downloads run in their own downloadingJob, and the player and connection hooks set up in init
 * are released in onClose and onCleared.
 */
package com.fenriro.sdk.audiobrowser.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.ui.Event
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * First-version music browser: Mubert categories and tracks and the tracks on the device. The
 * screens form a stack of states; the top one is shown and an empty stack closes the sheet.
 */
internal class AudioBrowserV1ViewModel(
    internal val remoteTrackLoader: TrackLoader,
    internal val localTrackLoader: TrackLoader,
    private val audioPlayer: AudioPlayer,
    private val downloadManager: SdkDownloadManager,
    private val trackHolder: AudioTrackHolder,
    private val connectionManager: ConnectionManager,
    internal val trackDataValidator: TrackDataValidator,
    internal val durationFormatter: DurationFormatter,
    internal val audioBrowserConfig: AudioBrowserConfig
) : ViewModel() {

    /**
     * Changed in place by push, replaceTop and handleAction, so observers receive clones through
     * publish rather than this object.
     */
    private val states = Stack<AudioBrowserState>()
    /**
     * With replay = 1, a late collector starts from the latest stack. The extra buffer lets
     * tryEmit in publish succeed while a slow collector is up to 16 snapshots behind.
     */
    private val statesFlow = MutableSharedFlow<Stack<AudioBrowserState>>(replay = 1, extraBufferCapacity = 16)
    /**
     * This flow has no replay, so a query emitted while nothing collects is lost. Its collector is
     * started in init.
     */
    private val filterFlow = MutableSharedFlow<String>(extraBufferCapacity = 16)
    /**
     * Shared by category and track loads, so starting either one cancels whichever load is
     * running.
     */
    private var loadingJob: Job? = null
    private var downloadingJob: Job? = null
    /**
     * Set when a load failed for lack of connection. Only while it is non-null does
     * handleInternetConnection trigger a reload.
     */
    private var lostConnectionAction: AudioBrowserTypeAction? = null

    /**
     * This flow has no replay, so an action emitted before the collector in init subscribes is
     * dropped. The buffer of 64 lets the public methods post with tryEmit without suspending.
     */
    internal val typeActionFlow = MutableSharedFlow<AudioBrowserTypeAction>(extraBufferCapacity = 64)

    internal val _currentStateData = MutableLiveData<AudioBrowserState?>()
    val currentStateData: LiveData<AudioBrowserState?> get() = _currentStateData

    /**
     * hasConnection is collected only while this LiveData has active observers.
     */
    val connectionLiveData: LiveData<ConnectionState> = connectionManager.hasConnection.asLiveData()

    /**
     * Written by the player's position listener set in init. playedMs reads it as the point to
     * resume from.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData<Long>()
    val selectedTrackCurrentPosition: LiveData<Long> get() = _selectedTrackCurrentPosition

    private val _askLibraryPermissions = MutableLiveData<Event<Boolean>>()
    val askLibraryPermissions: LiveData<Event<Boolean>> get() = _askLibraryPermissions

    val activeAudioTrack: LiveData<TrackData> get() = trackHolder.audioTrackData

    private val _connectionToastEvent = MutableLiveData<Event<Boolean>>()
    val connectionToastEvent: LiveData<Event<Boolean>> get() = _connectionToastEvent

    init {
        // As the V2 browser does: without listening the state stays UNDEFINED, never CONNECTED.
        connectionManager.startListenConnectionChanges()
        viewModelScope.launch { collectCurrentState(StackPeekFlow(statesFlow), this@AudioBrowserV1ViewModel) }
        viewModelScope.launch { typeActionFlow.collect(::handleAction) }
        viewModelScope.launch { filterFlow.collect(FilterCollector<String>(this@AudioBrowserV1ViewModel)) }
        // Every position the player reports is stored here. TogglePlayback and ResumeSelectedTrack
        // then resume from that value.
        audioPlayer.setPositionUpdateListener { _selectedTrackCurrentPosition.value = it }
        // Emitted after the collectors above are launched. On viewModelScope's immediate main
        // dispatcher, when this object is created on the main thread, they are already subscribed;
        // otherwise this first action would be dropped.
        typeActionFlow.tryEmit(AudioBrowserTypeAction.LoadInitialData)
    }

    /**
     * Each of these only posts an action. The state changes later, when handleAction receives the
     * action.
     */
    fun performSearch(query: String) = typeActionFlow.tryEmit(AudioBrowserTypeAction.PerformSearch(query))
    fun openCategory(data: BrowserTrackData.Category) = typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenCategory(data))
    fun togglePlayback(data: BrowserTrackData.Track) =
        typeActionFlow.tryEmit(AudioBrowserTypeAction.TogglePlayback(data.durationTrackData))
    fun pauseSelectedTrack() = typeActionFlow.tryEmit(AudioBrowserTypeAction.PauseSelectedTrack)
    fun resumeSelectedTrack() = typeActionFlow.tryEmit(AudioBrowserTypeAction.ResumeSelectedTrack)
    fun loadMoreTracks() = typeActionFlow.tryEmit(AudioBrowserTypeAction.LoadMoreTracks)
    fun retryLastOperation() = typeActionFlow.tryEmit(AudioBrowserTypeAction.RetryLastOperation)
    fun handleBackPressed() = typeActionFlow.tryEmit(AudioBrowserTypeAction.Back)
    fun askLibraryPermissions() = typeActionFlow.tryEmit(AudioBrowserTypeAction.AskLibraryPermissions)
    fun openLibrary() = typeActionFlow.tryEmit(AudioBrowserTypeAction.OpenLibrary)
    fun resetActiveAudioTrack() = typeActionFlow.tryEmit(AudioBrowserTypeAction.ResetActiveAudioTrack)

    fun downloadTrack(data: BrowserTrackData.Track) {
        // The title is taken from the visible screen only when that screen lists a category's
        // tracks. Elsewhere it is empty, which becomes null in the download call.
        val categoryTitle = (states.lastOrNull()?.contentData as? ContentData.Tracks)?.category?.title ?: ""
        typeActionFlow.tryEmit(AudioBrowserTypeAction.StartDownloadingTrack(data.durationTrackData, categoryTitle))
    }

    fun cancelDownloadingTrack(data: BrowserTrackData.Track) {
        // Cancels the running download and clears the selection marks on the visible track list
        // directly, without posting an action.
        downloadingJob?.cancel()
        updateTopTracks(ClearSelectionMapper)
    }

    fun setSelectedTrackPosition(positionMs: Long) {
        audioPlayer.seekTo(positionMs)
    }

    fun stopPlayback() {
        audioPlayer.pause()
    }

    fun onClose() {
        // Stops the loads, the download, library updates and the player. The listeners registered
        // in init stay until onCleared.
        loadingJob?.cancel()
        downloadingJob?.cancel()
        localTrackLoader.cancelUpdateListener()
        audioPlayer.reset(stop = true)
    }

    fun handleInternetConnection(state: ConnectionState) {
        // Only a connection that returns after LostInternetConnection posts a reload. Every other
        // state change is ignored.
        if (state == ConnectionState.CONNECTED && lostConnectionAction != null) {
            typeActionFlow.tryEmit(AudioBrowserTypeAction.RestoreInternetConnection)
        }
    }

    internal fun loadCategories(category: TrackCategory?, filter: String, trackLoader: TrackLoader) {
        // Cancelling first means only the newest load can still report a status.
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            // Launched inside this job, so it is cancelled with it. The progress state appears
            // only if the load lasts longer than awaitProgressDelay.
            val delayProgressJob = showDelayedProgress(this)
            val status = loadCategoryStatus(trackLoader, category, filter)
            delayProgressJob.cancel()
            // A connection error goes to LostInternetConnection, which may keep the current list
            // and show a toast instead of an error. Any other status replaces the top's status.
            typeActionFlow.emit(
                if (status is LoadingStatus.Error && status.error is TrackLoadingException.ConnectionError) {
                    AudioBrowserTypeAction.LostInternetConnection
                } else {
                    AudioBrowserTypeAction.SetLoadingStatus(status)
                }
            )
        }
    }

    /**
     * The default offset of 0 loads the first page. LoadMoreTracks passes the current list size,
     * for example 40 after two pages of TRACKS_LIMIT.
     */
    internal fun loadTracks(filter: String, category: TrackCategory? = null, trackLoader: TrackLoader, offset: Int = 0) {
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            loadTracksAndReport(this@AudioBrowserV1ViewModel, category, offset, filter, trackLoader, TRACKS_LIMIT)
        }
    }

    internal suspend fun loadTracksInternal(
        category: TrackCategory?,
        filter: String,
        trackLoader: TrackLoader,
        offset: Int,
        limit: Int
    ): LoadingStatus = loadTrackStatus(trackLoader, category, filter, offset, limit)

    /**
     * The caller must cancel the returned job once the load finishes; otherwise InProgress would
     * overwrite the result.
     */
    internal fun showDelayedProgress(scope: CoroutineScope): Job = scope.launch {
        awaitProgressDelay()
        typeActionFlow.emit(AudioBrowserTypeAction.SetLoadingStatus(LoadingStatus.InProgress()))
    }

    private fun handleAction(action: AudioBrowserTypeAction) {
        val top = states.lastOrNull()
        when (action) {
            // A local-only browser starts by asking for library permission instead of pushing a
            // screen. The other configurations open the root category list.
            AudioBrowserTypeAction.LoadInitialData -> if (audioBrowserConfig == AudioBrowserConfig.LOCAL) {
                _askLibraryPermissions.value = Event(true)
            } else {
                push(newState(ContentData.Categories(null)))
                loadCategories(null, "", remoteTrackLoader)
            }
            is AudioBrowserTypeAction.PerformSearch -> if (top != null && top.searchQuery != action.query) {
                replaceTop(top.copy(searchQuery = action.query))
                filterFlow.tryEmit(action.query)
            }
            is AudioBrowserTypeAction.OpenCategory -> {
                val category = action.data.trackCategory
                // The current screen records the item opened from it before the new screen goes on
                // top. With replaceExisting, that screen is then popped, so the new one takes its
                // place.
                if (top != null) replaceTop(top.copy(lastChosenItem = action.data))
                if (action.replaceExisting && states.isNotEmpty()) states.pop()
                stopPlayback()
                // A category with subcategories opens another category list, and one without
                // subcategories opens its tracks.
                if (category.hasSubCategories) {
                    push(newState(ContentData.Categories(category)))
                    loadCategories(category, "", remoteTrackLoader)
                } else {
                    push(newState(ContentData.Tracks(category)))
                    loadTracks("", category, remoteTrackLoader)
                }
            }
            is AudioBrowserTypeAction.TogglePlayback -> {
                // Pauses only when the tapped track is both selected and actually playing. A
                // selected but paused track resumes from the last reported position, and any other
                // track is prepared and started from 0. For example, with A selected and paused at
                // 12000 ms, tapping A plays from 12000, and tapping B plays B from 0.
                val playing = top?.selectedTrack?.id == action.track.id && audioPlayer.isPlaying()
                if (playing) {
                    audioPlayer.pause()
                } else {
                    if (top?.selectedTrack?.id != action.track.id) audioPlayer.prepareTrack(action.track.uri)
                    audioPlayer.play(true, if (top?.selectedTrack?.id == action.track.id) playedMs() else 0)
                }
                // After a pause no track is selected and none is marked as playing. Otherwise only
                // rows with the tapped track's id are marked. Non-track rows are left unchanged.
                top?.let { state ->
                    replaceTop(state.copy(selectedTrack = if (playing) null else action.track,
                        loadingStatus = state.loadingStatus.mapTracks { list ->
                            list.map { if (it is BrowserTrackData.Track) it.copy(isPlaying = !playing && it.durationTrackData.id == action.track.id) else it }
                        }))
                }
            }
            AudioBrowserTypeAction.PauseSelectedTrack -> audioPlayer.pause()
            // Resumes only if the visible screen has a selection and the player holds a track.
            AudioBrowserTypeAction.ResumeSelectedTrack -> if (top?.selectedTrack != null && audioPlayer.hasTrack()) audioPlayer.play(true, playedMs())
            AudioBrowserTypeAction.ResetSelectedTrack -> {
                audioPlayer.reset(stop = true)
                top?.let { replaceTop(it.copy(selectedTrack = null)) }
            }
            AudioBrowserTypeAction.LoadMoreTracks -> {
                // More tracks can be loaded only from a finished category track list. Library
                // screens do not qualify, because their content is not ContentData.Tracks.
                // SuccessLoadMore keeps the current rows visible while the next page loads at an
                // offset equal to their count.
                val status = top?.loadingStatus
                val data = top?.contentData
                if (status is LoadingStatus.Success && data is ContentData.Tracks) {
                    replaceTop(top.copy(loadingStatus = LoadingStatus.SuccessLoadMore(status.trackList)))
                    loadTracks(top.searchQuery, data.category, remoteTrackLoader, status.trackList.size)
                }
            }
            AudioBrowserTypeAction.RetryLastOperation, AudioBrowserTypeAction.RestoreInternetConnection -> {
                // Clearing the lost-connection mark stops a later connection change from reloading
                // a second time. The top screen then reloads from its first page, with InProgress
                // flagged as a retry.
                lostConnectionAction = null
                top?.let {
                    replaceTop(it.copy(loadingStatus = LoadingStatus.InProgress(isRetry = true)))
                    reload(it)
                }
            }
            AudioBrowserTypeAction.Back -> {
                // The running load is cancelled because SetLoadingStatus writes to whatever screen
                // is on top, and after the pop that is the previous screen. An empty stack is
                // still published.
                stopPlayback()
                loadingJob?.cancel()
                if (states.isNotEmpty()) states.pop()
                publish()
            }
            // Library change callbacks reload only while the library screen is visible.
            AudioBrowserTypeAction.UpdateLibrary -> if (top?.contentData is ContentData.Library) reload(top)
            AudioBrowserTypeAction.AskLibraryPermissions -> _askLibraryPermissions.value = Event(true)
            // Opening the library while it is already on top does nothing, so no second screen or
            // update listener is added.
            AudioBrowserTypeAction.OpenLibrary -> if (top?.contentData !is ContentData.Library) {
                stopPlayback()
                push(newState(ContentData.Library))
                localTrackLoader.requestUpdates { typeActionFlow.tryEmit(AudioBrowserTypeAction.UpdateLibrary) }
                loadTracks("", null, localTrackLoader)
            }
            AudioBrowserTypeAction.LostInternetConnection -> {
                // Remembered so that handleInternetConnection can retry once the network returns.
                lostConnectionAction = action
                val current = top?.loadingStatus
                // A screen already showing a list keeps it and only shows a toast. Any other
                // status is replaced by a connection error.
                if (current is LoadingStatus.Success) {
                    _connectionToastEvent.value = Event(true)
                } else if (top != null) {
                    replaceTop(top.copy(loadingStatus = LoadingStatus.Error(TrackLoadingException.ConnectionError())))
                }
            }
            AudioBrowserTypeAction.ResetActiveAudioTrack -> trackHolder.setAudioTrack(null)
            is AudioBrowserTypeAction.StartDownloadingTrack -> {
                // Stops preview playback and marks the track as downloading. It then cancels any
                // earlier download, so only the newest one runs.
                stopPlayback()
                updateTopTracks(SelectedTrackMapper(AudioBrowserStateAction.StartDownloadingTrack(action.track)))
                downloadingJob?.cancel()
                downloadingJob = viewModelScope.launch {
                    // An empty category title is passed as null. The finish and error handlers
                    // report back through this view model.
                    downloadManager.downloadTrackInternal(
                        action.track, action.categoryTitle.ifEmpty { null },
                        DownloadFinishedHandler(this@AudioBrowserV1ViewModel), DownloadErrorHandler(this@AudioBrowserV1ViewModel)
                    )
                }
            }
            is AudioBrowserTypeAction.FinishDownloadingTrack -> top?.let {
                // Stores the finished track on the visible screen and clears the selection marks
                // from its track list.
                replaceTop(it.copy(downloadedTrack = action.track,
                    loadingStatus = it.loadingStatus.mapTracks(ClearSelectionMapper)))
            }
            is AudioBrowserTypeAction.SetLoadingStatus -> top?.let { replaceTop(it.copy(loadingStatus = action.status)) }
        }
    }

    /**
     * Reloads the given screen from its first page, keeping its search query. Library screens use
     * the local loader, and the others use the remote one.
     */
    private fun reload(state: AudioBrowserState) = when (val data = state.contentData) {
        is ContentData.Categories -> loadCategories(data.category, state.searchQuery, remoteTrackLoader)
        is ContentData.Tracks -> loadTracks(state.searchQuery, data.category, remoteTrackLoader)
        ContentData.Library -> loadTracks(state.searchQuery, trackLoader = localTrackLoader)
    }

    /**
     * The last position reported by the player, or 0 if no position has been reported yet.
     */
    private fun playedMs() = _selectedTrackCurrentPosition.value ?: 0L

    /**
     * A new screen starts in InProgress with an empty query and null for the remaining three
     * fields.
     */
    private fun newState(contentData: ContentData) =
        AudioBrowserState(LoadingStatus.InProgress(), contentData, "", null, null, null)

    /**
     * Does nothing when the stack is empty. Otherwise it rewrites the visible track rows through
     * mapper and publishes the result.
     */
    private fun updateTopTracks(mapper: (List<BrowserTrackData>) -> List<BrowserTrackData>) {
        states.lastOrNull()?.let { replaceTop(it.copy(loadingStatus = it.loadingStatus.mapTracks(mapper))) }
    }

    /**
     * Only a Success whose first row is a track is mapped. A category list, an empty list,
     * InProgress or SuccessLoadMore come back unchanged.
     */
    private fun LoadingStatus.mapTracks(mapper: (List<BrowserTrackData>) -> List<BrowserTrackData>): LoadingStatus =
        if (this is LoadingStatus.Success && trackList.firstOrNull() is BrowserTrackData.Track) LoadingStatus.Success(mapper(trackList)) else this

    private fun push(state: AudioBrowserState) {
        states.push(state)
        publish()
    }

    private fun replaceTop(state: AudioBrowserState) {
        // On an empty stack this is a plain push.
        if (states.isNotEmpty()) states.pop()
        states.push(state)
        publish()
    }

    @Suppress("UNCHECKED_CAST")
    private fun publish() {
        // A copy is emitted because the stack is changed in place afterwards. clone copies the
        // list of states but not the states themselves.
        statesFlow.tryEmit(states.clone() as Stack<AudioBrowserState>)
    }

    override fun onCleared() {
        super.onCleared()
        // Undoes the two registrations made in init.
        connectionManager.stopListenConnectionChanges()
        audioPlayer.removePositionUpdateListener()
    }

    private companion object {
        /**
         * Page size for every track load started by loadTracks.
         */
        const val TRACKS_LIMIT = 20
    }
}
