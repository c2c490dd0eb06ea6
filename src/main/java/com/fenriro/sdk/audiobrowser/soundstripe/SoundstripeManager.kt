/*
 * Adapts the shared audio browser manager to a Soundstripe-backed repository: it gates access on
 * the license, supplies four fixed collection categories, and converts repository Result values
 * into AudioContentResult values for callers. Each track loader wraps tracks in TrackState and
 * marks a track as selected when its id equals the current selection's source id. Each track
 * loader also hands the repository's nextPage to setNextParams. loadMainContent combines trending
 * tracks and playlists into one MainContent with at most one error, and artists are never fetched
 * here.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.content.res.Resources
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.domain.asCategories
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.core.license.FenriroLicenseManager

internal class SoundstripeManager(audioRepository: AudioSourceRepository) : AudioBrowserManager(audioRepository) {
    /**
     * The license is read on every call, so nothing is cached here.
     */
    override fun isAllowed(): Boolean {
        return FenriroLicenseManager.getLicense().supportsSoundstripe
    }

    override fun provideDefaultTrackImageRes(): Int {
        return R.drawable.ic_music_library_track_default
    }

    /**
     * A new list is built on each call. Titles are resolved from the passed Resources, so they
     * follow that configuration's locale. internalId is what tells the four otherwise similar
     * COLLECTION entries apart.
     */
    override fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> {
        return listOf(
            AudioContentCategory(
                internalId = "mood",
                type = Type.COLLECTION,
                iconResId = R.drawable.ic_soundstripe_moods,
                title = resources.getString(R.string.soundstripe_moods),
                imageUrl = null,
                backgroundResId = R.drawable.bg_soundstripe_moods,
            ),
            AudioContentCategory(
                internalId = "genre",
                type = Type.COLLECTION,
                iconResId = R.drawable.ic_soundstripe_genres,
                title = resources.getString(R.string.soundstripe_genres),
                imageUrl = null,
                backgroundResId = R.drawable.bg_soundstripe_genres,
            ),
            AudioContentCategory(
                internalId = "characteristic",
                type = Type.COLLECTION,
                iconResId = R.drawable.ic_soundstripe_characteristics,
                title = resources.getString(R.string.soundstripe_styles),
                imageUrl = null,
                backgroundResId = R.drawable.bg_soundstripe_styles,
            ),
            AudioContentCategory(
                internalId = "instrument",
                type = Type.COLLECTION,
                iconResId = R.drawable.ic_soundstripe_instruments,
                title = resources.getString(R.string.soundstripe_instruments),
                imageUrl = null,
                backgroundResId = R.drawable.bg_soundstripe_instruments,
            )
        )
    }

    /**
     * loadMainContent reads numTrendingTracks from this same instance, so the trending count it
     * loads always matches what provideMainContentOptions reports.
     */
    private val mainContentOptions = ContentOptions(
        includeArtists = false,
        includePlaylists = true,
        numTrendingTracks = 8,
    )

    override fun provideMainContentOptions() = mainContentOptions

    /**
     * includeArtists is false, so this returns the shared empty result without calling the
     * repository.
     */
    override suspend fun loadArtists(): AudioContentResult = emptyContentResult

    override suspend fun loadPlaylists(
        playlistsNumber: Int,
    ): AudioContentResult {
        // An empty playlist list becomes a TracksNotFound error rather than an empty Success, so
        // Success always carries at least one item. A repository failure keeps its own exception.
        return when (val result = sourceRepository.getPlaylists(playlistsNumber)) {
            is Result.Data -> when {
                result.data.isNotEmpty() -> AudioContentResult.Success(result.data.map(AudioContent::Category))
                else -> AudioContentResult.Error(TrackLoadingException.TracksNotFound())
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    override suspend fun loadMainContent(): MainContent {
        // The page number is requested with loadFirstPage set to true, and trending tracks are
        // loaded with the configured count of 8.
        val pageToLoad = getPageNumber(loadFirstPage = true)
        val tracksResult = loadTrendingTracks(pageToLoad, mainContentOptions.numTrendingTracks)
        // The count is given as a literal.
        val playlistsResult = loadPlaylists(8)

        // Holds only the first failure. A trending-track error is set first, so it takes
        // precedence over a playlist error.
        var error: AudioContentResult.Error? = null
        val trendingTracks = when (tracksResult) {
            is AudioContentResult.Success -> tracksResult.items.asTracks()
            is AudioContentResult.Error -> {
                // The original exception is kept, so MainContent reports the real cause of a
                // trending failure.
                error = AudioContentResult.Error(tracksResult.error)
                emptyList()
            }
            else -> emptyList()
        }
        val playlists = when (playlistsResult) {
            is AudioContentResult.Success -> playlistsResult.items.asCategories()
            is AudioContentResult.Error -> {
                // A playlist failure is only recorded when tracks did not fail, and then as
                // TracksNotFound rather than the playlist exception. For example, if both loads
                // fail, error keeps the tracks exception.
                if (error == null) {
                    error = AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                }
                emptyList()
            }
            else -> emptyList()
        }

        // Genres and artists are always empty. Whatever loaded is still returned next to error, so
        // tracks can be shown even when playlists failed.
        return MainContent(
            trendingTracks = trendingTracks,
            playlists = playlists,
            artists = emptyList(),
            genres = emptyList(),
            error = error,
        )
    }

    override suspend fun loadTags(category: String): AudioContentResult {
        // Uses the same mapping as loadPlaylists: each tag becomes a Category item, and an empty
        // list becomes TracksNotFound.
        return when (val result = sourceRepository.loadTags(category)) {
            is Result.Data -> when {
                result.data.isNotEmpty() -> AudioContentResult.Success(result.data.map(AudioContent::Category))
                else -> AudioContentResult.Error(TrackLoadingException.TracksNotFound())
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    override suspend fun loadTracksByCategory(
        playlist: AudioContentCategory,
        tag: String?,
        pageNumber: Int,
    ): AudioContentResult {
        return when (val result = sourceRepository.loadTracksByCategory(playlist, tag, pageNumber)) {
            is Result.Data -> {
                // nextPage is recorded before the emptiness check, so even an empty page updates
                // pagination state.
                setNextParams(result.data.nextPage)
                // The selected flag is true only for the track whose id equals selectedTrack's
                // source id. When nothing is selected, the comparison is against null. The third
                // TrackState argument is always false here.
                val tracks = result.data.trendingTracks.map { track ->
                    AudioContent.TrackState(track, selectedTrack?.source?.id == track.id, false)
                }
                if (tracks.isNotEmpty()) {
                    AudioContentResult.Success(tracks)
                } else {
                    AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                }
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    override suspend fun searchTracks(
        query: String,
        pageNumber: Int,
    ): AudioContentResult {
        return when (val result = sourceRepository.searchTracks(query, pageNumber)) {
            is Result.Data -> {
                setNextParams(result.data.nextPage)
                // Unlike category and trending loads, search returns Success even when nothing
                // matched, so an empty result reaches the caller as an empty list, not an error.
                AudioContentResult.Success(
                    result.data.trendingTracks.map { track ->
                        AudioContent.TrackState(track, selectedTrack?.source?.id == track.id, false)
                    }
                )
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    override suspend fun loadTrendingTracks(
        pageNumber: Int,
        tracksPerPage: Int,
    ): AudioContentResult {
        // The page number and page size are packed into PaginationParams. loadMainContent calls
        // this with 8 tracks per page.
        return when (val result = sourceRepository.loadTrendingTracks(PaginationParams(pageNumber, tracksPerPage))) {
            is Result.Data -> {
                setNextParams(result.data.nextPage)
                val tracks = result.data.trendingTracks.map { track ->
                    AudioContent.TrackState(track, selectedTrack?.source?.id == track.id, false)
                }
                // An empty page is reported as TracksNotFound, which loadMainContent then stores
                // as its error.
                if (tracks.isNotEmpty()) {
                    AudioContentResult.Success(tracks)
                } else {
                    AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                }
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }
}
