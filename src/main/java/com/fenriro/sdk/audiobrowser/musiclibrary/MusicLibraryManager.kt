/*
 * Music-library flavour of AudioBrowserManager that is usable only when the current license
 * supports the music library. It offers no browsing content of its own. The main content options
 * turn off artists, playlists and trending tracks, and there are no predefined categories. Every
 * load and search override returns the shared empty result, or emptyMainContent for the main
 * screen, so only the default track image is specific to this manager.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import android.content.res.Resources
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.core.license.FenriroLicenseManager

internal class MusicLibraryManager(
    audioRepository: AudioSourceRepository
) : AudioBrowserManager(audioRepository) {

    /**
     * The license is read on each call, not cached, so a license change takes effect the next time
     * this is called.
     */
    override fun isAllowed(): Boolean {
        return FenriroLicenseManager.getLicense().supportsMusicLibrary
    }

    /**
     * A trending count of zero matches loadTrendingTracks, which returns nothing anyway.
     */
    override fun provideMainContentOptions(): ContentOptions {
        return ContentOptions(
            includeArtists = false,
            includePlaylists = false,
            numTrendingTracks = 0
        )
    }

    override fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> {
        return emptyList()
    }

    override fun provideDefaultTrackImageRes(): Int {
        return R.drawable.ic_music_library_track_default
    }

    override suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int): AudioContentResult {
        return emptyContentResult
    }

    override suspend fun loadArtists(): AudioContentResult {
        return emptyContentResult
    }

    override suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult {
        return emptyContentResult
    }

    override suspend fun loadTags(category: String): AudioContentResult {
        return emptyContentResult
    }

    /**
     * The category, tag and page number are ignored, so any page gives the same empty result.
     */
    override suspend fun loadTracksByCategory(
        playlist: AudioContentCategory,
        tag: String?,
        pageNumber: Int
    ): AudioContentResult {
       return emptyContentResult
    }

    override suspend fun loadMainContent(): MainContent {
        return emptyMainContent
    }

    /**
     * The query and page are ignored, so search always comes back empty.
     */
    override suspend fun searchTracks(query: String, pageNumber: Int): AudioContentResult {
        return emptyContentResult
    }
}
