/*
 * Turns the catalog response into the app's Content model and keeps the outcome in memory for the
 * life of this instance. provide loads through the API service on the first call or after a
 * failure, and otherwise returns the kept result. parseResponse maps tracks to AudioSource values
 * and maps genres, moods, styles and artists to AudioContentCategory values. It also links popular
 * track ids back to the mapped tracks.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.ext.makeSafeApiCall
import com.fenriro.sdk.core.ext.SdkLogger
import java.util.UUID

class FeedFmContentProvider(
    private val service: FeedFmApiService,
    private val headers: Map<String, String>,
) {

    /**
     * This is null until the first load. It then holds either a Data result that is reused, or a
     * Failure that makes the next provide call retry. It is not synchronized, so overlapping calls
     * can each start a load.
     */
    private var contentResult: Result<Content>? = null

    suspend fun provide(): Result<Content> {
        // Load only when nothing is cached yet or the previous attempt failed
        if (contentResult == null || contentResult is Result.Failure) {
            SdkLogger.debug(FeedFmApiService.TAG, "Loading content")
            // Both the request and the mapping run inside makeSafeApiCall, and its result replaces
            // whatever was kept before.
            contentResult = makeSafeApiCall { Result.Data(parseResponse(service.api.loadData(headers))) }
            return requireNotNull(contentResult)
        }

        SdkLogger.debug(FeedFmApiService.TAG, "Load content: exists")
        return requireNotNull(contentResult)
    }

    private fun parseResponse(response: FeedFmResponse): Content {
        val tracks = response.tracks.map {
            AudioSource(
                id = it.id,
                title = it.title,
                uri = Uri.parse(it.downloadUrl),
                durationMs = it.duration,
                subtitle = it.subtitle,
                imageUrl = buildImageUrl(it.imageUrl, "_128.png"),
                false,
                trackSource = TrackSource.REMOTE,
                artistId = it.artistId,
                sourceUrl = it.downloadUrl,
                moods = it.moods,
                styles = it.styles,
                genres = it.genre,
            )
        }

        // Ids listed as popular but missing from tracks are dropped, and the order follows
        // popularTracks. For example, ids [7, 99, 3] with tracks 3 and 7 present give [7, 3].
        val popularTracks = response.popularTracks.mapNotNull { trackId ->
            tracks.find { it.id == trackId }
        }

        // internalId is a fresh random UUID, so each parse gives the same remote category a new
        // id; only remoteId stays stable across loads.
        val categories = response.genres.map {
            AudioContentCategory(
                internalId = UUID.randomUUID().toString(),
                type = Type.GENRE,
                remoteId = it.id,
                null,
                title = it.name,
                imageUrl = null,
                null,
                others = it.others,
            )
        }

        val moods = response.moods.map {
            AudioContentCategory(
                internalId = UUID.randomUUID().toString(),
                type = Type.MOOD,
                remoteId = it.id,
                null,
                title = it.name,
                imageUrl = null,
                null,
                others = it.others,
            )
        }

        // Feed styles become COLLECTION categories and are exposed as playlists in Content.
        val collections = response.styles.map {
            AudioContentCategory(
                internalId = UUID.randomUUID().toString(),
                type = Type.COLLECTION,
                remoteId = it.id,
                null,
                title = it.name,
                imageUrl = null,
                null,
                others = it.others,
            )
        }

        val artists = response.artists.map {
            AudioContentCategory(
                internalId = UUID.randomUUID().toString(),
                type = Type.ARTIST,
                remoteId = it.id,
                null,
                title = it.name,
                imageUrl = buildImageUrl(it.imageUrl, "_256.png"),
                null,
                others = it.others,
            )
        }

        return Content(
            trendingTracks = popularTracks,
            allTracks = tracks,
            playlists = collections,
            genres = categories,
            moods = moods,
            artists = artists,
            null,
        )
    }

    /**
     * Replaces every ".png" occurrence with the size suffix, so "a/cover.png" with "_128.png"
     * becomes "a/cover_128.png". A URL without ".png" is returned unchanged, and null stays null.
     */
    private fun buildImageUrl(url: String?, size: String): String? {
        return url?.replace(".png", size)
    }
}
