package com.fenriro.sdk.ve.data.aspect

import android.os.Parcelable
import com.fenriro.sdk.core.AspectRatio

/**
 * An aspect ratio the user can pick for the video.
 */
interface AspectSettings : Parcelable {
    val aspectRatio: AspectRatio
}
