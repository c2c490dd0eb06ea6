/*
 * One browsable audio category. It is Parcelable so it can travel in a Bundle, and remoteId
 * defaults to 0 and others to false.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

@Parcelize
public data class AudioContentCategory(
    val internalId: String,
    val type: Type,
    val remoteId: Int = 0,
    @DrawableRes val iconResId: Int?,
    val title: String,
    val imageUrl: String?,
    @DrawableRes val backgroundResId: Int?,
    val others: Boolean = false
) : Parcelable
