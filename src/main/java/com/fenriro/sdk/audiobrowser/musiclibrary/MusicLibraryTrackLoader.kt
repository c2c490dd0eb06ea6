/*
 * Serves the audio browser from a remote music library HTTP API by implementing the
 * AudioSourceRepository operations. Each network loader takes a URL template from
 * musicLibraryConfig and, where needed, page parameters, then calls
 * musicLibraryApiService.musicLibraryApi inside makeSafeApiCall. It turns the JSON reply into a
 * Content or a list of AudioContentCategory. Replies may carry their payload at the top level or
 * inside a "result" object, and the private parsers accept both shapes. Operations this API does
 * not back (artists, tags, category types, playlists, tag or playlist-id track lists) return the
 * empty results without making a request.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.toPagination
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.ext.makeSafeApiCall
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getObjectOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own, so it keeps nothing between calls. The download manager is
 * only passed on to the base repository.
 */
internal class MusicLibraryTrackLoader(
    private val musicLibraryApiService: MusicLibraryApiService,
    val musicLibraryConfig: MusicLibraryConfig,
    sdkDownloadManager: SdkDownloadManager,
) : AudioSourceRepository(sdkDownloadManager) {

    /**
     * Ignores count and returns the empty category list.
     */
    override suspend fun getPlaylists(count: Int): com.fenriro.sdk.audiobrowser.data.Result<List<AudioContentCategory>> {
        return emptyContentCategories
    }

    override suspend fun loadAllTracks(pageNumber: Int): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return makeSafeApiCall {
            // The caller's pageNumber is sent unchanged, and the page size always comes from
            // musicLibraryConfig.tracksPerPage.
            val pageRequestParams = PageRequestParams(PageParams(pageNumber, musicLibraryConfig.tracksPerPage))
            val tracksArray = musicLibraryApiService
                .musicLibraryApi
                .requestAllTracks(musicLibraryConfig.allTracksUrl, pageRequestParams)
                .parseTracksResponse(KEY_TRACKS)
            Result.Data(tracksArray)
        }
    }

    override suspend fun loadArtists(): com.fenriro.sdk.audiobrowser.data.Result<List<AudioContentCategory>> {
        return emptyContentCategories
    }

    override suspend fun loadCategoriesByType(type: String): com.fenriro.sdk.audiobrowser.data.Result<List<AudioContentCategory>> {
        return emptyContentCategories
    }

    override suspend fun loadCollections(): com.fenriro.sdk.audiobrowser.data.Result<List<AudioContentCategory>> {
        return makeSafeApiCall {
            // Only the first page is requested. PageParams gets a single argument, so the page
            // size is that constructor's default, and collections beyond that page are never
            // loaded.
            val pageRequestParams = PageRequestParams(PageParams(1))
            val collections = musicLibraryApiService
                .musicLibraryApi
                .requestCollections(musicLibraryConfig.collectionsUrl, pageRequestParams)
                .getCategoriesArray(KEY_COLLECTIONS)

            // Every entry becomes a COLLECTION category with no icon or background resource. This
            // type later makes loadTracks choose the collection endpoint.
            Result.Data(collections.map { category ->
                AudioContentCategory(
                    internalId = category.id,
                    type = Type.COLLECTION,
                    iconResId = null,
                    title = category.title,
                    imageUrl = category.imageUrl,
                    backgroundResId = null,
                )
            })
        }
    }

    override suspend fun loadFavoriteTracks(): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return makeSafeApiCall {
            // The check runs inside makeSafeApiCall. When favorites are disabled, the labeled
            // return ends only the lambda and yields the empty content without any network call.
            if (!musicLibraryConfig.isFavoritesEnabled()) {
                SdkLogger.warning(tag = "MusicLibraryApi", "Cannot load favorite tracks: not enabled")
                return@makeSafeApiCall emptyContent
            }
            // Always page 1 with FAVORITE_TRACKS_PER_PAGE_NUMBER items, so all favorites are
            // expected in one response.
            val pageRequestParams = PageRequestParams(PageParams(1, FAVORITE_TRACKS_PER_PAGE_NUMBER))
            val tracksArray = musicLibraryApiService
                .musicLibraryApi
                .requestFavoriteTracks(musicLibraryConfig.favoriteTracksUrl, pageRequestParams)
                .parseTracksResponse(KEY_TRACKS, isFavorite = true)
            Result.Data(tracksArray)
        }
    }

    override suspend fun loadGenres(): com.fenriro.sdk.audiobrowser.data.Result<List<AudioContentCategory>> {
        return makeSafeApiCall {
            val pageRequestParams = PageRequestParams(PageParams(1))
            val genres = musicLibraryApiService
                .musicLibraryApi
                .requestGenres(musicLibraryConfig.genresUrl, pageRequestParams)
                .getCategoriesArray(KEY_GENRES)

            Result.Data(genres.map { category ->
                AudioContentCategory(
                    internalId = category.id,
                    type = Type.GENRE,
                    iconResId = null,
                    title = category.title,
                    imageUrl = category.imageUrl,
                    backgroundResId = null,
                )
            })
        }
    }

    /**
     * pageParams is forwarded, but loadTrendingTracks never reads it, so the main content is
     * always the full, unpaginated home page.
     */
    override suspend fun loadMainContent(pageParams: PaginationParams?): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return loadTrendingTracks(pageParams)
    }

    override suspend fun loadRecentTracks(pageNumber: Int): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return makeSafeApiCall {
            val pageRequestParams = PageRequestParams(PageParams(pageNumber, musicLibraryConfig.tracksPerPage))
            val recentTracksArray = musicLibraryApiService
                .musicLibraryApi
                .requestRecentTracks(musicLibraryConfig.recentTrackUrl, pageRequestParams)
                .parseTracksResponse(KEY_TRACKS)
            Result.Data(recentTracksArray)
        }
    }

    override suspend fun loadTags(category: String): com.fenriro.sdk.audiobrowser.data.Result<List<AudioContentCategory>> {
        return emptyContentCategories
    }

    override suspend fun loadTracks(
        category: AudioContentCategory,
        pageNumber: Int
    ): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return makeSafeApiCall {
            val pageRequestParams = PageRequestParams(PageParams(pageNumber, musicLibraryConfig.tracksPerPage))
            // Any type other than COLLECTION, GENRE included, goes to the genre endpoint. The URL
            // is built with String.format and the category title, not internalId. For example, a
            // template ending "genres/%s" and the title "Jazz" give "genres/Jazz".
            val categoryTracksArray = if (category.type != Type.COLLECTION) {
                musicLibraryApiService
                    .musicLibraryApi
                    .requestGenreTracks(
                        musicLibraryConfig.genreTracksUrl.format(category.title),
                        pageRequestParams
                    )
            } else {
                musicLibraryApiService
                    .musicLibraryApi
                    .requestCollectionTracks(musicLibraryConfig.collectionTracksUrl.format(category.title), pageRequestParams)
            }.parseTracksResponse(KEY_TRACKS)
            Result.Data(categoryTracksArray)
        }
    }

    /**
     * Not backed by this API; always returns the empty content.
     */
    override suspend fun loadTracksByCategory(
        playlistId: String,
        pageNumber: Int
    ): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return emptyContent
    }

    /**
     * Tags are not supported here, so this always returns the empty content.
     */
    override suspend fun loadTracksByTag(
        category: String,
        tag: String,
        pageNumber: Int
    ): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return emptyContent
    }

    override suspend fun loadTrendingTracks(pageParams: PaginationParams?): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return makeSafeApiCall {
            // The home body is read as text and parsed. If the top-level object has "result", that
            // inner object is deserialized; otherwise the top-level object itself is.
            val musicLibraryHome = musicLibraryApiService
                .musicLibraryApi
                .requestHomePage(musicLibraryConfig.homeUrl)
                .string()
                .let(::JSONObject)
                .let { mainJSONObject ->
                    if (mainJSONObject.has(KEY_RESULT)) {
                        val tracksJson = mainJSONObject.getJSONObject(KEY_RESULT)
                        tracksJson.deserializeMusicLibraryHome()
                    } else {
                        mainJSONObject.deserializeMusicLibraryHome()
                    }
                }

            Result.Data(
                Content(
                    trendingTracks = musicLibraryHome
                        .popularTracks
                        .map {
                            // The track URL serves as both the playable uri and sourceUrl. The
                            // duration goes through parseNsToMs, and every track is marked as
                            // remote and not favorite.
                            AudioSource(
                                id = it.trackId,
                                title = it.title,
                                uri = Uri.parse(it.url),
                                durationMs = it.duration.parseNsToMs(),
                                subtitle = it.subtitle,
                                imageUrl = it.imageUrl,
                                isFavorite = false,
                                trackSource = TrackSource.REMOTE,
                                sourceUrl = it.url,
                            )
                        },
                    playlists = musicLibraryHome
                        .collections
                        .map {
                            // Home collections are mapped exactly as in loadCollections, so they
                            // open through the collection endpoint.
                            AudioContentCategory(
                                internalId = it.id,
                                type = Type.COLLECTION,
                                iconResId = null,
                                title = it.title,
                                imageUrl = it.imageUrl,
                                backgroundResId = null,
                            )
                        },
                    genres = musicLibraryHome
                        .genrePlaylists
                        .map {
                            // Home genre playlists are mapped exactly as in loadGenres.
                            AudioContentCategory(
                                internalId = it.id,
                                type = Type.GENRE,
                                iconResId = null,
                                title = it.title,
                                imageUrl = it.imageUrl,
                                backgroundResId = null,
                            )
                        },
                    allTracks = emptyList(),
                    moods = emptyList(),
                    artists = emptyList(),
                    nextPage = null
                )
            )
        }
    }

    /**
     * The reply body is ignored. Success is Result.Data(true) whenever the call returns without
     * throwing, and any failure is left to makeSafeApiCall. The track id fills the URL template.
     */
    override suspend fun requestAddTrackToFavorites(data: AudioSource): com.fenriro.sdk.audiobrowser.data.Result<Boolean> {
        return makeSafeApiCall {
            musicLibraryApiService
                .musicLibraryApi
                .addFavoriteTrack(musicLibraryConfig.addFavoriteTrackUrl.format(data.id))
            Result.Data(true)
        }
    }

    /**
     * Mirrors requestAddTrackToFavorites with the remove template, and also returns true whenever
     * no exception escapes.
     */
    override suspend fun requestRemoveTrackFromFavorites(data: AudioSource): com.fenriro.sdk.audiobrowser.data.Result<Boolean> {
        return makeSafeApiCall {
            musicLibraryApiService
                .musicLibraryApi
                .removeFavoriteTrack(musicLibraryConfig.removeFavoriteTrackUrl.format(data.id))
            Result.Data(true)
        }
    }

    override suspend fun searchTracks(
        query: String,
        pageNumber: Int
    ): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return makeSafeApiCall {
            // The query travels in the request parameters next to the page, not in the URL.
            val searchRequestParams = SearchRequestParams(PageParams(pageNumber, musicLibraryConfig.tracksPerPage), query)
            val tracksArray = musicLibraryApiService
                .musicLibraryApi
                .searchTracks(musicLibraryConfig.searchTracksUrl, searchRequestParams)
                .parseTracksResponse(KEY_TRACKS)
            Result.Data(tracksArray)
        }
    }

    /**
     * This overload is also unsupported and returns the empty content whatever playlist, tag or
     * page is passed.
     */
    override suspend fun loadTracksByCategory(
        playlist: AudioContentCategory,
        tag: String?,
        pageNumber: Int
    ): com.fenriro.sdk.audiobrowser.data.Result<Content> {
        return emptyContent
    }

    /**
     * Shared by every track endpoint. It always places the parsed tracks in trendingTracks, even
     * for search, recent, category and favorite results.
     */
    private fun MusicLibraryResponseBody.parseTracksResponse(key: String, isFavorite: Boolean = false): Content {
        // The body text is read once and parsed into a single JSONObject. The track array and the
        // next-page object are both looked up in the same place.
        return JSONObject(string()).let { mainJSONObject ->
            val hasResultField = mainJSONObject.has(KEY_RESULT)
            // With "result" present, the next-page object is looked up only inside it. A next_page
            // at the top level is then not read.
            val nextPageParams = if (hasResultField) {
                mainJSONObject.getObjectOrNull(KEY_RESULT)?.getObjectOrNull(KEY_NEXT_PAGE)
            } else {
                mainJSONObject.getObjectOrNull(KEY_NEXT_PAGE)
            }?.deserializePageParams()
            // optJSONArray returns null when the key is absent or is not an array. The loop below
            // then adds nothing and the content has no tracks.
            val tracksJSONArray = if (hasResultField) {
                mainJSONObject.getObjectOrNull(KEY_RESULT)?.optJSONArray(key)
            } else {
                mainJSONObject.optJSONArray(key)
            }

            val tracks = mutableListOf<AudioSource>()
            if (tracksJSONArray != null) {
                // Each element must be a JSON object, or getJSONObject throws. makeSafeApiCall
                // then handles that exception, and the whole page fails rather than the one track
                // being skipped.
                for (i in 0 until tracksJSONArray.length()) {
                    tracks.add(
                        tracksJSONArray.getJSONObject(i).deserializeMusicLibraryTrack().asAudioSource(
                            isFavorite = isFavorite,
                        )
                    )
                }
            }

            Content(
                trendingTracks = tracks,
                allTracks = emptyList(),
                playlists = emptyList(),
                genres = emptyList(),
                moods = emptyList(),
                artists = emptyList(),
                nextPage = nextPageParams.toPagination()
            )
        }
    }

    /**
     * A missing or non-array root key yields an empty list instead of an error.
     */
    private fun MusicLibraryResponseBody.getCategoriesArray(rootKey: String): List<MusicLibraryPlaylistResponse> {
        val categoriesArray = parseJSONResponse(rootKey) ?: return emptyList()
        return (0 until categoriesArray.length()).map { i ->
            categoriesArray.getJSONObject(i).deserializeMusicLibraryCategory()
        }
    }

    // The payload may be wrapped into a "result" object
    private fun MusicLibraryResponseBody.parseJSONResponse(key: String): JSONArray? {
        // Unlike the track parser, this reads only the array and never the pagination data.
        val mainJSONObject = JSONObject(string())
        return if (mainJSONObject.has(KEY_RESULT)) {
            mainJSONObject.getObjectOrNull(KEY_RESULT)?.optJSONArray(key)
        } else {
            mainJSONObject.optJSONArray(key)
        }
    }

    companion object {

        /**
         * A page size large enough to fetch every favorite in one request, since
         * loadFavoriteTracks only ever asks for page 1.
         */
        private const val FAVORITE_TRACKS_PER_PAGE_NUMBER = 10_000

        /**
         * The "result" wrapper key that every parser checks before falling back to the top level.
         */
        private const val KEY_RESULT = "result"
        private const val KEY_NEXT_PAGE = "next_page"
        private const val KEY_TRACKS = "tracks"
        private const val KEY_COLLECTIONS = "collections"
        private const val KEY_GENRES = "genres"
    }
}
