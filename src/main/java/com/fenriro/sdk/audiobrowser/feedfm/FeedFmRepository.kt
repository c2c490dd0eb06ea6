/*
 * Answers audio browsing requests from one cached Content snapshot, which loadMainContent fetches
 * from the content provider. Category lists, trending tracks, search and category track lists are
 * all built in memory by filtering that snapshot. Until loadMainContent has returned data, those
 * calls return empty results, so it has to run first. Paging, favorites, recents, collections and
 * tag lookups are not backed by any data: they log and return the shared empty results.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.core.ext.SdkLogger

class FeedFmRepository constructor(
    val service: FeedFmApiService,
    private val contentProvider: FeedFmContentProvider,
    sdkDownloadManager: SdkDownloadManager
) : AudioSourceRepository(
    sdkDownloadManager
) {

    /**
     * Holds the last snapshot and is written only by loadMainContent. A response that is not
     * Result.Data sets it back to null, so a failed reload also clears the results of every method
     * derived from it.
     */
    private var mainContent: Content? = null

    private fun loadArtistTracks(content: Content, category: AudioContentCategory): Result<Content> {
        // The "other" artist bucket keeps tracks whose artist id belongs to an artist flagged
        // others with a non-negative remoteId, and it also keeps tracks with no artist id. For
        // example, with others ids [3, 7], tracks with artistId null or 7 stay and a track with 5
        // is dropped.
        val newContent = if (category.internalId == "ID_ARTISTS_OTHER") {
            val ids = content.artists.filter { it.others && it.remoteId >= 0 }.map { it.remoteId }
            content.copy(
                allTracks = content.allTracks.filter { it.artistId == null || ids.contains(it.artistId) }
            )
        } else {
            // Keeps only exact artist matches, so a track with a null artistId is never kept here.
            content.copy(
                allTracks = content.allTracks.filter { it.artistId == category.remoteId }
            )
        }
        return Result.Data(newContent)
    }

    private fun loadGenreTracks(content: Content, category: AudioContentCategory): Result<Content> {
        // A track is kept if any one of its genre ids belongs to a genre flagged others with a
        // positive remoteId. A track with an empty genre list never matches.
        val newContent = if (category.internalId == "ID_GENRES_OTHER") {
            val ids = content.genres.filter { it.others && it.remoteId > 0 }.map { it.remoteId }
            content.copy(
                allTracks = content.allTracks.filter { track -> track.genres.any { genre -> ids.contains(genre) } }
            )
        } else {
            content.copy(
                allTracks = content.allTracks.filter { it.genres.contains(category.remoteId) }
            )
        }
        return Result.Data(newContent)
    }

    private fun loadMoodTracks(content: Content, category: AudioContentCategory): Result<Content> {
        // Follows the same rule as the genre bucket, applied to the moods list and each track's
        // moods.
        val newContent = if (category.internalId == "ID_MOODS_OTHER") {
            val ids = content.moods.filter { it.others && it.remoteId > 0 }.map { it.remoteId }
            content.copy(
                allTracks = content.allTracks.filter { track -> track.moods.any { mood -> ids.contains(mood) } }
            )
        } else {
            content.copy(
                allTracks = content.allTracks.filter { it.moods.contains(category.remoteId) }
            )
        }
        return Result.Data(newContent)
    }

    private fun loadStyleTracks(content: Content, category: AudioContentCategory): Result<Content> {
        // Style categories come from the snapshot's playlists list, which is the same list that
        // loadCategoriesByType returns for "characteristic". Their ids are matched against each
        // track's styles.
        val newContent = if (category.internalId == "ID_STYLES_OTHER") {
            val ids = content.playlists.filter { it.others && it.remoteId > 0 }.map { it.remoteId }
            content.copy(
                allTracks = content.allTracks.filter { track -> track.styles.any { style -> ids.contains(style) } }
            )
        } else {
            content.copy(
                allTracks = content.allTracks.filter { it.styles.contains(category.remoteId) }
            )
        }
        return Result.Data(newContent)
    }

    override suspend fun getPlaylists(count: Int): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "getPlaylists = $count")
        return emptyContentCategories
    }

    override suspend fun loadAllTracks(pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadAllTracks ")
        return emptyContent
    }

    override suspend fun loadArtists(): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadArtists")
        return Result.Data(mainContent?.artists.orEmpty())
    }

    /**
     * Only the keys "mood", "genre" and "characteristic" produce categories, and all of them come
     * from the snapshot. Any other string gives the empty result.
     */
    override suspend fun loadCategoriesByType(type: String): Result<List<AudioContentCategory>> {
        return when (type) {
            "mood" -> Result.Data(mainContent?.moods.orEmpty())
            "genre" -> loadGenres()
            "characteristic" -> Result.Data(mainContent?.playlists.orEmpty())
            else -> emptyContentCategories
        }
    }

    override suspend fun loadCollections(): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadCollections")
        return emptyContentCategories
    }

    override suspend fun loadFavoriteTracks(): Result<Content> {
        SdkLogger.debug("FeedFm", "loadFavoriteTracks")
        return emptyContent
    }


    override suspend fun loadGenres(): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadGenres")
        return Result.Data(mainContent?.genres.orEmpty())
    }

    override suspend fun loadMainContent(pageParams: PaginationParams?): Result<Content> {
        // pageParams is not passed on, so every call fetches the full content again.
        val response = contentProvider.provide()
        mainContent = (response as? Result.Data<Content>)?.data
        return response
    }

    override suspend fun loadRecentTracks(pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadRecentTracks")
        return emptyContent
    }

    override suspend fun loadTags(category: String): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadTags = ${category}")
        return emptyContentCategories
    }

    override suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadTracks by category = ${category}")
        return emptyContent
    }

    override suspend fun loadTracksByCategory(
        playlistId: String,
        pageNumber: Int,
    ): Result<Content> {
        SdkLogger.debug("FeedFm", "loadPlaylistTracks = $playlistId")
        return emptyContent
    }

    override suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadTracksByTag = ${category}, tag = ${tag}")
        return emptyContent
    }

    /**
     * Wraps only the snapshot's trending tracks in a new Content. Every other list is left empty
     * and the last field is null, so the result is empty when no snapshot is loaded.
     */
    override suspend fun loadTrendingTracks(pageParams: PaginationParams?): Result<Content> {
        return Result.Data(
            Content(
                mainContent?.trendingTracks.orEmpty(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                null
            )
        )
    }

    /**
     * Favorites cannot be changed through this source, so both requests report false.
     */
    override suspend fun requestAddTrackToFavorites(data: AudioSource): Result<Boolean> =
        Result.Data(false)

    override suspend fun requestRemoveTrackFromFavorites(data: AudioSource): Result<Boolean> =
        Result.Data(false)

    override suspend fun searchTracks(query: String, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "searchTracks by = $query")
        // Matching is a case-insensitive title prefix match on the trimmed query. For example, "
        // Blue " becomes "blue", which matches "Blue Moon" but not "Deep Blue". An empty query
        // matches every track. The result keeps the snapshot's other lists unchanged.
        val searchBy = query.lowercase().trim()
        val content = mainContent ?: return emptyContent
        return Result.Data(
            content.copy(
                allTracks = content.allTracks.filter { it.title.lowercase().startsWith(searchBy) }
            )
        )
    }

    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String?, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadPlaylistTracks")
        if (mainContent == null) {
            return emptyContent
        }
        // A tag picked under a predefined category (genre, mood, style) is the category whose
        // tracks are wanted.
        val category = tag?.let { id ->
            (loadCategoriesByType(playlist.internalId) as? Result.Data)?.data?.find { it.internalId == id }
        } ?: playlist
        // The tag lookup uses playlist.internalId as the type key, so it resolves only when that
        // id is "mood", "genre" or "characteristic". An unmatched or null tag falls back to the
        // playlist itself. Type.COLLECTION is routed to the style filter, and any other type gives
        // empty content.
        return when (category.type) {
            Type.GENRE -> loadGenreTracks(mainContent!!, category)
            Type.MOOD -> loadMoodTracks(mainContent!!, category)
            Type.COLLECTION -> loadStyleTracks(mainContent!!, category)
            Type.ARTIST -> loadArtistTracks(mainContent!!, category)
            else -> emptyContent
        }
    }
}
