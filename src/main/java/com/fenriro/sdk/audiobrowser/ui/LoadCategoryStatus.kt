/*
 * Fetches the subcategories of a category, matched against a filter, from a track loader and turns
 * the outcome into a loading status.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader

internal suspend fun loadCategoryStatus(trackLoader: TrackLoader, category: TrackCategory?, filter: String): LoadingStatus {
    return when (val result = trackLoader.loadCategories(category, filter = filter)) {
        is Result.Data -> {
            // Each subcategory is wrapped as a browser Category item.
            val list = result.data.map { subcategory -> BrowserTrackData.Category(subcategory) }
            if (list.isNotEmpty()) {
                LoadingStatus.Success(list)
            } else {
                // An empty result is reported as an error. EmptyCategory is used when no filter
                // was given, so the category itself is empty. CategoriesNotFound is used when a
                // filter matched nothing.
                LoadingStatus.Error(
                    if (filter.isEmpty()) {
                        TrackLoadingException.EmptyCategory()
                    } else {
                        TrackLoadingException.CategoriesNotFound()
                    }
                )
            }
        }
        is Result.Failure -> LoadingStatus.Error(result.exception)
    }
}
