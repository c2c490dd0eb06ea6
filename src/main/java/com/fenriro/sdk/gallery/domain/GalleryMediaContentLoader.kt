/*
 * Loads photos and videos from the device MediaStore for the gallery, turning cursor rows into
 * image or video resources and grouping them into albums. Every query sorts by date added, newest
 * first, and the mapping helpers look columns up by name, so each projection must contain the
 * columns its mapper reads. The mixed-media list is cached until onMediaContentChanged clears it,
 * while the image-only and video-only lists are queried again on each call. Album loading puts an
 * extra parent album in front whose item count totals all the other albums.
 */
package com.fenriro.sdk.gallery.domain

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import android.provider.MediaStore.Video.VideoColumns

import androidx.core.database.getStringOrNull

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.ext.isNotNullOrEmpty
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource

internal class GalleryMediaContentLoader(
    private val context: Context,
    private val minVideoSourceDuration: Long,
    mediaValidationWrapper: MediaDataGalleryValidationWrapper,
) : GalleryMediaLoader,
    EditorMediaContentLoader(context, minVideoSourceDuration, mediaValidationWrapper) {

    /**
     * Mixed-media list kept from the first loadGalleryMediaData call; null means it has not been
     * loaded yet or was cleared by onMediaContentChanged.
     */
    private var cachedMediaDataList: List<GalleryResource>? = null

    /**
     * Queries the combined media table, filtered by the selection built from mediaTypes, and maps
     * each row by its MEDIA_TYPE column through toGalleryResource.
     */
    private fun extractMediaDataFromGallery(mediaTypes: Collection<MediaType>): List<GalleryResource> {
        val selection = buildSelection(mediaTypes)
        var mediaDataList: MutableList<GalleryResource>
        context.contentResolver.query(
            MEDIA_DATA_URI,
            MEDIA_DATA_PROJECTION,
            selection,
            null,
            "date_added DESC"
        ).also { cursor ->

            mediaDataList = cursor.extractDataList {
                toGalleryResource(it)
            }.toMutableList()

            // The cursor is closed only after extractDataList has read all rows, because closing
            // it earlier would leave nothing to map.
            cursor?.close()
        }
        return mediaDataList
    }

    /**
     * Uses the same query pattern as the mixed list, but over the pictures table with no
     * selection, so every image row is returned, newest first.
     */
    private fun extractPicturesFromGallery(): List<ImageGalleryResource> {
        var picturesList: MutableList<ImageGalleryResource>
        context.contentResolver.query(
            PICTURES_URI,
            IMAGE_PROJECTION,
            null,
            null,
            "date_added DESC"
        ).also { cursor ->

            picturesList = cursor.extractDataList {
                toImageGalleyResource(it)
            }.toMutableList()

            cursor?.close()
        }

        return picturesList
    }

    /**
     * Only buildVideoSelection filters which video rows are returned; each row is mapped through
     * toVideoGalleyResource.
     */
    private fun extractVideosFromGallery(): List<VideoGalleryResource> {
        var videosList: MutableList<VideoGalleryResource>
        context.contentResolver.query(
            VIDEO_URI,
            VIDEO_PROJECTION,
            buildVideoSelection(),
            null,
            "date_added DESC"
        ).also { cursor ->

            videosList = cursor.extractDataList {
                toVideoGalleyResource(it)
            }.toMutableList()

            cursor?.close()
        }

        return videosList
    }

    /**
     * Only rows whose type is MEDIA_TYPE_IMAGE become images; any other media type value is mapped
     * as a video.
     */
    private fun toGalleryResource(cursor: Cursor): GalleryResource {
                val resourceType = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE))
                 return if (resourceType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) toImageGalleyResource(cursor) else toVideoGalleyResource(cursor)
    }

    private fun toImageGalleyResource(cursor: Cursor): ImageGalleryResource {
        val id = cursor.getLong(cursor.getColumnIndex(MediaColumns._ID))
        val albumName =
            cursor.getStringNonNull(cursor.getColumnIndex(MediaColumns.BUCKET_DISPLAY_NAME))
        val mimeType = cursor.getStringNonNull(cursor.getColumnIndex(MediaColumns.MIME_TYPE))

        // With orientation 90 or 270, the stored dimensions are swapped: a 4000x3000 row with
        // orientation 90 yields width 3000 and height 4000, while 0 or 180 keeps 4000x3000.
        val orientation = cursor.getInt(cursor.getColumnIndex(MediaColumns.ORIENTATION))
        val width: Int
        val height: Int
        // Rotated images report width and height swapped
        if (orientation != ORIENTATION_90_DEGREES && orientation != ORIENTATION_270_DEGREES) {
            width = cursor.getInt(cursor.getColumnIndex(MediaColumns.WIDTH))
            height = cursor.getInt(cursor.getColumnIndex(MediaColumns.HEIGHT))
        } else {
            width = cursor.getInt(cursor.getColumnIndex(MediaColumns.HEIGHT))
            height = cursor.getInt(cursor.getColumnIndex(MediaColumns.WIDTH))
        }

        // The content URI is rebuilt from the row id, so id 42 gives the pictures URI with 42
        // appended as its last segment.
        val sourceUri = ContentUris.withAppendedId(PICTURES_URI, id)
        return ImageGalleryResource(
            sourceUri = sourceUri,
            album = albumName,
            height = height,
            width = width,
            mimeType = mimeType,
            validationResult = null
        )
    }

    /**
     * Builds a video resource from a row, reading duration as text and filling in missing
     * dimensions from the file itself.
     */
    @SuppressLint("NewApi")
    private fun toVideoGalleyResource(cursor: Cursor): VideoGalleryResource {
        val id = cursor.getLong(cursor.getColumnIndex(MediaColumns._ID))
        // Duration text that does not parse as a Long, such as an empty value, falls back to 0 ms.
        val duration =
            cursor.getStringNonNull(cursor.getColumnIndex("duration")).toLongOrNull()
                ?: 0L
        val mimeType = cursor.getStringNonNull(cursor.getColumnIndex(MediaColumns.MIME_TYPE))
        var width = cursor.getInt(cursor.getColumnIndex(MediaColumns.WIDTH))
        var height = cursor.getInt(cursor.getColumnIndex(MediaColumns.HEIGHT))
        // A null album name becomes an empty string here, so such videos share the "" album.
        val albumName = cursor.getStringOrNull(cursor.getColumnIndex(MediaColumns.BUCKET_DISPLAY_NAME)).orEmpty()
        val sourceUri = ContentUris.withAppendedId(VIDEO_URI, id)

        // A zero width or height triggers a metadata read of the file; if getForUri returns null,
        // the zero values stay as they are.
        if (width == 0 || height == 0) {
            FileMetadataRetriever.getForUri(context, sourceUri)?.use { fileMetadataRetriever ->
                width = fileMetadataRetriever.width
                height = fileMetadataRetriever.height
            }
        }

        // Every video gets fixed defaults: normal speed, no picture-in-picture, audio assumed
        // present and no validation result yet.
        return VideoGalleryResource(
            durationMs = duration,
            speed = Speed.X1.value,
            sourceUri = sourceUri,
            height = height,
            width = width,
            mimeType = mimeType,
            album = albumName,
            validationResult = null,
            pipApplied = false,
            containsAudio = true
        )
    }

    /**
     * Groups all matching items by bucket name into albums, then puts a parent album titled
     * parentAlbumTitle at index 0. With a null cursor, the result holds only that parent, with a
     * count of 0.
     */
    override fun loadAlbums(
        parentAlbumTitle: String,
        mediaTypes: Collection<MediaType>
    ): List<Album> {
        val queryUri = MEDIA_DATA_URI
        val selection = buildSelection(mediaTypes)

        val cursor = context.contentResolver.query(
            queryUri,
            MEDIA_DATA_ALBUM_PROJECTION,
            selection,
            null,
            "date_added DESC"
        )

        // mutableMapOf keeps insertion order, and because rows arrive newest first, albums end up
        // ordered by their most recent item.
        val albumMap = mutableMapOf<String, MutableList<Uri>>()

        cursor?.let { actualCursor ->
            while (actualCursor.moveToNext()) {
                val id = actualCursor.getLong(actualCursor.getColumnIndex(MediaColumns._ID))
                val albumName =
                    actualCursor.getStringOrNull(actualCursor.getColumnIndex(MediaColumns.BUCKET_DISPLAY_NAME)).orEmpty()

                val resourceType = actualCursor.getInt(
                    actualCursor.getColumnIndex(
                        MediaStore.Files.FileColumns.MEDIA_TYPE
                    )
                )
                // Each item keeps the URI of its own table, so an album can mix image and video
                // URIs.
                val uri = if (resourceType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    ContentUris.withAppendedId(PICTURES_URI, id)
                } else {
                    ContentUris.withAppendedId(VIDEO_URI, id)
                }

                // The first row seen for a name creates its list, and later rows append to it.
                albumMap[albumName]?.let { uris ->
                    uris += uri
                } ?: albumMap.put(albumName, mutableListOf(uri))
            }
        }

        cursor?.close()

        val albumList = albumMap.map { albumEntry ->
            val albumName = albumEntry.key
            // The first URI in each list comes from the newest item in that album, and it serves
            // as the album's cover.
            val uri = albumEntry.value.first()
            val itemsCount = albumEntry.value.size

            Album(
                sourceUri = uri,
                title = albumName,
                itemsCount = itemsCount,
                isParent = false,
                validationResult = null
            )
        } as MutableList<Album>

        // If getLastResourceUri returns null, the parent album uses Uri.EMPTY as its source.
        val lastResourceUri = getLastResourceUri() ?: Uri.EMPTY

        // The parent count sums the per-album counts: albums of 3 and 2 items give a parent count
        // of 5.
        albumList.add(
            0,
            Album(
                sourceUri = lastResourceUri,
                title = parentAlbumTitle,
                itemsCount = albumList.sumOf { it.itemsCount },
                isParent = true,
                validationResult = null
            )
        )

        return albumList
    }

    /**
     * Entries whose sourceUri is null or empty are dropped, and the result is not cached.
     */
    override fun loadGalleryImages(): List<ImageGalleryResource> {
        return extractPicturesFromGallery()
            .filter { it.sourceUri.isNotNullOrEmpty() }
    }

    /**
     * Only the first call's mediaTypes take effect; later calls return the cached list whatever
     * types they pass, until onMediaContentChanged resets it.
     */
    override fun loadGalleryMediaData(mediaTypes: Collection<MediaType>): List<GalleryResource> {
        if (cachedMediaDataList == null) {
            cachedMediaDataList = extractMediaDataFromGallery(mediaTypes)
                .filter { it.sourceUri.isNotNullOrEmpty() }
        }
        return cachedMediaDataList!!
    }

    override fun loadGalleryVideos(): List<VideoGalleryResource> {
        return extractVideosFromGallery()
            .filter { it.sourceUri.isNotNullOrEmpty() }
    }

    /**
     * Clears both this loader's cache and the inherited cachedResouces, so the next loads query
     * MediaStore again.
     */
    override fun onMediaContentChanged() {
        cachedMediaDataList = null
        cachedResouces = null
    }

    companion object {
        /**
         * Column name requested in MEDIA_DATA_PROJECTION alongside the MediaStore constants.
         */
        private const val TITLE = "title"
        private const val ORIENTATION_270_DEGREES = 270
        private const val ORIENTATION_90_DEGREES = 90

        private val VIDEO_PROJECTION = arrayOf(
            MediaColumns._ID,
            MediaColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaColumns.MIME_TYPE,
            MediaColumns.HEIGHT,
            MediaColumns.WIDTH,
            MediaColumns.BUCKET_DISPLAY_NAME
        )

        private val MEDIA_DATA_PROJECTION = arrayOf(
            MediaColumns._ID,
            MediaColumns.BUCKET_DISPLAY_NAME,
            MediaColumns.DATE_ADDED,
            MediaColumns.ORIENTATION,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaColumns.MIME_TYPE,
            VideoColumns.DURATION,
            TITLE,
            MediaColumns.HEIGHT,
            MediaColumns.WIDTH
        )

        /**
         * Holds just the id, bucket name and media type, which are all loadAlbums reads to build
         * URIs and group them.
         */
        private val MEDIA_DATA_ALBUM_PROJECTION = arrayOf(
            MediaColumns._ID,
            MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.MEDIA_TYPE
        )

    }
}
