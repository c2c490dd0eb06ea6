/*
 * Keeps a fixed list of twenty drawable ids. On each call it picks one at random and turns it into
 * a URI that a ContentResolver can open.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.fenriro.sdk.audiobrowser.R

/**
 * Builds a resource URI for a randomly chosen bundled icon
 */
internal object RandomIconProvider {

    private val iconsResources = listOf(
        R.drawable.ic_icon1,
        R.drawable.ic_icon2,
        R.drawable.ic_icon3,
        R.drawable.ic_icon4,
        R.drawable.ic_icon5,
        R.drawable.ic_icon6,
        R.drawable.ic_icon7,
        R.drawable.ic_icon8,
        R.drawable.ic_icon9,
        R.drawable.ic_icon10,
        R.drawable.ic_icon11,
        R.drawable.ic_icon12,
        R.drawable.ic_icon13,
        R.drawable.ic_icon14,
        R.drawable.ic_icon15,
        R.drawable.ic_icon16,
        R.drawable.ic_icon17,
        R.drawable.ic_icon18,
        R.drawable.ic_icon19,
        R.drawable.ic_icon20
    )

    fun generateIconUri(context: Context): Uri {
        // List.random() draws from Kotlin's default Random, so repeated calls can return the same
        // icon.
        val randomIcon = iconsResources.random()
        return Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.resources.getResourcePackageName(randomIcon))
            .appendPath(context.resources.getResourceTypeName(randomIcon))
            .appendPath(context.resources.getResourceEntryName(randomIcon))
            .build()
    }
}
