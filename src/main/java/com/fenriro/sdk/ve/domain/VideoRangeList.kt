/*
 * Parcelable wrapper around a list of VideoRecordRange items.
 */
package com.fenriro.sdk.ve.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoRangeList(val data: List<VideoRecordRange>) : Parcelable
