/*
 * An immutable key built from a URI, two flags and a start value, compared by value.
 */
package com.fenriro.sdk.ve.processing

import android.net.Uri

private data class CacheKey(
    val uri: Uri,
    val isForVideo: Boolean,
    val isForStart: Boolean,
    val initialUs: Long
)
