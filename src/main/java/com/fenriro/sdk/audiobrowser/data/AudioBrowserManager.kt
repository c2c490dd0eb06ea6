/*
 * Base class for audio catalogue sources. Subclasses supply the access check, main content
 * options, predefined categories, a default track image and the suspend loaders for main content,
 * artists, playlists, tracks, tags and search. The base holds the pagination cursor for the next
 * page and the currently selected track. The cursor is written through setNextParams and read
 * through getPageNumber, nextPage and existsNextPage.
 */
package com.fenriro.sdk.audiobrowser.data

import android.content.res.Resources

import androidx.annotation.DrawableRes

import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent

abstract class AudioBrowserManager(
    val sourceRepository: AudioSourceRepository
) {

    internal data class ContentOptions(
        val includeArtists: Boolean,
        val includePlaylists: Boolean,
        val numTrendingTracks: Int,
        val categoriesOnTop: Boolean = false
    )

    /**
     * Pagination parameters of the next page to load, null when there is no next page.
     */
    private var nextPageParams: PaginationParams? = null

    /**
     * Ready-made empty values with no items and no error.
     */
    val emptyMainContent = MainContent(
        trendingTracks = listOf(),
        playlists = listOf(),
        genres = listOf(),
        artists = listOf(),
        error = null
    )

    val emptyContentResult = AudioContentResult.Success(
        items = listOf()
    )

    /**
     * Currently selected track.
     */
    internal var selectedTrack: AudioContent.TrackState? = null

    internal abstract fun isAllowed(): Boolean

    internal abstract fun provideMainContentOptions(): ContentOptions

    internal abstract fun providePredefinedCategories(resources: Resources): List<AudioContentCategory>

    @DrawableRes
    internal abstract fun provideDefaultTrackImageRes(): Int

    abstract suspend fun loadMainContent(): MainContent

    abstract suspend fun loadArtists(): AudioContentResult

    abstract suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult

    abstract suspend fun loadTracksByCategory(
        playlist: AudioContentCategory,
        tag: String?,
        pageNumber: Int
    ): AudioContentResult

    abstract suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int): AudioContentResult

    abstract suspend fun loadTags(category: String): AudioContentResult

    abstract suspend fun searchTracks(query: String, pageNumber: Int): AudioContentResult

    internal fun existsNextPage() = nextPageParams != null

    /**
     * Asking for the first page clears the stored cursor and returns 1. Otherwise it returns the
     * stored index, or 1 when no cursor is set. After a first-page call, existsNextPage is false
     * until new params are stored.
     */
    internal fun getPageNumber(loadFirstPage: Boolean): Int {
        return if (loadFirstPage) {
            setNextParams(null)
            1
        } else {
            nextPageParams?.index ?: 1
        }
    }

    internal val nextPage: PaginationParams?
        get() = nextPageParams

    internal fun setNextParams(params: PaginationParams?) {
        nextPageParams = params
    }

    internal fun resetSelectedTrack() {
        selectedTrack = null
    }
}
