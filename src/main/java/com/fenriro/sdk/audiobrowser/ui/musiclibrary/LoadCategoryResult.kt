/*
 * Loads categories for one content type and wraps them as an audio-content result. Collections,
 * artists and genres come from the source repository, while playlist and mood get an empty list.
 * Each category is wrapped as category content. An empty list becomes a not-found error, and a
 * repository failure passes its exception through unchanged.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.Type

import kotlinx.coroutines.CoroutineScope

internal suspend inline fun MusicLibraryViewModel.loadCategoryResult(scope: CoroutineScope, categoriesType: Type): AudioContentResult {
    val result = when (categoriesType) {
        // Playlist and mood categories are not requested from the repository
        Type.PLAYLIST -> Result.Data(emptyList<AudioContentCategory>())
        Type.COLLECTION -> audioBrowserManager.sourceRepository.loadCollections()
        Type.ARTIST -> audioBrowserManager.sourceRepository.loadArtists()
        Type.GENRE ->audioBrowserManager.sourceRepository.loadGenres()
        Type.MOOD -> Result.Data(emptyList<AudioContentCategory>())
    }
    return when(result) {
        is Result.Data -> {
            val categories = ArrayList<AudioContent>(10)
            categories.addAll(result.data.map { AudioContent.Category(it) })

            // Because their list is empty, playlist and mood types always end here as
            // CategoriesNotFound errors.
            if (categories.isNotEmpty()) AudioContentResult.Success(categories)
            else AudioContentResult.Error(TrackLoadingException.CategoriesNotFound())
        }
        is Result.Failure -> {
            AudioContentResult.Error(result.exception)
        }
    }
}
