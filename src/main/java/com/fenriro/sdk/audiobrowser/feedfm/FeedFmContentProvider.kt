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
     * A Data result stays for the lifetime of this instance. A Failure stays only until the next
     * provide() call retries.
     */
    private var contentResult: Result<Content>? = null

    /**
     * Not synchronized: callers arriving before the first result is stored each start their own
     * load.
     */
    suspend fun provide(): Result<Content> {
        // Load only when nothing is cached yet or the previous attempt failed
        if (contentResult == null || contentResult is Result.Failure) {
            SdkLogger.debug(FeedFmApiService.TAG, "Loading content")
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
                audioUri = Uri.parse(it.downloadUrl),
                duration = it.duration,
                artist = it.subtitle,
                imageUri = buildImageUrl(it.imageUrl, "_128.png"),
                false,
                type = TrackSource.REMOTE,
                artistId = it.artistId,
                otherImageUrl = it.downloadUrl,
                moods = it.moods,
                styles = it.styles,
                genre = it.genre,
            )
        }

        // Output order follows popularTracks. Ids with no matching track are dropped, and each
        // lookup scans the whole track list.
        val popularTracks = response.popularTracks.mapNotNull { trackId ->
            tracks.find { it.id == trackId }
        }

        // Each load assigns fresh random ids, so ids differ between instances. feedFmId keeps the
        // server id stable.
        val categories = response.genres.map {
            AudioContentCategory(
                id = UUID.randomUUID().toString(),
                type = Type.GENRE,
                feedFmId = it.id,
                null,
                title = it.name,
                headerImageUrl = null,
                null,
                isOtherCategory = it.others,
            )
        }

        val moods = response.moods.map {
            AudioContentCategory(
                id = UUID.randomUUID().toString(),
                type = Type.MOOD,
                feedFmId = it.id,
                null,
                title = it.name,
                headerImageUrl = null,
                null,
                isOtherCategory = it.others,
            )
        }

        val collections = response.styles.map {
            AudioContentCategory(
                id = UUID.randomUUID().toString(),
                type = Type.COLLECTION,
                feedFmId = it.id,
                null,
                title = it.name,
                headerImageUrl = null,
                null,
                isOtherCategory = it.others,
            )
        }

        // Artists get the 256 image size, while tracks use 128.
        val artists = response.artists.map {
            AudioContentCategory(
                id = UUID.randomUUID().toString(),
                type = Type.ARTIST,
                feedFmId = it.id,
                null,
                title = it.name,
                headerImageUrl = buildImageUrl(it.imageUrl, "_256.png"),
                null,
                isOtherCategory = it.others,
            )
        }

        return Content(
            popularTracks = popularTracks,
            tracks = tracks,
            collections = collections,
            genres = categories,
            mood = moods,
            artists = artists,
            null,
        )
    }

    /**
     * Every ".png" occurrence is replaced. For example, "a/cover.png" with "_128.png" gives
     * "a/cover_128.png". A URL without ".png" comes back unchanged, and null stays null.
     */
    private fun buildImageUrl(url: String?, size: String): String? {
        return url?.replace(".png", size)
    }
}
