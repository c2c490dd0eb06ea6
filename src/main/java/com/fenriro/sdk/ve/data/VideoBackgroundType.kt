package com.fenriro.sdk.ve.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Sealed, so a when over Black and Blur is exhaustive. Both types are Parcelable.
 */
sealed class VideoBackgroundType : Parcelable {

    /**
     * Video background type with Black background
     */
    @Parcelize
    object Black : VideoBackgroundType()

    /**
     * Video background type with Blurred background
     * @param percent of blur filter strength
     */
    @Parcelize
    data class Blur(val percent: Float): VideoBackgroundType()
}
