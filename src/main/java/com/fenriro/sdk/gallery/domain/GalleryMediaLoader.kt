package com.fenriro.sdk.gallery.domain

import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

/**
 * Media of the device offered by the gallery: albums, images, videos or both.
 */
internal interface GalleryMediaLoader {
    fun loadAlbums(parentAlbumTitle: String, mediaTypes: Collection<MediaType>): List<Album>
    fun loadGalleryImages(): List<ImageGalleryResource>
    fun loadGalleryMediaData(mediaTypes: Collection<MediaType>): List<GalleryResource>
    fun loadGalleryVideos(): List<VideoGalleryResource>
}
