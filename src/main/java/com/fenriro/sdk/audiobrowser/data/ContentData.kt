/*
 * Selects what to load: the whole library, or tracks or categories for an optional category.
 */
package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.TrackCategory

sealed class ContentData {
    object Library : ContentData()
    data class Tracks(val category: TrackCategory?) : ContentData()
    data class Categories(val category: TrackCategory?) : ContentData()
}
