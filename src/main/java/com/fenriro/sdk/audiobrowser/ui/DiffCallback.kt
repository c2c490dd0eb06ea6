package com.fenriro.sdk.audiobrowser.ui

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData

/**
 * Tracks match by track id and categories by category id; any other change is a content change.
 */
internal val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BrowserTrackData>() {
    override fun areItemsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData): Boolean =
        when {
            oldItem is BrowserTrackData.Track && newItem is BrowserTrackData.Track ->
                oldItem.durationTrackData.id == newItem.durationTrackData.id
            oldItem is BrowserTrackData.Category && newItem is BrowserTrackData.Category ->
                oldItem.trackCategory.id == newItem.trackCategory.id
            else -> false
        }

    override fun areContentsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData): Boolean =
        oldItem == newItem
}
