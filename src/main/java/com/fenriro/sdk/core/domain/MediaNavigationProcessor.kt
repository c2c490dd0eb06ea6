/*
 * Takes an Activity and a list of media Uris and returns a Boolean result.
 */
package com.fenriro.sdk.core.domain

import android.app.Activity
import android.net.Uri

interface MediaNavigationProcessor {
    fun process(activity: Activity, mediaList: List<Uri>): Boolean
}
