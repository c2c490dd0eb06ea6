/*
 * Turns a mixed list of core gallery items into this module's image or video resources, keeping
 * only items of the matching subtype.
 */
package com.fenriro.sdk.gallery.ext

import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

/**
 * Only Picture items are kept; URI and album are copied, and the other four arguments are fixed at
 * 0, 0, an empty string and null.
 */
internal fun List<SimpleGalleryResource>.toImageResources(): List<ImageGalleryResource> =
    filterIsInstance<Picture>().map { ImageGalleryResource(it.sourceUri, it.albumName, 0, 0, "", null) }

internal fun List<SimpleGalleryResource>.toVideoResources(): List<VideoGalleryResource> =
    filterIsInstance<Video>().map {
        // Each video starts at normal speed, with no validation result and no picture-in-picture
        // applied, and is marked as having audio.
        VideoGalleryResource(
            it.duration,
            Speed.X1.value,
            it.sourceUri,
            it.albumName,
            0,
            0,
            "",
            validationResult = null,
            pipApplied = false,
            containsAudio = true
        )
    }
