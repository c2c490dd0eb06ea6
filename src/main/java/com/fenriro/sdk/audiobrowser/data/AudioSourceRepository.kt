/*
 * Declares the contract that concrete audio sources implement: suspending loaders that return
 * Result-wrapped Content or category lists, plus requests to add or remove favorites. Each
 * subclass receives a SdkDownloadManager through the constructor, exposed as a public property.
 * Paged loaders take either an Int page number or a nullable PaginationParams. The top-level
 * toPagination extension converts the musiclibrary PageParams into PaginationParams for those
 * nullable-parameter loaders.
 */
package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.musiclibrary.PageParams

/**
 * Generic Audio repository
 */
abstract class AudioSourceRepository(val sdkDownloadManager: SdkDownloadManager) {
    /**
     * Ready-made successful result with no categories, which subclasses can return from the
     * list-returning loaders.
     */
    val emptyContentCategories = Result.Data(emptyList<AudioContentCategory>())
    /**
     * Ready-made successful Content result in which every list is empty and nextPage is null.
     */
    val emptyContent = Result.Data(
        Content(
            trendingTracks = emptyList(),
            allTracks = emptyList(),
            playlists = emptyList(),
            genres = emptyList(),
            moods = emptyList(),
            artists = emptyList(),
            nextPage = null
        )
    )

    /**
     * Fetch main screen categories and content audio data
     *
     *  @return Result<Content>
     */
    abstract suspend fun loadMainContent(pageParams: PaginationParams? = null): Result<Content>

    /**
     * Fetch All tracks
     *
     *  @return Result<Content>
     */
    abstract suspend fun loadAllTracks(pageNumber: Int): Result<Content>

    /**
     * Fetch recently used tracks
     *
     *  @return Result<Content>
     */
    abstract suspend fun loadRecentTracks(pageNumber: Int): Result<Content>

    /**
     * Fetch trending tracks
     *
     *  @return Result<Content>
     */
    abstract suspend fun loadTrendingTracks(pageParams: PaginationParams? = null): Result<Content>

    /**
     * Fetch Favorite tracks
     *
     *  @return Result<Content>
     */
    abstract suspend fun loadFavoriteTracks(): Result<Content>

    /**
     * Add track to be Favorite
     *
     *  @return Result<Boolean>
     */
    abstract suspend fun requestAddTrackToFavorites(data: AudioSource): Result<Boolean>

    abstract suspend fun requestRemoveTrackFromFavorites(data: AudioSource): Result<Boolean>

    abstract suspend fun loadGenres(): Result<List<AudioContentCategory>>

    abstract suspend fun loadCollections(): Result<List<AudioContentCategory>>

    abstract suspend fun loadArtists(): Result<List<AudioContentCategory>>

    abstract suspend fun getPlaylists(count: Int): Result<List<AudioContentCategory>>

    abstract suspend fun loadCategoriesByType(type: String): Result<List<AudioContentCategory>>

    abstract suspend fun loadTags(category: String): Result<List<AudioContentCategory>>

    /**
     * The tag is nullable, so callers can ask for a category's tracks with or without a tag.
     */
    abstract suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String?, pageNumber: Int): Result<Content>

    /**
     * Overload that names the category only by its id string instead of an AudioContentCategory.
     */
    abstract suspend fun loadTracksByCategory(playlistId: String, pageNumber: Int): Result<Content>

    /**
     * Both the category and the tag are passed as plain strings here.
     */
    abstract suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int): Result<Content>

    abstract suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int): Result<Content>

    abstract suspend fun searchTracks(query: String, pageNumber: Int): Result<Content>
}

/**
 * A null receiver yields null; otherwise pageNumber then size are passed positionally, so
 * PageParams with page 2 and size 20 becomes PaginationParams(2, 20).
 */
fun PageParams?.toPagination(): PaginationParams? = this?.let { PaginationParams(it.pageNumber, it.size) }
