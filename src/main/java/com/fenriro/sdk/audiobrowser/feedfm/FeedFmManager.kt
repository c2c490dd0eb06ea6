/*
 * Turns repository results into the browser's content models for this audio source, and the whole
 * feature is gated by a license flag. The main screen is loaded through an internal step that
 * marks the currently selected track. A shuffled, capped sample of trending tracks and artists is
 * then kept in two instance lists, so later loads reuse the same picks. Artist and tag lists split
 * out entries flagged as others and collapse them into one synthetic "others" entry. Playlist
 * loading is not supported and always yields the empty result.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.content.res.Resources
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.domain.asAudioTracks
import com.fenriro.sdk.audiobrowser.domain.mainArtists
import com.fenriro.sdk.audiobrowser.domain.toAudioCategories
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.license.FenriroLicenseManager

class FeedFmManager(
    audioRepository: AudioSourceRepository,
    private val resources: Resources
) : AudioBrowserManager(audioRepository) {

    companion object {
        private const val BG_ARTIST_OTHERS = "bg_artist_others.png"
    }

    /**
     * Only numTrendingTracks is read in this class, and its value of 8 caps both the trending
     * tracks and the artists kept for the main screen.
     */
    private val mainContentOptions = ContentOptions(true, false, 8, true)
    /**
     * Main-screen cache shared across loadMainContent calls. The returned MainContent holds these
     * same list objects, not copies.
     */
    private val trendingTracks = ArrayList<AudioContent.TrackState>()
    private val trendingArtists = ArrayList<AudioContent.Category>()

    override fun isAllowed(): Boolean  = FenriroLicenseManager.license.supportsFeedFM
    override fun provideDefaultTrackImageRes(): Int = R.drawable.bg_v2_track

    override fun provideMainContentOptions(): ContentOptions = mainContentOptions

    /**
     * The three internalId values are the same keys that prepareCategoriesResult recognises.
     * Passing one of them to loadTags lets an "others" entry be added.
     */
    override fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> {
        return listOf(
            AudioContentCategory(
                internalId = "mood",
                type = Type.COLLECTION,
                iconResId = R.drawable.ic_soundstripe_moods,
                title = resources.getString(R.string.soundstripe_moods),
                imageUrl = null,
                backgroundResId = R.drawable.bg_soundstripe_moods
            ),
            AudioContentCategory(
                internalId = "genre",
                type = Type.COLLECTION,
                iconResId = R.drawable.ic_soundstripe_genres,
                title = resources.getString(R.string.soundstripe_genres),
                imageUrl = null,
                backgroundResId = R.drawable.bg_soundstripe_genres
            ),
            AudioContentCategory(
                internalId = "characteristic",
                type = Type.COLLECTION,
                iconResId = R.drawable.ic_soundstripe_characteristics,
                title = resources.getString(R.string.soundstripe_styles),
                imageUrl = null,
                backgroundResId = R.drawable.bg_soundstripe_styles
            )
        )
    }

    override suspend fun loadMainContent(): MainContent {
        when (val content = loadMainContentInternal()) {
            is AudioContentResult.SuccessLoadFeatured -> {
                SdkLogger.debug("FeedFm", "loadMainContent")

                val mainContent = content.main
                // The cache is refilled when either list is empty, and both are then redrawn. For
                // example, if one load yields tracks but no artists, the next call reshuffles the
                // tracks too. The selected flag in cached TrackState entries reflects
                // selectedTrack at the time they were filled.
                if (trendingTracks.isEmpty() || trendingArtists.isEmpty()) {
                    // shuffled().take(8) keeps 8 random tracks out of 20, or all 5 of 5 in a
                    // random order.
                    trendingTracks.replaceWith(mainContent.trendingTracks.shuffled()
                        .take(mainContentOptions.numTrendingTracks))
                    trendingArtists.replaceWith(mainContent.mainArtists().shuffled()
                        .take(mainContentOptions.numTrendingTracks))
                }

                // Genres and the other fields come fresh from this load; only trending tracks and
                // artists are replaced with the cached picks.
                return mainContent.copy(
                    trendingTracks = trendingTracks,
                    artists = trendingArtists
                )
            }
            is AudioContentResult.Error -> return MainContent(
                trendingTracks = emptyList(),
                playlists = emptyList(),
                genres = emptyList(),
                artists = emptyList(),
                error = AudioContentResult.Error(content.error)
            )
            else -> return emptyMainContent
        }
    }

    private suspend fun loadMainContentInternal(): AudioContentResult {
        // Each track is wrapped with a selected flag that is true when its id equals the current
        // selection's source id. Playlists are always empty here.
        return when (val result = sourceRepository.loadMainContent(PaginationParams(0, 0))) {
            is Result.Data -> AudioContentResult.SuccessLoadFeatured(
                MainContent(
                    trendingTracks = result.data
                        .trendingTracks
                        .map { AudioContent.TrackState(it, it.id == selectedTrack?.source?.id, false) },
                    playlists = emptyList(),
                    genres = result.data.genres.toAudioCategories(),
                    artists = result.data.artists.toAudioCategories(),
                    error = null
                )
            )
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    override suspend fun loadArtists(): AudioContentResult {
        return when (val result = sourceRepository.loadArtists()) {
            is Result.Data -> {
                // Entries flagged others are split out, keeping their order, and are replaced by
                // at most one appended "others" entry. For example, 10 artists with 3 flagged give
                // 7 featured plus 1 "others", so 8 in total.
                val featuredArtists = result.data.filterNot { it.others }.toMutableList()
                val otherArtists = result.data.filter { it.others }

                SdkLogger.debug("FeedFm", "Loaded artists: main = [${featuredArtists.size}], others = [${otherArtists.size}]")
                // With no flagged artists, no "others" entry is appended.
                if (otherArtists.isNotEmpty()) {
                    featuredArtists += AudioContentCategory(
                        "ID_ARTISTS_OTHER",
                        Type.ARTIST,
                        0,
                        null,
                        resources.getString(R.string.audio_category_others),
                        "https://assets.example/$BG_ARTIST_OTHERS",
                        R.drawable.bg_v2_artist,
                        true
                    )
                }
                AudioContentResult.Success(featuredArtists.toAudioCategories())
            }
            else -> emptyContentResult
        }
    }

    override suspend fun loadTags(category: String): AudioContentResult {
        SdkLogger.debug("FeedFm", "loadTags = $category")
        // Here a failure is passed through as an Error result carrying the exception.
        return when (val result = sourceRepository.loadCategoriesByType(category)) {
            is Result.Data -> prepareCategoriesResult(result.data, category)

            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    override suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult {
        // playlistsNumber is ignored.
        return emptyContentResult
    }

    override suspend fun loadTracksByCategory(
        playlist: AudioContentCategory,
        tag: String?,
        pageNumber: Int
    ): AudioContentResult {
        // A failed load yields the empty result rather than an Error.
        return when (val response = sourceRepository.loadTracksByCategory(playlist, tag, pageNumber)) {
            is Result.Data -> {
                AudioContentResult.Success(response.data.allTracks.asAudioTracks())
            }
            else -> {
                emptyContentResult
            }
        }
    }

    override suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int): AudioContentResult {
        // Both the page number and the page size go to the repository, unlike searchTracks, which
        // passes only a page number.
        val pagination = PaginationParams(pageNumber, tracksPerPage)
        return when (val response = sourceRepository.loadTrendingTracks(pagination)) {
            is Result.Data -> {
                // Each track is marked selected by comparing ids with the current selection, as in
                // the main-content load.
                val trendingTracks = response.data.trendingTracks
                    .map { AudioContent.TrackState(it, it.id == selectedTrack?.source?.id, false) }
                AudioContentResult.Success(trendingTracks)
            }
            is Result.Failure -> {
                AudioContentResult.Error(response.exception)
            }
        }
    }

    override suspend fun searchTracks(query: String, pageNumber: Int): AudioContentResult {
        return when (val response = sourceRepository.searchTracks(query, pageNumber)) {
            is Result.Data -> {
                // The explicit return inside the when branch exits the function directly; the
                // result is the same as yielding the value.
                return AudioContentResult.Success(response.data.allTracks.asAudioTracks())
            }
            else -> {
                emptyContentResult
            }
        }
    }

    /**
     * Collapses the flagged items of one tag list into a single "others" entry whose id and Type
     * depend on the category key.
     */
    private fun prepareCategoriesResult(
        data: List<AudioContentCategory>,
        category: String
    ): AudioContentResult {
        val main = data.filterNot { it.others }
        val others = data.filter { it.others }

        // Only the keys "mood", "genre" and "characteristic" produce an entry. Any other key gives
        // null, and its flagged items are then dropped without a replacement.
        val othersCategory = when (category) {
            "mood" -> AudioContentCategory(
                "ID_MOODS_OTHER",
                Type.MOOD,
                0,
                null,
                resources.getString(R.string.audio_category_others),
                null,
                R.drawable.bg_v2_track,
                true
            )
            "genre" -> AudioContentCategory(
                "ID_GENRES_OTHER",
                Type.GENRE,
                0,
                null,
                resources.getString(R.string.audio_category_others),
                null,
                R.drawable.bg_v2_track,
                true
            )
            "characteristic" -> AudioContentCategory(
                "ID_STYLES_OTHER",
                Type.COLLECTION,
                0,
                null,
                resources.getString(R.string.audio_category_others),
                null,
                R.drawable.bg_v2_track,
                true
            )
            else -> null
        }
        return AudioContentResult.Success(
            if (others.isNotEmpty() && othersCategory != null) {
                val allMoods = main + listOf(othersCategory)
                allMoods.toAudioCategories()
            } else {
                main.toAudioCategories()
            }
        )
    }
}
