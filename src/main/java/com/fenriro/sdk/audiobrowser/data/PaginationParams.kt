package com.fenriro.sdk.audiobrowser.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A page to load: its number and how many items it holds.
 */
@Parcelize
data class PaginationParams(val index: Int, val count: Int) : Parcelable
