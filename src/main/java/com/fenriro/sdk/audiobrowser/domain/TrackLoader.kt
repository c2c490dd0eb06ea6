/*
 * Declares a deprecated suspend contract for fetching tracks and categories as Result values, with
 * optional category, type, sort order, text filter and paging arguments.
 */
package com.fenriro.sdk.audiobrowser.domain

import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType

@Deprecated("Use AudioSourceRepository")
interface TrackLoader {

    suspend fun loadTracks(
        category: TrackCategory? = null,
        type: TrackType = TrackType.ALL,
        sortOder: SortOrder = SortOrder.NONE,
        filter: String = "",
        offset: Int = 0,
        limit: Int = 0
    ): Result<List<DurationTrackData>>

    /**
     * The default bodies do nothing, so implementations without change notifications need not
     * override this or cancelUpdateListener.
     */
    fun requestUpdates(onNewDataAvailable: () -> Boolean) = Unit

    fun cancelUpdateListener() = Unit

    suspend fun loadCategories(category: TrackCategory? = null, sortOder: SortOrder = SortOrder.NONE, filter: String = ""): Result<List<TrackCategory>>

    val hasCategories: Boolean
}
