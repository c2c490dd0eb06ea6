/*
 * Adapts a JSON:API style music service to the app's AudioSourceRepository contract, turning tag,
 * playlist, track and search responses into AudioContentCategory lists or Content pages wrapped in
 * Result.Data. Track-returning calls fetch a page and split its "included" records into audio
 * files and artists. mapLists then joins those records with song records, so each audio file
 * becomes one AudioSource. Paging follows the response links: a non-empty next link yields the
 * following page number. Many contract methods return the base class's empty values, and both
 * favorites requests answer false. Every service call here runs inside makeSafeApiCall.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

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
import com.fenriro.sdk.audiobrowser.musiclibrary.PageParams
import java.net.URLEncoder
import java.util.UUID
import org.json.JSONObject
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Holds no mutable state of its own; each call builds its result from a single service response.
 */
class SoundstripeRepository(
    private val service: SoundstripeApiService,
    sdkDownloadManager: SdkDownloadManager
) : AudioSourceRepository(sdkDownloadManager) {

    companion object {
        /**
         * Page size used by tag-filtered listing and search.
         */
        const val TRACKS_PER_PAGE_NUMBER = 8
        /**
         * Page size used when listing the tracks of one playlist.
         */
        const val PLAYLISTS_TRACK_PER_PAGE = 8
        private const val START_PAGE = 1
        /**
         * Tags are fetched once from the first page only, so at most this many tags are ever
         * returned per category.
         */
        private const val TAGS_PER_PAGE = 100
        /**
         * Record field and type values that sort the entries of a response's "included" array.
         */
        private const val KEY_TYPE = "type"
        private const val KEY_INCLUDED = "included"
        private const val AUDIO_FILE_TYPE = "audio_files"
        private const val ARTISTS_TYPE = "artists"
        private const val SONGS_TYPE = "songs"
    }

    /**
     * Each tag becomes a GENRE category that carries only its id and name, with no icon, image or
     * background.
     */
    override suspend fun loadTags(category: String) = makeSafeApiCall {
        service.api.getTags(category, START_PAGE, TAGS_PER_PAGE).let { response ->
            response.data.map { tag ->
                AudioContentCategory(
                    internalId = tag.id,
                    type = Type.GENRE,
                    iconResId = null,
                    title = tag.attributes.name,
                    imageUrl = null,
                    backgroundResId = null
                )
            }
        }.run {
            Result.Data(this)
        }
    }

    override suspend fun loadCategoriesByType(type: String): Result<List<AudioContentCategory>> =
        emptyContentCategories

    override suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int) = emptyContent

    override suspend fun loadCollections() = emptyContentCategories

    override suspend fun loadMainContent(pageParams: PaginationParams?) = loadTrendingTracks(pageParams)

    override suspend fun loadAllTracks(pageNumber: Int) = emptyContent

    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String?, pageNumber: Int) =
        if (tag == null) {
            // With no tag, the category's internal id is used directly as the playlist id.
            loadTracksByCategory(playlist.internalId, pageNumber)
        } else {
            // The predefined category (genre, mood, ...) is the filter group and the tag its value.
            loadTracksByTag(playlist.internalId, tag, pageNumber)
        }

    /**
     * The body is read as a raw string and parsed by hand rather than as SoundstripeResponse. The
     * result carries no next page.
     */
    override suspend fun loadTracksByCategory(playlistId: String, pageNumber: Int) = makeSafeApiCall {
        service.api.getPlaylistTracks(
            playlistId,
            pageNumber,
            PLAYLISTS_TRACK_PER_PAGE
        ).string().let { responseRaw ->
            parseSoundstripePlaylistTracksResponse(responseRaw)
        }.run {
            Result.Data(
                Content(
                    trendingTracks = this,
                    allTracks = emptyList(),
                    playlists = emptyList(),
                    genres = emptyList(),
                    moods = emptyList(),
                    artists = emptyList(),
                    nextPage = null
                )
            )
        }
    }

    /**
     * Songs, audio files and artists are all taken from the "included" array; the top-level data
     * array is not read. getJSONArray throws JSONException if "included" is absent.
     */
    private fun parseSoundstripePlaylistTracksResponse(response: String): List<AudioSource> {
        val songsList = mutableListOf<SoundstripeSongItem>()
        val audioFilesList = mutableListOf<SoundstripeItem>()
        val artistList = mutableListOf<SoundstripeItem>()
        JSONObject(response).getJSONArray(KEY_INCLUDED).also { array ->
            val moshi = Moshi.Builder().build()
            val soundstripeItemAdapter: JsonAdapter<SoundstripeItem> =
                moshi.adapter(SoundstripeItem::class.java)
            val songItemAdapter: JsonAdapter<SoundstripeSongItem> =
                moshi.adapter(SoundstripeSongItem::class.java)
            for (i in 0 until array.length()) {
                array.getJSONObject(i).also { jsonObject ->
                    when (jsonObject.optString(KEY_TYPE)) {
                        // Each entry is re-serialised and decoded; a null decode result is skipped
                        // rather than added.
                        AUDIO_FILE_TYPE -> soundstripeItemAdapter.fromJson(jsonObject.toString())?.run {
                            audioFilesList.add(this)
                        }

                        ARTISTS_TYPE -> soundstripeItemAdapter.fromJson(jsonObject.toString())?.run {
                            artistList.add(this)
                        }

                        SONGS_TYPE -> songItemAdapter.fromJson(jsonObject.toString())?.run {
                            songsList.add(this)
                        }
                    }
                }
            }
        }.run {
            // The returned list follows the order of audio files in the response.
            return mapLists(audioFilesList, artistList, songsList)
        }
    }

    override suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int): Result<Content> =
        makeSafeApiCall {
            // For example, category "genre" and tag "rock" send the single query filter
            // filter[tags][genre]=rock.
            mapOf("filter[tags][$category]" to tag).let { filters ->
                service.api.getTracksByTag(
                    filters,
                    pageNumber,
                    TRACKS_PER_PAGE_NUMBER
                ).run {
                    // The tracks and the next page are derived from the same response: pageNumber
                    // 2 with a next link gives page 3.
                    parseSoundstripeResponse(this) to getNextPageParams(pageNumber, this.links)
                }
            }.run {
                Result.Data(
                    Content(
                        trendingTracks = first,
                        allTracks = emptyList(),
                        playlists = emptyList(),
                        genres = emptyList(),
                        moods = emptyList(),
                        artists = emptyList(),
                        nextPage = second.toPagination()
                    )
                )
            }
        }

    override suspend fun loadRecentTracks(pageNumber: Int) = emptyContent

    override suspend fun loadFavoriteTracks() = emptyContent

    override suspend fun requestAddTrackToFavorites(data: AudioSource) = Result.Data(false)
    override suspend fun requestRemoveTrackFromFavorites(data: AudioSource) = Result.Data(false)

    override suspend fun loadTrendingTracks(pageParams: PaginationParams?) = makeSafeApiCall {
        // Without pagination input, page 0 with size 0 is requested, and a next link then points
        // to page 1.
        val params = if (pageParams != null) {
            PageParams(pageParams.index, pageParams.count)
        } else {
            PageParams(0, 0)
        }
        service.api.getTracks(
            params.pageNumber,
            params.size
        ).run {
            parseSoundstripeResponse(this) to getNextPageParams(params.pageNumber, this.links)
        }.run {
            Result.Data(
                Content(
                    trendingTracks = first,
                    allTracks = emptyList(),
                    playlists = emptyList(),
                    genres = emptyList(),
                    moods = emptyList(),
                    artists = emptyList(),
                    nextPage = second.toPagination()
                )
            )
        }
    }

    override suspend fun loadArtists() = emptyContentCategories

    override suspend fun loadGenres() = emptyContentCategories

    override suspend fun getPlaylists(count: Int) = makeSafeApiCall {
        // Always asks for the first page, so only the first count playlists are returned; each
        // carries its image URL.
        service.api.getPlaylists(1, count).data.map { playlist ->
            AudioContentCategory(
                internalId = playlist.id,
                type = Type.COLLECTION,
                iconResId = null,
                title = playlist.attributes.name,
                imageUrl = playlist.attributes.image,
                backgroundResId = null,
            )
        }.run {
            Result.Data(this)
        }
    }

    override suspend fun searchTracks(query: String, pageNumber: Int) = makeSafeApiCall {
        // The query is form-encoded before the call, so "lo fi" is sent as "lo+fi".
        URLEncoder.encode(query, Charsets.UTF_8.name()).let { encodedQuery ->
            service.api.searchTracks(encodedQuery, pageNumber, TRACKS_PER_PAGE_NUMBER)
        }.run {
            parseSoundstripeResponse(this) to getNextPageParams(pageNumber, this.links)
        }.run {
            Result.Data(
                Content(
                    trendingTracks = first,
                    allTracks = emptyList(),
                    playlists = emptyList(),
                    genres = emptyList(),
                    moods = emptyList(),
                    artists = emptyList(),
                    nextPage = second.toPagination()
                )
            )
        }
    }

    /**
     * A null or empty next link ends paging with null. Otherwise only pageNumber is set, and the
     * other PageParams fields keep their defaults.
     */
    private fun getNextPageParams(pageNumber: Int, links: SoundstripeLinks) =
        if (links.next.isNullOrEmpty()) {
            null
        } else {
            PageParams(pageNumber = pageNumber + 1)
        }

    /**
     * Here the song records come from the response's data list, while audio files and artists are
     * filtered out of included by type.
     */
    private fun parseSoundstripeResponse(response: SoundstripeResponse) = response.included.let {
            included ->
        Pair(
            included.filter { it.type == AUDIO_FILE_TYPE },
            included.filter { it.type == ARTISTS_TYPE }
        )
    }.run {
        mapLists(
            first,
            second,
            response.data
        )
    }

    /**
     * Joins each audio file to the song whose id equals the file's songId, then to that song's
     * first listed artist. An audio file with no matching song still yields a track, with an empty
     * title.
     */
    private fun mapLists(
        audioFilesList: List<SoundstripeItem>,
        artistList: List<SoundstripeItem>,
        songsList: List<SoundstripeSongItem>
    ) = audioFilesList.map { audioFile ->
        val song = songsList.firstOrNull { song -> song.id == audioFile.attributes.songId }
        val relatedArtistId = song
            ?.relationships
            ?.artists
            ?.data
            ?.firstOrNull()
            ?.id
            .orEmpty()
        // When no artist matches, subtitle and imageUrl stay null.
        val relatedArtist = artistList.firstOrNull { artist ->
            artist.id == relatedArtistId
        }
        // The id is a name-based UUID of the audio file id's bytes, so the same file maps to the
        // same id on every load. A duration of 95 seconds becomes 95000 ms, and a missing duration
        // becomes 0. toMs equals that full length, so the range covers the whole track from 0.
        AudioSource(
            id = UUID.nameUUIDFromBytes(audioFile.id.toByteArray()).toString(),
            title = song?.attributes?.title.orEmpty(),
            uri = Uri.parse(audioFile.attributes.versions?.mp3),
            durationMs = (audioFile.attributes.duration?.let { it * 1000 } ?: 0).toLong(),
            subtitle = relatedArtist?.attributes?.name,
            imageUrl = relatedArtist?.attributes?.image,
            isFavorite = false,
            trackSource = TrackSource.REMOTE,
            fromMs = 0L,
            toMs = (audioFile.attributes.duration?.let { it * 1000 } ?: 0).toLong(),
            sourceUrl = audioFile.attributes.versions?.mp3.orEmpty()
        )
    }
}
