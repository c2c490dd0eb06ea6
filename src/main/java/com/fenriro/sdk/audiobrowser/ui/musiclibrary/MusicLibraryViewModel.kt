/*
 * Backs the music library screens. It loads home content, category lists, paged track lists,
 * search results, recent tracks and favourite tracks from the source repository and exposes them
 * as LiveData. Each loader runs a suspend function on Dispatchers.IO that turns repository results
 * into TrackState items wrapped in an AudioContentResult. A viewModelScope coroutine then
 * publishes the list and loading status on the main thread and sends failures to
 * proceedLoadingError. Playing and downloading flags are copied across four lists (the shared
 * track list, favourites, recent, home trending), which togglePlayback, onTrackSelected,
 * stopPlayback and cancelTrackDownloading rewrite together, while the selected track lives in
 * AudioBrowserManager. Actions are recorded in actionsHistory so proceedTryAgain can repeat the
 * last one once the connection is back.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.Result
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
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.musiclibrary.mapFavoriteTracks
import com.fenriro.sdk.audiobrowser.ui.AudioContentAction
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.audiobrowser.ui.BaseAudioBrowserViewModel
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow

/**
 * tracksDataInternal, audioContentLoadingStatusInternal, noConnectionStateInternal,
 * actionsHistory, isTrackInProgress and trackCurrentPositionInternal are not declared in this
 * class; they are inherited from BaseAudioBrowserViewModel, as are audioBrowserManager and
 * audioPlayer.
 */
internal class MusicLibraryViewModel(
    audioBrowserManager: AudioBrowserManager,
    audioPlayer: AudioPlayer,
    musicDataExtractor: MusicDataExtractor,
    connectionManager: ConnectionManager,
    private val musicLibraryConfig: MusicLibraryConfig,
    val durationFormatter: DurationFormatter,
    val trackDataValidator: TrackDataValidator
) : BaseAudioBrowserViewModel(audioBrowserManager, connectionManager, audioPlayer, musicDataExtractor) {

    companion object {
        private const val TAG = "MusicLibrary"
    }

    /**
     * Category that getMoreTracks pages through. Only openCategory sets it, so while it is null
     * getMoreTracks loads nothing.
     */
    private var currentCollection: AudioContentCategory? = null

    /**
     * One slot for the running load. Most loaders cancel it before launching, so a slower earlier
     * request cannot publish its results over a newer one. getFeaturedData cancels it but does not
     * store its own coroutine here.
     */
    private var loadTracksJob: Job? = null

    //for onStart/onStop calls
    var wasPlayingBeforeOnStop = false
    /**
     * Position in milliseconds that onStop computes from the progress percentage and onStart
     * passes to audioPlayer.play. wasPlayingBeforeOnStop gates that resume, and stopPlayback
     * clears it.
     */
    var playerPositionBeforeOnStop: Long = 0

    private val _categoriesData = MutableLiveData<List<AudioContent.Category>>()

    /**
     * Besides being shown, this list is the reference that mapFavoriteTracks receives whenever the
     * other lists are rebuilt. Lists built before it loads are mapped against its value at that
     * moment until updateTrackLists runs again.
     */
    internal val _favoriteTracksData = MutableLiveData<List<AudioContent.TrackState>>()

    private val _recentTracksData = MutableLiveData<List<AudioContent.TrackState>>()

    /**
     * Home content with trending tracks, playlists and genres. Only trendingTracks has its
     * playing, downloading and favourite flags rewritten by this class.
     */
    internal val _homeData = MutableLiveData<MainContent>()

    private val _musicLibraryTabsScrollState = MutableLiveData<Boolean>()

    /**
     * Starts from the config flag. A successful favourites load sets it to true when favourites
     * are enabled, and a favourites failure that is not a ConnectionError sets it to false.
     */
    private val _musicLibraryFavoriteState = MutableLiveData(musicLibraryConfig.isFavoritesEnabled())

    /**
     * Starts as Event(false) so observers receive a value before any error. proceedLoadingError
     * posts Event(true) when a load fails while earlier data is still on screen.
     */
    internal val _errorSnackbarData = MutableLiveData(Event(false))

    /**
     * The list that a replayed PlayTrack or DownloadTrack is toggled against in proceedTryAgain.
     * Nothing in this class assigns it; callers set it.
     */
    var playbackSourceData = PlaybackDataSource.TRACKS

    /**
     * Query of the latest searchTracks call, including an empty one, kept so proceedTryAgain can
     * rerun the search.
     */
    private var lastSearchQuery = String()

    /**
     * Each public property returns its backing MutableLiveData typed as LiveData. Outside the
     * module the values can only be observed; the internal backing fields stay writable inside the
     * module.
     */
    val categoriesData: LiveData<List<AudioContent.Category>>
        get() = _categoriesData
    val errorSnackbarData: LiveData<Event<Boolean>>
        get() = _errorSnackbarData
    val favoriteTracksData: LiveData<List<AudioContent.TrackState>>
        get() = _favoriteTracksData
    val homeData: LiveData<MainContent>
        get() = _homeData
    val musicLibraryFavoriteState: LiveData<Boolean>
        get() = _musicLibraryFavoriteState
    val musicLibraryTabsScrollState: LiveData<Boolean>
        get() = _musicLibraryTabsScrollState
    val recentTracksData: LiveData<List<AudioContent.TrackState>>
        get() = _recentTracksData

    /**
     * Hands the base class the same TAG this class logs with.
     */
    override fun logTag(): String {
        return TAG
    }

    /**
     * Both conditions must hold: the track must be a favourite and must match the selected track
     * by id. Any other track leaves playback running. stopPlayback also clears the selected track
     * and the playing flags in every list.
     */
    internal fun cancelSelectedFavoriteTrack(data: AudioContent.TrackState) {
        //deselect favorite track if selected
        if (data.source.isFavorite && data.source.id == audioBrowserManager.selectedTrack?.source?.id) {
            cancelApplyingTrack()
            stopPlayback()
        }
    }

    /**
     * Runs on Dispatchers.IO. Each returned track becomes a TrackState that is playing only if its
     * id equals the selected track's id. An empty page becomes TracksNotFound, so in getAllTracks
     * a later page that comes back empty takes the snackbar path of proceedLoadingError instead of
     * appending nothing.
     */
    private suspend fun getAllTracksInternal(pageNumber: Int): AudioContentResult =
        withContext(Dispatchers.IO) {
            when (val result = audioBrowserManager.sourceRepository.loadAllTracks(pageNumber)) {
                is Result.Data -> {
                    val list = result.data.trendingTracks.map {
                        AudioContent.TrackState(
                            source = it,
                            isPlaying = it.id == audioBrowserManager.selectedTrack?.source?.id,
                            isDownloading = false
                        )
                    }
                    // Stored before the empty check, so the next-page value is updated even when
                    // this page ends as TracksNotFound.
                    audioBrowserManager.setNextParams(result.data.nextPage)

                    return@withContext if (list.isNotEmpty()) {
                        AudioContentResult.Success(list)
                    } else {
                        AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> {
                    return@withContext AudioContentResult.Error(result.exception)
                }
            }
        }

    /**
     * Builds home content from the trending response with buildMusicLibraryFeatured, passing the
     * selected track. It then re-maps trendingTracks against the favourites list as it stands at
     * this moment. The content counts as empty only when trending tracks, playlists and genres are
     * all empty (see isNullOrEmpty), and then it becomes TracksNotFound.
     */
    internal suspend fun getFeaturedInternal(): AudioContentResult =
        withContext(Dispatchers.IO) {
            when (val result = audioBrowserManager.sourceRepository.loadTrendingTracks()) {
                is Result.Data -> {
                    val data = result.data.buildMusicLibraryFeatured(audioBrowserManager.selectedTrack).let {
                        it.copy(trendingTracks = mapFavoriteTracks(it.trendingTracks, _favoriteTracksData.value))
                    }

                    return@withContext if (!isNullOrEmpty(data)) {
                        AudioContentResult.SuccessLoadFeatured(data)
                    } else {
                        AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> {
                    return@withContext AudioContentResult.Error(result.exception)
                }
            }
        }

    /**
     * Clears the list and sets the First status before launching, so the previous type's
     * categories are not shown while the new ones load. A failure is passed with no previous data,
     * so an error other than a connection error fires the ShowError action.
     */
    private fun loadCategories(categoriesType: Type) {
        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
        _categoriesData.value = listOf()
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val result = loadCategoryInternal(categoriesType)
            if (result is AudioContentResult.Success) {
                _categoriesData.value = result.items.asCategories()
            } else {
                proceedLoadingError(result, false)
            }
            // postValue queues Idle for the main thread. It is written only after the categories
            // or the error have been handled.
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
        }
    }

    /**
     * Delegates to loadCategoryResult with the IO coroutine scope; loadCategories picks its branch
     * from the result type.
     */
    private suspend fun loadCategoryInternal(categoriesType: Type): AudioContentResult =
        withContext(Dispatchers.IO) {
            loadCategoryResult(this, categoriesType)
        }

    /**
     * Unlike the other loaders, an empty favourites list is still Success, so a user with no
     * favourites gets an empty list rather than an error. It writes _musicLibraryFavoriteState
     * while on the IO dispatcher, which is why postValue is used: LiveData.setValue may only be
     * called on the main thread.
     */
    internal suspend fun loadFavoriteTracksInternal(): AudioContentResult =
        withContext(Dispatchers.IO) {
            SdkLogger.debug(TAG, "Load favorite tracks")
            when (val result = audioBrowserManager.sourceRepository.loadFavoriteTracks()) {
                is Result.Data -> {
                    val list = result.data.trendingTracks.map {
                        AudioContent.TrackState(
                            source = it,
                            isPlaying = it.id == audioBrowserManager.selectedTrack?.source?.id,
                            isDownloading = false
                        )
                    }

                    //no error at getting result but favorite music library flag is enabled
                    if (_musicLibraryFavoriteState.value == false && isFavoritesEnabled()) {
                        //set music library data exists flag to true
                        _musicLibraryFavoriteState.postValue(true)
                    }

                    return@withContext AudioContentResult.Success(list)
                }
                is Result.Failure -> {
                    //error at getting results
                    if (result.exception !is TrackLoadingException.ConnectionError) {
                        //client or server error, set music library data exists flag to false
                        _musicLibraryFavoriteState.postValue(false)
                    }

                    return@withContext AudioContentResult.Error(result.exception)
                }
            }
        }

    /**
     * prepareForTracksRequest clears only tracksDataInternal on page 1, so the recent list is
     * cleared here separately when loadFirstPage is true. Otherwise each Success appends its page
     * to the list already held, and favourites are re-mapped over the whole list.
     */
    fun loadRecentTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()
        val pageNumber = audioBrowserManager.getPageNumber(loadFirstPage)
        prepareForTracksRequest(pageNumber)
        loadTracksJob = viewModelScope.launch {
            val result = loadRecentTracksInternal(pageNumber)
            // Idle is set before either branch, so the loader ends on success and on failure
            // alike. proceedLoadingError may still change the status afterwards, for example to
            // More.
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
            when (result) {
                is AudioContentResult.Success -> {
                    if (loadFirstPage) {
                        _recentTracksData.value = listOf()
                    }
                    _recentTracksData.value = mutableListOf<AudioContent.TrackState>().apply {
                        addAll(_recentTracksData.value ?: listOf())
                        addAll(result.items.asTracks())
                    }.let {
                        mapFavoriteTracks(it, _favoriteTracksData.value)
                    }
                }
                else -> {
                    SdkLogger.warning(TAG, "Cannot load recent tracks")
                    // A null list becomes an empty one, so observers get a value and can show an
                    // empty state. A list that already has items is kept.
                    if (_recentTracksData.value.isNullOrEmpty()) {
                        _recentTracksData.value = emptyList()
                    }
                    // Always passes true, so even on the first page a failure other than a
                    // connection error shows the snackbar, not the full error action.
                    proceedLoadingError(result, true)
                }
            }
        }
    }

    /**
     * Same mapping as getAllTracksInternal, for recent tracks. The next page is recorded before
     * the empty check, and an empty page becomes TracksNotFound.
     */
    private suspend fun loadRecentTracksInternal(pageNumber: Int): AudioContentResult =
        withContext(Dispatchers.IO) {
            SdkLogger.debug(TAG, "Load recent tracks")
            return@withContext when (val result = audioBrowserManager.sourceRepository.loadRecentTracks(pageNumber)) {
                is Result.Data -> {
                    val list = result.data.trendingTracks.map {
                        AudioContent.TrackState(
                            source = it,
                            isPlaying = it.id == audioBrowserManager.selectedTrack?.source?.id,
                            isDownloading = false
                        )
                    }
                    audioBrowserManager.setNextParams(result.data.nextPage)

                    if (list.isNotEmpty()) {
                        AudioContentResult.Success(list)
                    } else {
                        AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> {
                    AudioContentResult.Error(result.exception)
                }
            }
        }

    /**
     * When category is null nothing happens: the current job, the status and the list are left
     * untouched. This is the case for getMoreTracks before any category was opened. Otherwise it
     * works like getAllTracks with the category's tracks.
     */
    private fun loadTracks(category: AudioContentCategory? = null, loadFirstPage: Boolean = false) {
        category?.let {
            loadTracksJob?.cancel()
            val pageNumber = audioBrowserManager.getPageNumber(loadFirstPage)
            prepareForTracksRequest(pageNumber)
            loadTracksJob = viewModelScope.launch {
                val result = loadTracksInternal(it, pageNumber)
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                when (result) {
                    is AudioContentResult.Success -> {
                        tracksDataInternal.value =
                            mutableListOf<AudioContent.TrackState>().apply {
                                addAll(tracksDataInternal.value ?: listOf())
                                addAll(result.items.asTracks())
                            }.let {
                                mapFavoriteTracks(it, _favoriteTracksData.value)
                            }
                    }
                    else -> {
                        SdkLogger.warning(TAG, "Cannot load tracks")
                        // A first-page failure from getTracks has no earlier data, so it fires
                        // ShowError. A failed later page keeps the list and shows the snackbar.
                        proceedLoadingError(result, !loadFirstPage)
                    }
                }
            }
        }
    }

    /**
     * Loads one page of a category on the IO dispatcher. The next page is stored before the empty
     * check, and an empty page becomes TracksNotFound.
     */
    private suspend fun loadTracksInternal(category: AudioContentCategory, pageNumber: Int): AudioContentResult =
        withContext(Dispatchers.IO) {
            return@withContext when (val result = audioBrowserManager.sourceRepository.loadTracks(category, pageNumber)) {
                is Result.Data -> {
                    val list = result.data.trendingTracks.map {
                        AudioContent.TrackState(
                            source = it,
                            isPlaying = it.id == audioBrowserManager.selectedTrack?.source?.id,
                            isDownloading = false
                        )
                    }
                    audioBrowserManager.setNextParams(result.data.nextPage)

                    if (list.isNotEmpty()) {
                        AudioContentResult.Success(list)
                    } else {
                        AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                    }
                }
                is Result.Failure -> {
                    AudioContentResult.Error(result.exception)
                }
            }
        }

    /**
     * Launched in viewModelScope and not stored in loadTracksJob, so a new load does not cancel a
     * bookmark change that is still running.
     */
    fun onBookmarkTap(track: AudioContent.TrackState, handleFavoriteData: Boolean = false) {
        viewModelScope.launch {
            toggleFavoriteTrack(this, track, handleFavoriteData)
        }
    }

    /**
     * Page 1 means a fresh list: the status becomes First and tracksDataInternal is cleared, so
     * the appended results start from empty. Any other page keeps the list and shows InProgress;
     * for example, page 3 is appended after pages 1 and 2.
     */
    private fun prepareForTracksRequest(pageNumber: Int) {
        if (pageNumber == 1) {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
            tracksDataInternal.value = listOf()
        } else {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.InProgress
        }
    }

    /**
     * Only Error results are acted on; other results pass through with no effect. A
     * ConnectionError always stops playback and raises the no-connection state. Any other error
     * shows the snackbar when earlier data exists; without earlier data it stops playback and
     * fires ShowError. Example: a server error on the first search page fires ShowError, while the
     * same error on page 2 shows the snackbar and may offer More.
     */
    internal fun proceedLoadingError(result: AudioContentResult, existsPreviousData: Boolean) {
        if (result is AudioContentResult.Error) {
            when (result.error) {
                is TrackLoadingException.ConnectionError -> {
                    audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
                    stopPlayback()
                    noConnectionStateInternal.value = true
                }
                else -> {
                    if (existsPreviousData) {
                        _errorSnackbarData.postValue(Event(true))
                        setupLoadMoreButton()
                    } else {
                        stopPlayback()
                        actionDataInternal.value = Event(AudioContentAction.ShowError)
                    }
                }
            }
        }
    }

    /**
     * Clears isPlaying in all four lists, then clears the selected track in audioBrowserManager,
     * so no row still appears as playing after the player is reset.
     */
    private fun resetPlayingState() {
        tracksDataInternal.value = tracksDataInternal.value?.resetPlaying()
        _favoriteTracksData.value = _favoriteTracksData.value?.resetPlaying()
        _recentTracksData.value = _recentTracksData.value?.resetPlaying()
        _homeData.value?.let {
            _homeData.value = it.copy(trendingTracks = it.trendingTracks.resetPlaying())
        }
        audioBrowserManager.resetSelectedTrack()
    }

    /**
     * The query is stored and the running job cancelled before the empty check, so an empty query
     * both clears the list and stops any search still in flight.
     */
    fun searchTracks(query: String, loadFirstPage: Boolean = false) {
        lastSearchQuery = query
        loadTracksJob?.cancel()
        if (query.isNotEmpty()) {
            val pageNumber = audioBrowserManager.getPageNumber(loadFirstPage)
            prepareForTracksRequest(pageNumber)
            loadTracksJob = viewModelScope.launch {
                when (val result = searchTracksInternal(query, pageNumber)) {
                    is AudioContentResult.Success -> {
                        tracksDataInternal.value =
                            mutableListOf<AudioContent.TrackState>().apply {
                                addAll(tracksDataInternal.value ?: listOf())
                                addAll(result.items.asTracks())
                            }.let {
                                // Loading ends before the list is published, so an empty list
                                // finds it idle and shows "no matches".
                                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                                mapFavoriteTracks(it, _favoriteTracksData.value)
                            }
                    }
                    else -> {
                        SdkLogger.warning(TAG, "Cannot search tracks with query = $query")
                        // Idle is set before proceedLoadingError, so any status it sets, such as
                        // More, comes last.
                        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                        proceedLoadingError(result, !loadFirstPage)
                    }
                }
            }
        } else {
            clearSearchList()
        }
    }

    /**
     * Unlike the other loaders, an empty search result is still Success; the caller then shows
     * "no matches".
     */
    private suspend fun searchTracksInternal(query: String, pageNumber: Int): AudioContentResult =
        withContext(Dispatchers.IO) {
            // The next page is stored even for an empty result, which still counts as Success.
            return@withContext when (val result = audioBrowserManager.sourceRepository.searchTracks(query, pageNumber)) {
                is Result.Data -> {
                    val list = result.data.trendingTracks.map {
                        AudioContent.TrackState(
                            source = it,
                            isPlaying = it.id == audioBrowserManager.selectedTrack?.source?.id,
                            isDownloading = false
                        )
                    }
                    audioBrowserManager.setNextParams(result.data.nextPage)

                    AudioContentResult.Success(list)
                }
                is Result.Failure -> {
                    AudioContentResult.Error(result.exception)
                }
            }
        }

    /**
     * Looks up the tapped track by id in the list named by playbackData and stores that list's
     * entry, with its current flags, as the selected track. If no entry matches, selectedTrack
     * becomes null. TRACKS covers the search, category and all-popular list.
     */
    private fun setSelectedTrack(data: AudioContent.TrackState, playbackData: PlaybackDataSource) {
        audioBrowserManager.selectedTrack = when (playbackData) {
            PlaybackDataSource.HOME -> _homeData.value?.trendingTracks?.firstOrNull { it.source.id == data.source.id }
            PlaybackDataSource.FAVORITE -> _favoriteTracksData.value?.firstOrNull { it.source.id == data.source.id }
            PlaybackDataSource.RECENT -> _recentTracksData.value?.firstOrNull { it.source.id == data.source.id }
            else -> tracksDataInternal.value?.firstOrNull { it.source.id == data.source.id }
        }
    }

    /**
     * Ignored while isTrackInProgress is set. When data.isPlaying, the tap stops the track: flags
     * are cleared, progress goes to 0, and the player is paused and reset. Otherwise, when
     * connected, the row is marked as playing and its uri is prepared and played from 0. When
     * offline, PlayTrack is queued so proceedTryAgain can retry it.
     */
    fun togglePlayback(data: AudioContent.TrackState, sourceData: PlaybackDataSource = PlaybackDataSource.TRACKS) {
        //if it's neither on downloading or selection of new one
        if (!isTrackInProgress) {
            cancelTrackDownloading()
            // setSelectedTrack runs before updatePlayback, so the selected track is the list entry
            // with its flags as they were before this tap.
            setSelectedTrack(data, sourceData)
            if (data.isPlaying) {
                updatePlayback(data, sourceData)
                audioPlayer.pause()
                trackCurrentPositionInternal.value = 0
                audioPlayer.reset()
            } else {
                // if we have connection to start track playback
                if (isConnected) {
                    updatePlayback(data, sourceData)
                    audioPlayer.prepareTrack(data.source.uri)
                    audioPlayer.play(true, 0)
                } else {
                    audioPlayer.pause()
                    actionsHistory.add(AudioContentAction.PlayTrack)
                    noConnectionStateInternal.value = true
                }
            }
        }
    }

    /**
     * Stopping (data.isPlaying) clears isPlaying on every favourite. Starting marks only the row
     * with data's id, so the row that was playing is switched off at the same time. Example: A is
     * playing and B is tapped, giving A false and B true.
     */
    private fun updateFavoritePlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            _favoriteTracksData.value = _favoriteTracksData.value?.map { it.copy(isPlaying = false) }
        } else {
            _favoriteTracksData.value = _favoriteTracksData.value?.map {
                it.copy(isPlaying = it.source.id == data.source.id)
            }
        }
    }

    /**
     * Same rule for home trending tracks; nothing changes while home data is still null.
     */
    private fun updateHomeDataPlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            _homeData.value?.let {
                _homeData.value = it.copy(trendingTracks = it.trendingTracks.map { it.copy(isPlaying = false) })
            }
        } else {
            _homeData.value?.let {
                _homeData.value = it.copy(trendingTracks = it.trendingTracks.map { it.copy(isPlaying = it.source.id == data.source.id) })
            }
        }
    }

    /**
     * HOME updates both the home trending list and tracksDataInternal, so the same track keeps one
     * state in both. The other sources update only their own list.
     */
    private fun updatePlayback(data: AudioContent.TrackState, sourceData: PlaybackDataSource) {
        when (sourceData) {
            PlaybackDataSource.HOME -> {
                updateHomeDataPlayback(data)
                updateSearchListPlayback(data)
            }
            PlaybackDataSource.FAVORITE -> updateFavoritePlayback(data)
            PlaybackDataSource.RECENT -> updateRecentPlayback(data)
            else -> updateTrackListPlayback(data)
        }
    }

    /**
     * Recent-list counterpart of updateFavoritePlayback; a null list stays null.
     */
    private fun updateRecentPlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            _recentTracksData.value = _recentTracksData.value?.map { it.copy(isPlaying = false) }
        } else {
            _recentTracksData.value = _recentTracksData.value?.map {
                it.copy(isPlaying = it.source.id == data.source.id)
            }
        }
    }

    private fun updateSearchListPlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            tracksDataInternal.value = tracksDataInternal.value?.map { it.copy(isPlaying = false) }
        } else {
            tracksDataInternal.value = tracksDataInternal.value?.map { it.copy(isPlaying = it.source.id == data.source.id) }
        }
    }

    /**
     * Used for the TRACKS source. Rows are matched by source id, so several rows with the same id
     * would all be marked as playing.
     */
    private fun updateTrackListPlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            tracksDataInternal.value = tracksDataInternal.value?.map { it.copy(isPlaying = false) }
        } else {
            tracksDataInternal.value = tracksDataInternal.value?.map { it.copy(isPlaying = it.source.id == data.source.id) }
        }
    }

    /**
     * Re-applies the current favourites to the track list, the recent list and home trending after
     * _favoriteTracksData changes. Lists that are still null stay null.
     */
    internal fun updateTrackLists() {
        tracksDataInternal.value = tracksDataInternal.value?.let {
            mapFavoriteTracks(it, _favoriteTracksData.value)
        }

        _recentTracksData.value = _recentTracksData.value?.let {
            mapFavoriteTracks(it, _favoriteTracksData.value)
        }

        _homeData.value?.let {
            _homeData.value = _homeData.value?.copy(
                trendingTracks = mapFavoriteTracks(it.trendingTracks, _favoriteTracksData.value)
            )
        }
    }

    /**
     * Cancels the running load and clears the downloading flags. It also clears isTrackInProgress,
     * so togglePlayback and onTrackSelected accept taps again, and posts Idle.
     */
    fun cancelMusicLibraryJobs() {
        loadTracksJob?.cancel()
        cancelTrackDownloading()
        isTrackInProgress = false
        audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
    }

    /**
     * Clears isDownloading in all four lists before cancelApplyingTrack, so no row is left marked
     * as downloading.
     */
    fun cancelTrackDownloading() {
        tracksDataInternal.value = tracksDataInternal.value?.resetDownloading()
        _recentTracksData.value = _recentTracksData.value?.resetDownloading()
        _favoriteTracksData.value = _favoriteTracksData.value?.resetDownloading()
        _homeData.value?.let {
            _homeData.value = it.copy(
                trendingTracks = it.trendingTracks.resetDownloading()
            )
        }
        cancelApplyingTrack()
    }

    fun clearRecentList() {
        _recentTracksData.value = listOf()
    }

    fun clearSearchList() {
        tracksDataInternal.value = listOf()
    }

    fun getAllCollections() {
        loadCategories(Type.COLLECTION)
    }

    fun getAllGenres() {
        loadCategories(Type.GENRE)
    }

    /**
     * Loads all popular tracks page by page into tracksDataInternal. Each Success appends its page
     * and re-maps favourites over the whole list.
     */
    fun getAllTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()
        val pageNumber = audioBrowserManager.getPageNumber(loadFirstPage)
        prepareForTracksRequest(pageNumber)
        loadTracksJob = viewModelScope.launch {
            val result = getAllTracksInternal(pageNumber)
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
            when (result) {
                is AudioContentResult.Success -> {
                    tracksDataInternal.value =
                        mutableListOf<AudioContent.TrackState>().apply {
                            addAll(tracksDataInternal.value ?: listOf())
                            addAll(result.items.asTracks())
                        }.let {
                            mapFavoriteTracks(it, _favoriteTracksData.value)
                        }
                }
                else -> {
                    SdkLogger.warning(TAG, "Cannot load all popular tracks")
                    proceedLoadingError(result, !loadFirstPage)
                }
            }
        }
    }

    /**
     * OpenMain is recorded on every call, so proceedTryAgain can repeat it. The status is First
     * when no home content is shown yet and InProgress when content already shown is refreshed.
     * Favourites and featured content load in two flows whose results are merged by
     * combineFeaturedResults.
     */
    fun getFeaturedData() {
        actionsHistory.add(AudioContentAction.OpenMain)
        loadTracksJob?.cancel()
        if (isNullOrEmpty(_homeData.value)) {
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.First)
        } else {
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.InProgress)
        }

        viewModelScope.launch {
            val favoriteTracksFlow = flow {
                emitFavoriteTracks(this)
            }
            val featuredFlow = flow {
                emitFeatured(this)
            }
            // Each flow emits exactly once, and combine collects both at the same time, so this
            // block runs once, after both loads have finished.
            combine(favoriteTracksFlow, featuredFlow) { favoriteTracksResult, featuredResult ->
                combineFeaturedResults(featuredResult, favoriteTracksResult)
            }.collect()
        }
    }

    /**
     * Records LoadMoreTracks for retry and shows InProgress, then requests the next page of
     * currentCollection. This runs only when the track list is non-null, and loadTracks ignores a
     * null collection.
     */
    fun getMoreTracks() {
        actionsHistory.add(AudioContentAction.LoadMoreTracks)
        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.InProgress
        tracksDataInternal.value?.size?.let {
            loadTracks(currentCollection)
        }
    }

    /**
     * Asks for the first page, and prepareForTracksRequest clears the list when that page is 1.
     * currentCollection is not changed here, so getMoreTracks still pages the category that
     * openCategory last stored.
     */
    fun getTracks(category: AudioContentCategory) {
        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
        loadTracks(category, loadFirstPage = true)
    }

    override fun hideNoConnection() {
        super.hideNoConnection()
        deleteTrackActionsFromHistory()
    }

    fun isFavoritesEnabled() = musicLibraryConfig.isFavoritesEnabled()

    /**
     * Home content counts as non-empty when any one of trending tracks, playlists or genres has an
     * entry.
     */
    fun MainContent.isNotEmpty() =
        trendingTracks.isNotEmpty() || playlists.isNotEmpty() || genres.isNotEmpty()

    /**
     * True for null and for content whose three lists are all empty. For example, no trending
     * tracks but one genre gives false.
     */
    fun isNullOrEmpty(mainContent: MainContent?) = mainContent?.isNotEmpty() != true

    fun isRecentEnabled() = musicLibraryConfig.isRecentEnabled()

    fun isSearchEnabled() = musicLibraryConfig.isSearchEnabled()

    /**
     * On success the favourites list is replaced, not appended to. A ClientError while no
     * favourites are shown just yields an empty list with no error state. Any other error goes to
     * proceedLoadingError with earlier data assumed, so an error other than a connection error
     * shows the snackbar.
     */
    fun loadFavoriteTracks() {
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val result = loadFavoriteTracksInternal()
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
            when (result) {
                is AudioContentResult.Success -> {
                    _favoriteTracksData.value =
                        mutableListOf<AudioContent.TrackState>().apply { addAll(result.items.asTracks()) }
                }
                else -> {
                    SdkLogger.warning(TAG, "Cannot load favorite tracks")
                    if (result is AudioContentResult.Error) {
                        val isEmptyTracks = _favoriteTracksData.value.isNullOrEmpty()
                        if (result.error is TrackLoadingException.ClientError && isEmptyTracks) {
                            _favoriteTracksData.value = listOf()
                        } else {
                            proceedLoadingError(result, true)
                        }
                    }
                }
            }
        }
    }

    fun onCancelSearch() {
        searchCancelEventInternal.value = Event(true)
    }

    /**
     * Resumes from the position saved in onStop only if the player was playing then. stopPlayback
     * clears that flag, so a stopped track is not restarted.
     */
    fun onStart() {
        if (wasPlayingBeforeOnStop) {
            audioPlayer.play(true, playerPositionBeforeOnStop)
        }
    }

    /**
     * With a selected track, it saves whether the player is playing and converts progress in
     * percent to milliseconds: durationMs 200000 at 25 gives 50000. Without a selected track, the
     * earlier saved values remain. The player is paused in every case.
     */
    fun onStop() {
        audioBrowserManager.selectedTrack?.let {
            wasPlayingBeforeOnStop = audioPlayer.isPlaying()
            val trackCurrentPosition = trackCurrentPositionInternal.value ?: 0
            playerPositionBeforeOnStop = (it.source.durationMs.toFloat() * trackCurrentPosition / 100).toLong()
        }
        audioPlayer.pause()
    }

    /**
     * The connection is checked first, so offline taps are queued as DownloadTrack even while a
     * track is in progress. When online, it acts only if nothing is in progress and data.isPlaying
     * is set. It then marks data's row as downloading in all four lists, clearing the rest, and
     * calls downloadTrack.
     */
    fun onTrackSelected(data: AudioContent.TrackState) {
        // if we have connection to start track downloading
        if (isConnected) {
            if (!isTrackInProgress && data.isPlaying) {
                tracksDataInternal.value =
                    tracksDataInternal.value?.map { it.copy(isDownloading = it.source.id == data.source.id) }

                _favoriteTracksData.value =
                    _favoriteTracksData.value?.map { it.copy(isDownloading = it.source.id == data.source.id) }

                _recentTracksData.value =
                    _recentTracksData.value?.map { it.copy(isDownloading = it.source.id == data.source.id) }

                _homeData.value?.let {
                    _homeData.value = it.copy(
                        trendingTracks = it.trendingTracks.map { it.copy(isDownloading = it.source.id == data.source.id) }
                    )
                }
                downloadTrack(data)
            }
        } else {
            audioPlayer.pause()
            actionsHistory.add(AudioContentAction.DownloadTrack)
            noConnectionStateInternal.value = true
        }
    }

    fun openAllCategories() {
        handleAction(AudioContentAction.OpenAllCategories)
    }

    fun openAllGenres() {
        handleAction(AudioContentAction.OpenAllGenres)
    }

    fun openAllPopular() {
        // Cleared before opening, so the new screen does not show tracks from the previous list.
        tracksDataInternal.value = listOf()
        handleAction(AudioContentAction.OpenAllPopular)
    }

    fun openCategory(category: AudioContentCategory) {
        // The list is cleared and the category remembered, so getMoreTracks pages this category.
        tracksDataInternal.value = listOf()
        currentCollection = category
        handleAction(AudioContentAction.OpenTracks(category))
    }

    fun openSearch() {
        handleAction(AudioContentAction.OpenSearch)
    }

    /**
     * Does nothing while offline. The last recorded action decides what is repeated. PlayTrack,
     * DownloadTrack and LoadMoreTracks are removed from history before being replayed;
     * getMoreTracks records LoadMoreTracks again, so without the removal it would appear twice.
     */
    fun proceedTryAgain() {
        if (isConnected) {
            //reset no connection state before repeating the last uncompleted request
            noConnectionStateInternal.value = false
            when (val action = getLastAction()) {
                is AudioContentAction.OpenMain -> {
                    getFeaturedData()
                }
                is AudioContentAction.OpenAllCategories -> {
                    getAllCollections()
                }
                is AudioContentAction.OpenAllGenres -> {
                    getAllGenres()
                }
                is AudioContentAction.OpenTracks -> {
                    getTracks(action.category)
                }
                is AudioContentAction.OpenAllPopular -> {
                    getAllTracks()
                }
                is AudioContentAction.OpenSearch -> {
                    // Runs with loadFirstPage false; an empty stored query clears the list instead
                    // of searching.
                    searchTracks(query = lastSearchQuery)
                }
                is AudioContentAction.PlayTrack -> {
                    removeActionFromHistory()
                    audioBrowserManager.selectedTrack?.let {
                        togglePlayback(it, playbackSourceData)
                    }
                }
                is AudioContentAction.DownloadTrack -> {
                    removeActionFromHistory()
                    audioBrowserManager.selectedTrack?.let {
                        // onTrackSelected receives the selected track object as it was before the
                        // toggle and starts a download only if that object has isPlaying set.
                        togglePlayback(it, playbackSourceData)
                        onTrackSelected(it)
                    }
                }
                is AudioContentAction.LoadMoreTracks -> {
                    removeActionFromHistory()
                    getMoreTracks()
                }
                else -> {
                    SdkLogger.warning(TAG, "No action to repeat")
                }
            }
        }
    }

    /**
     * An empty or whitespace-only query shows Idle; anything else shows the First loader.
     */
    fun setSearchProgress(query: String) {
        if (!query.isBlank()) {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
        } else {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
        }
    }

    fun setTabsScroll(isEnabled: Boolean) {
        _musicLibraryTabsScrollState.value = isEnabled
    }

    /**
     * Sets More 300 ms later, and only when existsNextPage is true at the time of the call. Any
     * status written in those 300 ms is overwritten, such as the Idle set just before
     * proceedLoadingError.
     */
    fun setupLoadMoreButton() {
        if (existsNextPage()) {
            viewModelScope.launch {
                delay(300)
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.More
            }
        }
    }

    /**
     * Pauses and then resets the player, clears the playing flags and the selected track, and
     * clears the onStop resume flag so onStart does not restart playback.
     */
    fun stopPlayback() {
        audioPlayer.pause()
        audioPlayer.reset()
        resetPlayingState()
        wasPlayingBeforeOnStop = false
    }

    /**
     * Reloads favourites. On success it replaces the list and re-maps the other lists; on failure
     * it leaves everything unchanged and shows no error. Idle is set only when home content is
     * present, so the First loader of an empty home screen stays.
     */
    fun syncFeaturedDataWithFavoriteTracks() {
        loadTracksJob?.cancel()
        loadTracksJob = viewModelScope.launch {
            val result = loadFavoriteTracksInternal()
            if (result is AudioContentResult.Success) {
                _favoriteTracksData.value = result.items.asTracks()
                updateTrackLists()
            }
            if (!isNullOrEmpty(_homeData.value)) {
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
            }
        }
    }

    /**
     * Names the LiveData list a played track comes from. TRACKS is tracksDataInternal (search,
     * category, all popular), HOME is home trending, FAVORITE and RECENT are their own lists.
     */
    enum class PlaybackDataSource {
        TRACKS,
        HOME,
        FAVORITE,
        RECENT
    }
}
