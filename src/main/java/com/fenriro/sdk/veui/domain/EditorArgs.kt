/*
 * Parcelable arguments for opening the editor: the video ranges plus feature flags, with draft
 * saving on by default.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcelable
import com.fenriro.sdk.ve.domain.VideoRangeList
import kotlinx.parcelize.Parcelize

@Parcelize
data class EditorArgs(
    val videoRanges: VideoRangeList,
    val saveDrafts: Boolean = true,
    val pipApplied: Boolean,
    val enableRecordingWithoutMask: Boolean
) : Parcelable
