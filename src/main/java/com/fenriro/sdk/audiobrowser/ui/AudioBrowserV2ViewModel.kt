/*
 * Loads and publishes audio browser content for the UI: trending tracks, category and tag track
 * pages, search results, playlists, artists and the main page, each fetched through
 * AudioBrowserManager. Loads run in viewModelScope with the manager call moved to Dispatchers.IO.
 * The result is written back on the main thread either as a new list or as an error routed through
 * handleLoadingError. Most loads store their coroutine in loadTracksJob, so cancelTrackJobs and
 * searchTracks can stop them. Playing and downloading flags live on two lists, the current track
 * list and the main page trending list, and are updated together by matching source id. User
 * actions are recorded in actionsHistory so proceedTryAgain can repeat the last one once the
 * connection returns.
 */
package com.fenriro.sdk.audiobrowser.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.domain.asCategories
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.audiobrowser.domain.resetDownloading
import com.fenriro.sdk.audiobrowser.domain.resetPlaying
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adds durationFormatter and trackDataValidator as public properties on top of the dependencies
 * handed to BaseAudioBrowserViewModel. The ...Internal LiveData, actionsHistory, isConnected and
 * isTrackInProgress used below are not declared in this class.
 */
internal class AudioBrowserV2ViewModel(
    audioBrowserManager: AudioBrowserManager,
    audioPlayer: AudioPlayer,
    musicDataExtractor: MusicDataExtractor,
    connectionManager: ConnectionManager,
    val durationFormatter: DurationFormatter,
    val trackDataValidator: TrackDataValidator
) : BaseAudioBrowserViewModel(
    audioBrowserManager,
    connectionManager,
    audioPlayer,
    musicDataExtractor
) {

    companion object {
        const val TAG = "AudioBrowserV2"
    }
    /**
     * Holds playlists, artists or tags for the category screen. loadTags, loadAllArtists and
     * loadAllPlaylists all write here, so the screen shows whichever of them finished last.
     */
    private val _playlistsData = MutableLiveData<List<AudioContent.Category>?>()
    /**
     * Filled only by handleMainContent, together with the two lists below.
     */
    private val _mainPagePlaylistsData = MutableLiveData<List<AudioContent.Category>?>()
    private val _mainPageArtistsData = MutableLiveData<List<AudioContent.Category>?>()
    /**
     * Main page trending tracks; their playing and downloading flags are kept in step with
     * tracksDataInternal by matching source id.
     */
    private val _mainPageTracksData = MutableLiveData<List<AudioContent.TrackState>?>()
    /**
     * Coroutine of the latest load. Each new load overwrites it, so cancelTrackJobs and
     * searchTracks only cancel the most recent one.
     */
    private var loadTracksJob : Job? = null
    /**
     * Snapshot taken by openSearch and restored by onSearchClose, so leaving search shows the
     * previous list and resumes its paging without a reload.
     */
    private var bufferPageParams : PaginationParams? = null
    private var bufferTrackList : List<AudioContent.TrackState> = emptyList()
    /**
     * Set in onStop and read in onStart to resume playback. stopPlayback clears it, so an explicit
     * stop is not undone when the screen starts again.
     */
    private var wasPlayingBeforeOnStop = false
    /**
     * Position in milliseconds, derived in onStop from the progress percentage and the selected
     * track's duration.
     */
    private var playerPositionBeforeOnStop : Long = 0
    /**
     * Kept so proceedTryAgain can repeat a failed search with the same query.
     */
    private var lastSearchQuery : String = ""

    override fun logTag(): String {
        return "AudioBrowserV2"
    }

    val playlistsData: LiveData<List<AudioContent.Category>?>
        get() = _playlistsData

    val mainPagePlaylistsData: LiveData<List<AudioContent.Category>?>
        get() = _mainPagePlaylistsData

    val mainPageArtistsData: LiveData<List<AudioContent.Category>?>
        get() = _mainPageArtistsData

    val mainPageTracksData: LiveData<List<AudioContent.TrackState>?>
        get() = _mainPageTracksData

    /**
     * Loads one page of tracks for a category and tag, or trending tracks when category is null.
     * With loadFirstPage the page replaces the list; otherwise it is appended, so 8 shown tracks
     * plus a page of 8 become 16.
     */
    fun loadTracks(loadFirstPage: Boolean = false, category: AudioContentCategory?, tag: String?) {
        SdkLogger.debug(TAG, "Load tracks: category = $category, tag = $tag, first = $loadFirstPage")
        val pageNumber = audioBrowserManager.getPageNumber(loadFirstPage)
        // First marks a load into a null or empty list, InProgress a load that adds to items
        // already shown. Both are posted, so they reach observers on a later main-thread pass.
        if (tracksDataInternal.value.isNullOrEmpty()) {
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.First)
        } else {
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.InProgress)
        }
        // When loading tracks from certain category and tag
        if (category != null) {
            loadTracksJob = viewModelScope.launch {
                // The IO work runs in the Deferred from loadTracksByCategoryAsync. Awaiting it
                // brings the result back to this main-thread coroutine, where LiveData.value may
                // be set directly.
                val result = loadTracksByCategoryAsync(category, tag, pageNumber).await()
                if (result is AudioContentResult.Success) {
                    val newElements = mutableListOf<AudioContent.TrackState>()
                    if (!loadFirstPage) {
                        tracksDataInternal.value?.let { newElements.addAll(it) }
                    }
                    newElements.addAll(result.items.asTracks())
                    tracksDataInternal.value = newElements
                    audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                } else {
                    // A result that is neither Success nor Error casts to null, and
                    // handleLoadingError then only logs it.
                    handleLoadingError(result as? AudioContentResult.Error)
                }
            }
        } else { // When no category is given, trending tracks are loaded
            loadTracksJob = viewModelScope.launch {
                val result = loadTrendingTracksAsync(pageNumber).await()
                if (result is AudioContentResult.Success) {
                    val newElements = mutableListOf<AudioContent.TrackState>()
                    if (!loadFirstPage) { // If we are loading not first page, old tracks should remain in the list
                        tracksDataInternal.value?.let { newElements.addAll(it) }
                    }
                    newElements.addAll(result.items.asTracks())
                    tracksDataInternal.value = newElements
                    audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                } else {
                    handleLoadingError(result as? AudioContentResult.Error)
                }
            }
        }
    }

    /**
     * Only logs and returns when the license or the manager forbids V2. Otherwise it records
     * OpenMain for proceedTryAgain and picks First only when no main page tracks exist yet.
     */
    fun loadMain() {
        if (!isAllowed()) {
            SdkLogger.warning(TAG, "Cannot load main content!")
            return
        }
        SdkLogger.debug(TAG, "Load main")
        actionsHistory.add(AudioContentAction.OpenMain)
        viewModelScope.launch {
            audioContentLoadingStatusInternal.postValue(
                if (_mainPageTracksData.value.isNullOrEmpty()) {
                    AudioContentLoadingStatus.First
                } else {
                    AudioContentLoadingStatus.InProgress
                }
            )
            // Unlike the other loads, this call is not wrapped in Dispatchers.IO here; it runs
            // directly in the viewModelScope coroutine.
            val result = audioBrowserManager.loadMainContent()
            handleMainContent(result)
        }
    }

    /**
     * Only PLAYLIST and ARTIST start a load; any other type leaves every list untouched.
     */
    fun loadCategoriesByType(type: Type) {
        when (type) {
            Type.PLAYLIST -> loadAllPlaylists()
            Type.ARTIST -> loadAllArtists()
            else -> {
                // ignored
            }
        }
    }

    /**
     * Takes a category id and puts its tags into playlistsData, the same list used for playlists
     * and artists. The job is stored so cancelTrackJobs can stop it.
     */
    fun loadTags(category: String) {
        loadTracksJob = viewModelScope.launch {
            val result = loadTagsInternal(category)
            if (result is AudioContentResult.Success) {
                _playlistsData.value = result.items.asCategories()
            } else {
                handleLoadingError(result as? AudioContentResult.Error)
            }
        }
    }

    /**
     * Restores the openSearch snapshot. If openSearch found no track list, an older snapshot is
     * used, or the initial empty list with null params.
     */
    fun onSearchClose() {
        audioBrowserManager.setNextParams(bufferPageParams)
        tracksDataInternal.value = bufferTrackList
    }

    /**
     * Shows the load-more status after 300 ms, but only when another page exists. This coroutine
     * is not stored in loadTracksJob, so cancelTrackJobs does not stop it.
     */
    fun setupLoadMoreButton() {
        if (existsNextPage()) {
            viewModelScope.launch {
                delay(300)
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.More
            }
        }
    }

    fun clearTracksList() {
        tracksDataInternal.value = emptyList()
    }

    fun clearCategoriesList() {
        _playlistsData.value = emptyList()
    }

    /**
     * Stops the latest load, clears every downloading flag and the in-progress flag, and returns
     * the status to Idle so no progress indicator stays visible.
     */
    fun cancelTrackJobs() {
        loadTracksJob?.cancel()
        cancelTrackDownloading()
        isTrackInProgress = false
        audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
    }

    fun cancelTrackDownloading() {
        // resetDownloading is applied to both lists, since the same track can appear in each.
        tracksDataInternal.value?.let { tracksDataInternal.value = it.resetDownloading() }
        _mainPageTracksData.value?.let { _mainPageTracksData.value = it.resetDownloading() }
        cancelApplyingTrack()
    }

    /**
     * Cancels any running load first, so results for an older query or page cannot be appended
     * after this one. An empty query only clears the list. On page 1, prepareForTracksRequest
     * empties the list, so the append below yields only the new results; later pages add to what
     * is already shown.
     */
    fun searchTracks(query : String, loadFirstPage : Boolean = false) {
        lastSearchQuery = query
        loadTracksJob?.cancel()
        if (query.isNotEmpty()) {
            loadTracksJob = viewModelScope.launch {
                val pageNumber = audioBrowserManager.getPageNumber(loadFirstPage)
                prepareForTracksRequest(pageNumber)
                val result = searchTracksInternal(query, pageNumber)
                // Status returns to Idle before the result is checked, so it is cleared on success
                // and on error alike.
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                if (result is AudioContentResult.Success) {
                    val newElements = mutableListOf<AudioContent.TrackState>()
                    tracksDataInternal.value?.let { newElements.addAll(it) }
                    newElements.addAll(result.items.asTracks())
                    tracksDataInternal.value = newElements
                } else {
                    handleLoadingError(result as? AudioContentResult.Error)
                }
            }
        } else {
            clearTracksList()
        }
    }

    /**
     * Preparing for tracks request: for the first page the paging params and the track list are reset,
     * the loading status is set for triggering the progress bar
     */
    private fun prepareForTracksRequest(pageNumber: Int) {
        // Any page other than 1, such as 2, keeps the current list and next params, so the new
        // page is appended to them.
        when (pageNumber) {
            1 -> {
                // Null next params drop the paging state of whatever list was shown before the
                // search.
                audioBrowserManager.setNextParams(null)
                tracksDataInternal.value = emptyList()
                audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.First)
            }
            else -> {
                audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.InProgress)
            }
        }
    }

    /**
     * Clears isPlaying in both lists and drops the manager's selected track.
     */
    private fun resetPlayingState() {
        SdkLogger.debug(TAG, "resetPlayingState")
        tracksDataInternal.value?.let { tracksDataInternal.value = it.resetPlaying() }
        _mainPageTracksData.value?.let { _mainPageTracksData.value = it.resetPlaying() }
        audioBrowserManager.resetSelectedTrack()
    }

    private fun loadAllArtists() {
        loadTracksJob = viewModelScope.launch {
            val result = loadArtistsAsync().await()
            if (result is AudioContentResult.Success) {
                _playlistsData.value = result.items.asCategories()
            } else {
                handleLoadingError(result as? AudioContentResult.Error)
            }
        }
    }

    private fun loadAllPlaylists() {
        loadTracksJob = viewModelScope.launch {
            // Requests 500 playlists instead of the helper's default of 8, to fill the full
            // playlist screen.
            val result = loadPlaylistsAsync(500).await()
            if (result is AudioContentResult.Success) {
                _playlistsData.value = result.items.asCategories()
            } else {
                handleLoadingError(result as? AudioContentResult.Error)
            }
        }
    }

    /**
     * Runs inside the calling coroutine, unlike the async helpers. Cancelling loadTracksJob
     * therefore also cancels this call, as far as the manager call cooperates.
     */
    private suspend fun loadTagsInternal(category: String) = withContext(Dispatchers.IO) {
        SdkLogger.debug(TAG, "loadTagsInternal")
        audioBrowserManager.loadTags(category)
    }

    /**
     * Returns a Deferred that starts at once on IO. It is a child of viewModelScope, not of the
     * caller, so cancelling loadTracksJob stops the await but not this work.
     */
    private suspend fun loadArtistsAsync() = viewModelScope.async(Dispatchers.IO) {
        SdkLogger.debug(TAG, "loadArtistsAsync")
        audioBrowserManager.loadArtists()
    }

    /**
     * Defaults to 8 tracks per page; loadTracks always uses this default.
     */
    private suspend fun loadTrendingTracksAsync(
        pageNumber: Int, tracksPerPage: Int = 8
    ) = viewModelScope.async(Dispatchers.IO) {
        SdkLogger.debug(TAG, "loadTrendingTracksAsync")
        audioBrowserManager.loadTrendingTracks(
            pageNumber = pageNumber, tracksPerPage = tracksPerPage
        )
    }

    private suspend fun loadTracksByCategoryAsync(
        playlist: AudioContentCategory, tag: String?, pageNumber: Int
    ) = viewModelScope.async(Dispatchers.IO) {
        audioBrowserManager.loadTracksByCategory(playlist, tag, pageNumber)
    }

    private suspend fun loadPlaylistsAsync(playlistsNumber : Int = 8) = viewModelScope.async(Dispatchers.IO) {
        SdkLogger.debug(TAG, "loadPlaylistsInternal = $playlistsNumber")
        audioBrowserManager.loadPlaylists(playlistsNumber)
    }

    /**
     * Search tracks by key-word (search query), page number.
     */
    private suspend fun searchTracksInternal(
        query: String, pageNumber: Int
    ) = withContext(Dispatchers.IO) {
        audioBrowserManager.searchTracks(query, pageNumber)
    }

    /**
     * Stores the copy held in the lists rather than data itself, so the selected track carries the
     * lists' current flags. It becomes null when neither list has the id.
     */
    private fun setSelectedTrack(data: AudioContent.TrackState) {
        audioBrowserManager.selectedTrack = tracksDataInternal.value?.find { it.source.id == data.source.id }
        // Fall back to the main page tracks when the track is not in the current list
        if (audioBrowserManager.selectedTrack == null) {
            audioBrowserManager.selectedTrack = _mainPageTracksData.value?.find { it.source.id == data.source.id }
        }
    }

    /**
     * Acts on the tapped track's current state. If it was playing, every track in both lists is
     * marked stopped. Otherwise only the track with the same source id is marked playing: tapping
     * stopped track B while A plays leaves B true and A false.
     */
    private fun updatePlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            tracksDataInternal.value = tracksDataInternal.value?.map {
                it.copy(isPlaying = false)
            }
            _mainPageTracksData.value = _mainPageTracksData.value?.map {
                it.copy(isPlaying = false)
            }
        } else {
            tracksDataInternal.value = tracksDataInternal.value?.map {
                it.copy(isPlaying = it.source.id == data.source.id)
            }
            _mainPageTracksData.value = _mainPageTracksData.value?.map {
                it.copy(isPlaying = it.source.id == data.source.id)
            }
        }
    }

    /**
     * Track selection: starts downloading of the selected track
     */
    private fun handleTrackSelected(data : AudioContent.TrackState) {
        // Offline, playback pauses and DownloadTrack is recorded for proceedTryAgain. Online, a
        // download starts only when no track operation is in progress and the track is already
        // playing. The downloading flag is set only on the matching id, in both lists.
        if (isConnected) {
            if (!isTrackInProgress && data.isPlaying) {
                tracksDataInternal.value =
                    tracksDataInternal.value?.map {
                        it.copy(isDownloading = it.source.id == data.source.id)
                    }
                _mainPageTracksData.value = _mainPageTracksData.value?.map {
                    it.copy(isDownloading = it.source.id == data.source.id)
                }
                downloadTrack(data)
            }
        } else {
            audioPlayer.pause()
            actionsHistory.add(AudioContentAction.DownloadTrack)
            noConnectionStateInternal.value = true
        }
    }

    /**
     * A non-null error leaves all three main page lists unchanged and goes to handleLoadingError.
     */
    private fun handleMainContent(mainContent: MainContent) {
        SdkLogger.debug(TAG, "handleMainContent")
        if (mainContent.error == null) {
            _mainPageTracksData.value = mainContent.trendingTracks.asTracks()
            _mainPagePlaylistsData.value = mainContent.playlists.asCategories()
            _mainPageArtistsData.value = mainContent.artists.asCategories()
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
        } else {
            handleLoadingError(mainContent.error)
        }
    }

    /**
     * A null error, which comes from a failed cast in the callers, is only logged. Otherwise
     * loading ends and playback stops. A connection failure then shows the no-connection state,
     * while any other error sends a one-shot ShowError event.
     */
    private fun handleLoadingError(error: AudioContentResult.Error?) {
        SdkLogger.warning(TAG, "handleLoadingError = $error")
        if (error != null) {
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
            stopPlayback()
            if (error.error is TrackLoadingException.ConnectionError) {
                noConnectionStateInternal.value = true
            } else {
                actionDataInternal.value = Event(AudioContentAction.ShowError)
            }
        }
    }

    fun buildMainContentOptions() = audioBrowserManager.provideMainContentOptions()

    fun provideDefaultTrackImageResource() = audioBrowserManager.provideDefaultTrackImageRes()

    /**
     * Forwards adapter events to this view model; a cancel tap clears the downloading flags in
     * both lists.
     */
    internal val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTrackSelected(data: AudioContent.TrackState) {
            handleTrackSelected(data)
        }

        override fun onTogglePlayback(data: AudioContent.TrackState) {
            togglePlayback(data)
        }

        override fun onTrackCanceled(data: AudioContent.TrackState) {
            cancelTrackDownloading()
        }

        override fun onBookmarkTap(data: AudioContent.TrackState) {
        }
    }

    /**
     * Ignored while a track operation is in progress; any download is cancelled first. A playing
     * track is paused, its progress set to 0 and the player reset. A stopped track is marked
     * playing and started from 0 ms when online; offline, PlayTrack is recorded for a retry.
     */
    fun togglePlayback(data : AudioContent.TrackState) {
        if (!isTrackInProgress) {
            cancelTrackDownloading()
            setSelectedTrack(data)
            if (data.isPlaying) {
                updatePlayback(data)
                audioPlayer.pause()
                // Zeroing the progress means a later onStop saves a resume position of 0.
                trackCurrentPositionInternal.value = 0
                audioPlayer.reset()
            } else {
                if (isConnected) {
                    updatePlayback(data)
                    audioPlayer.prepareTrack(data.source.uri)
                    audioPlayer.play(true, 0L)
                } else {
                    audioPlayer.pause()
                    actionsHistory.add(AudioContentAction.PlayTrack)
                    noConnectionStateInternal.value = true
                }
            }
        }
    }

    override fun hideNoConnection() {
        super.hideNoConnection()
        deleteTrackActionsFromHistory()
    }

    /**
     * Resets the player, the flags and the selected track. It also clears wasPlayingBeforeOnStop,
     * so onStart will not resume.
     */
    fun stopPlayback() {
        audioPlayer.pause()
        audioPlayer.reset()
        resetPlayingState()
        wasPlayingBeforeOnStop = false
    }

    fun onStart() {
        if (wasPlayingBeforeOnStop) {
            audioPlayer.play(true, playerPositionBeforeOnStop)
        }
    }

    /**
     * trackCurrentPositionInternal is treated as a percentage here: a 180000 ms track at 25 saves
     * 45000 ms. Without a selected track the earlier saved values stay, but playback still pauses.
     */
    fun onStop() {
        val selectedTrack = audioBrowserManager.selectedTrack
        if (selectedTrack != null) {
            wasPlayingBeforeOnStop = audioPlayer.isPlaying()
            val progress = trackCurrentPositionInternal.value ?: 0
            val duration = selectedTrack.source.durationMs.toFloat()
            playerPositionBeforeOnStop = (duration * progress / 100).toLong()
        }
        audioPlayer.pause()
    }

    /**
     * V2 content is allowed only when both the license and the manager allow it.
     */
    fun isAllowed(): Boolean {
        val isSupported = FenriroLicenseManager.license.supportsAudioBrowserV2()
        val isAvailable = audioBrowserManager.isAllowed()
        SdkLogger.debug(TAG,
            "Check Audio Browser V2 permissions: " +
                    "v2 allowed = $isSupported, manager allowed = $isAvailable"
        )
        return isSupported && isAvailable
    }

    fun openTracksByTag(soundstripeTag: AudioContentCategory, category: AudioContentCategory) {
        handleAction(AudioContentAction.OpenTracksByCategory(category, soundstripeTag))
    }

    fun openAllArtists() {
        handleAction(AudioContentAction.OpenAllArtists)
    }

    fun openCategory(category: AudioContentCategory) {
        handleAction(AudioContentAction.OpenCategory(category))
    }

    fun openPlaylist(category: AudioContentCategory) {
        handleAction(AudioContentAction.OpenTracks(category))
    }

    fun openAllPlaylists() {
        handleAction(AudioContentAction.OpenAllPlaylists)
    }

    fun openSearch() {
        // Remember current track list and paging options to avoid loading on "search close"
        tracksDataInternal.value?.let {
            bufferPageParams = audioBrowserManager.nextPage
            bufferTrackList = it
        }
        // Avoid proceeding next page of tracks list in the background
        cancelTrackJobs()
        handleAction(AudioContentAction.OpenSearch)
    }

    fun openAllTrendingTracks() {
        handleAction(AudioContentAction.OpenAllPopular)
    }

    fun onCancelSearch() {
        searchCancelEventInternal.value = Event(true)
    }

    /**
     * A non-blank query shows the first-load status right away, before searchTracks runs; a blank
     * query sets the status back to Idle.
     */
    fun setSearchProgress(query: String) {
        if (query.isNotBlank()) {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
        } else {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
        }
    }

    /**
     * Does nothing while offline. Otherwise it hides the no-connection state and repeats the last
     * recorded action. The popular and tag track reloads start from the first page when the
     * current list is empty, and load the next page otherwise.
     */
    fun proceedTryAgain() {
        if (isConnected) {
            noConnectionStateInternal.value = false
            when (val currentAction = getLastAction()) {
                is AudioContentAction.OpenMain -> loadMain()
                is AudioContentAction.OpenSearch -> searchTracks(lastSearchQuery)
                is AudioContentAction.OpenTracks -> openPlaylist(currentAction.category)
                is AudioContentAction.OpenAllPlaylists -> loadAllPlaylists()
                is AudioContentAction.OpenCategory -> loadTags(currentAction.category.internalId)
                is AudioContentAction.OpenAllPopular -> loadTracks(tracksDataInternal.value.isNullOrEmpty(), null, null)
                is AudioContentAction.OpenTracksByCategory -> loadTracks(
                    tracksDataInternal.value.isNullOrEmpty(),
                    currentAction.category,
                    currentAction.soundstripeTag.internalId
                )
                is AudioContentAction.PlayTrack -> {
                    // The action is removed before playback is retried, because retrying while
                    // still offline records PlayTrack again.
                    removeActionFromHistory()
                    audioBrowserManager.selectedTrack?.let { selectedTrack ->
                        togglePlayback(selectedTrack)
                    }
                }
                is AudioContentAction.DownloadTrack -> {
                    // Removed for the same reason, since handleTrackSelected records DownloadTrack
                    // again when offline.
                    removeActionFromHistory()
                    audioBrowserManager.selectedTrack?.let { selectedTrack ->
                        togglePlayback(selectedTrack)
                        handleTrackSelected(selectedTrack)
                    }
                }
                else -> SdkLogger.warning(TAG, "No action to repeat")
            }
        }
    }
}
