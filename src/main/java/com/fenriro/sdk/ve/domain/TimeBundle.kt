/*
 * Parcelable pair of integers, window and time, for Android components.
 */
package com.fenriro.sdk.ve.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TimeBundle(val window: Int, val time: Int) : Parcelable
