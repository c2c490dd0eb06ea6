/*
 * Reads the device's MediaStore to list gallery pictures, to turn a single content Uri into a
 * Picture, Video or Empty resource, and to find the newest media item that passes validation.
 * loadImages queries the images table newest first, maps each row through extractDataList and
 * toPicture, and keeps the list in cachedResouces until onMediaContentChanged clears it.
 * getLastResourceUri builds an SQL selection with buildSelection and walks the sorted rows in
 * parseMediaCursor, asking mediaValidationWrapper to approve each Uri. convertToImageResource
 * picks a projection from the Uri's MIME type and routes the row to toPicture or toVideo.
 */
package com.fenriro.sdk.core.data

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import androidx.core.database.getStringOrNull
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.isNotNullOrEmpty
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.gallery.Empty
import com.fenriro.sdk.core.media.gallery.Picture
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import com.fenriro.sdk.core.media.gallery.Video

private typealias InternalMediaData = SimpleGalleryResource

/**
 * minSourceVideoDuration is compared with the DURATION column, which MediaStore keeps in
 * milliseconds, so shorter videos never match the video selection.
 */
internal open class EditorMediaContentLoader(
    private val context: Context,
    private val minSourceVideoDuration: Long,
    internal val mediaValidationWrapper: MediaDataGalleryValidationWrapper,
) : MediaContentChangeListener, LastMediaResourceProvider, SimpleMediaDataProvider {

    /**
     * Null means not loaded yet or cleared; any non-null list, even an empty one, is returned by
     * loadImages without a new query.
     */
    var cachedResouces: List<SimpleGalleryResource>? = null

    fun Cursor.getStringNonNull(index: Int): String {
        // getString can return null for a NULL column, and orEmpty turns that into an empty
        // string.
        return getString(index).orEmpty()
    }

    private fun extractImages(): List<InternalMediaData> {
        // No selection is passed, so every row of the images table is read, newest DATE_ADDED
        // first.
        val cursor = context.contentResolver.query(
            PICTURES_URI,
            IMAGE_PROJECTION,
            null,
            null,
            SORT_ORDER_DATE_DESC
        )
        val data = cursor.extractDataList {
            it.toPicture()
        }
        SdkLogger.debug("EditorContent", "extractSimpleMediaDataFromGallery = ${data.size}")
        // Closing here is safe for the data because toList inside extractDataList has already read
        // every row.
        cursor?.close()
        return data
    }


    private fun getLastSortedMediaResources(mediaTypes: List<MediaType>): Cursor? {
        return context.contentResolver.query(
            MEDIA_DATA_URI,
            LAST_RESOURCE_PROJECTION,
            buildSelection(mediaTypes),
            null,
            SORT_ORDER_DATE_DESC
        )
    }

    /**
     * Joins the video clause and the image clause with OR, and returns an empty string when
     * neither type is present. For [Video, Image] and minSourceVideoDuration 3000 the result is
     * ((mime_type='video/mp4' OR mime_type='video/avc' OR mime_type='video/quicktime') AND
     * duration >= 3000) OR media_type = the MEDIA_TYPE_IMAGE number.
     */
    fun buildSelection(mediaTypes: Collection<MediaType>): String {
        return StringBuilder()
            .apply {
                var anyFilterEnbaled = false

                if (mediaTypes.contains(MediaType.Video)) {
                    append(buildVideoSelection())
                    anyFilterEnbaled = true
                }

                if (mediaTypes.contains(MediaType.Image)) {
                    // The OR is added only after a video clause, so an image-only selection does
                    // not begin with an operator.
                    if (anyFilterEnbaled) append(" OR ")
                    append("$MEDIA_TYPE = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}")
                }
            }.toString()
    }

    fun buildVideoSelection(): String {
        return StringBuilder().apply {
            val mimeTypeSelection = SUPPORTED_VIDEO_MIME_TYPE
                .map { "$MIME_TYPE='$it'" }

            append("(")
            // add MIME_TYPE predicate
            append("(")
            // Separators go only between entries, so three MIME types give two ORs.
            mimeTypeSelection.forEachIndexed { index, typeSelectionStr ->
                append(typeSelectionStr)
                if (index < mimeTypeSelection.size - 1) {
                    append(" OR ")
                }
            }
            append(") AND ")

            // add DURATION predicate
            append("$DURATION >= $minSourceVideoDuration")
            append(")")
        }.toString()
    }

    /**
     * Rows arrive newest first, so the first valid row is the most recent. If none validates, the
     * loop stops at the last row and null is returned. A null or empty cursor gives null.
     */
    private fun parseMediaCursor(cursor: Cursor?): Uri? {
        if (cursor?.moveToFirst() == true) {
            var uri: Uri
            var isValid: Boolean
            // Walk the resources until a valid one is found or the cursor ends
            do {
                val id = cursor.getLong(cursor.getColumnIndex(INDEX_MEDIA_ID))
                uri =
                    ContentUris.withAppendedId(MEDIA_DATA_URI, id)
                isValid = mediaValidationWrapper.validate(uri) == MediaValidationResultType.VALID_FILE
            } while (!isValid &&
                cursor.moveToNext()
            )
            cursor.close()
            // After a walk that found nothing, uri still holds the last row's Uri, so isValid
            // alone decides the result.
            return if (isValid) uri else null
        }

        cursor?.close()
        return null
    }

    @SuppressLint("InlinedApi")
    override fun convertToImageResource(uri: Uri): SimpleGalleryResource {
        // Any other scheme throws IllegalArgumentException before the resolver is queried.
        require(uri.scheme == ContentResolver.SCHEME_CONTENT) { "Wrong uri scheme passed to convert into SimpleGalleryResource" }
        // A null type from the resolver becomes an empty string before it is matched.
        val mediaDataMimeType = context.contentResolver.getType(uri).orEmpty()
        val mediaDataProjection: Array<out String> =
            when (SupportedMediaResourceType.findTypeByMimeType(mediaDataMimeType)) {
                SupportedMediaResourceType.PICTURE -> SIMPLE_IMAGE_DATA_PROJECTION
                SupportedMediaResourceType.VIDEO -> SIMPLE_MEDIA_DATA_PROJECTION
                else -> {
                    // Types other than PICTURE and VIDEO get no named columns.
                    emptyArray()
                }
            }
        return context.contentResolver.query(
            uri,
            mediaDataProjection,
            null,
            null,
            null
        )?.use {
            // The row is read only when moveToFirst succeeds and the MIME type column exists.
            if (it.moveToFirst() && it.getColumnIndex(MIME_TYPE) >= 0) {
                toSimpleGalleryResource(it)
            } else {
                Empty()
            }
        } ?: Empty()
    }

    fun <T : Any> Cursor?.extractDataList(mapFunction: (Cursor) -> T?): List<T> {
        return this?.let {
            // Each step advances the cursor and yields the same Cursor object, so mapFunction has
            // to read the row before the next step. The sequence ends when moveToNext returns
            // false, and it starts from the cursor's current position, so a fresh cursor begins at
            // its first row.
            generateSequence {
                if (it.moveToNext()) {
                    return@generateSequence it
                }
                return@generateSequence null
            }
                .mapNotNull(mapFunction)
                .toList()
        } ?: emptyList()
    }

    private fun Cursor.toPicture(): Picture {
        val imageId = getLong(getColumnIndex(INDEX_MEDIA_ID))
        val uri = ContentUris.withAppendedId(PICTURES_URI, imageId)
        val albumName = getStringOrNull(getColumnIndex(ALBUM_NAME)).orEmpty()
        val displayName =
            getStringOrNull(getColumnIndex(DISPLAY_NAME)) ?: uri.lastPathSegment
        // Id 42 named a.jpg gives the label 42-a.jpg, and a missing name gives 42-42.
        return Picture(uri, "${imageId}-${displayName}", albumName, null)
    }

    private fun toSimpleGalleryResource(cursor: Cursor): SimpleGalleryResource {
        val mimeType: String? = cursor.getString(cursor.getColumnIndex(MIME_TYPE))
        if (mimeType != null) {
            return when (SupportedMediaResourceType.findTypeByMimeType(mimeType)) {
                SupportedMediaResourceType.PICTURE -> {
                    cursor.toPicture()
                }

                SupportedMediaResourceType.VIDEO -> {
                    toVideo(cursor)
                }

                else -> Empty()
            }
        }
        return Empty()
    }

    private fun toVideo(cursor: Cursor): Video {
        val id = cursor.getLong(cursor.getColumnIndex(INDEX_MEDIA_ID))
        // The id is appended to VIDEO_URI whichever table the cursor was queried from.
        val uri = ContentUris.withAppendedId(VIDEO_URI, id)
        val albumName = cursor.getStringOrNull(cursor.getColumnIndex(ALBUM_NAME)).orEmpty()

        val displayName =
            cursor.getStringOrNull(cursor.getColumnIndex(DISPLAY_NAME)) ?: uri.lastPathSegment

        val durationIndex = cursor.getColumnIndex(DURATION)
        // A NULL duration, or one toLongOrNull cannot parse such as 12.5, ends as 0.
        val duration = if (cursor.isNull(durationIndex)) null else cursor.getString(durationIndex)

        val durationMs = (duration?.toLongOrNull()) ?: 0L
        return Video(uri, "${id}-${displayName}", albumName, durationMs, null)
    }

    override fun loadImages(mediaTypes: List<MediaType>): List<SimpleGalleryResource> {
        // The cached list is returned without querying, and mediaTypes is not read on either path.
        if (cachedResouces != null) {
            return requireNotNull(cachedResouces)
        }

        val resources = extractImages().filter {
            // Entries whose sourceUri fails isNotNullOrEmpty are removed before caching.
            it.sourceUri.isNotNullOrEmpty()
        }
        cachedResouces = resources
        return resources
    }

    override fun onMediaContentChanged() {
        cachedResouces = null
    }

    /**
     * Videos are searched first, and images only when no video validates, so a valid video is
     * returned even if a newer image exists.
     */
    override fun getLastResourceUri(): Uri? {
        return parseMediaCursor(
            getLastSortedMediaResources(
                listOf(MediaType.Video)
            )
        ) ?: parseMediaCursor(
            getLastSortedMediaResources(
                listOf(MediaType.Image)
            )
        )
    }


    /** Constants for media content extractor  */
    companion object {

        /**
         * This Files table holds every media type, and buildSelection narrows it by MEDIA_TYPE and
         * MIME_TYPE.
         */
        val MEDIA_DATA_URI: Uri = MediaStore.Files.getContentUri("external")
        val VIDEO_URI: Uri =
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val PICTURES_URI: Uri =
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        const val MEDIA_TYPE: String = MediaStore.Files.FileColumns.MEDIA_TYPE
        const val MIME_TYPE = MediaStore.MediaColumns.MIME_TYPE
        const val INDEX_MEDIA_ID = MediaStore.MediaColumns._ID
        const val ALBUM_NAME = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
        const val DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME
        const val DURATION = MediaStore.Video.Media.DURATION
        const val HEIGHT = MediaStore.MediaColumns.HEIGHT
        const val WIDTH = MediaStore.MediaColumns.WIDTH
        const val DATE_ADDED = MediaStore.MediaColumns.DATE_ADDED
        const val ORIENTATION = MediaStore.MediaColumns.ORIENTATION

        /**
         * List of Video MIME Types that supports by SDK
         */
        private val SUPPORTED_VIDEO_MIME_TYPE = setOf("video/mp4", "video/avc", "video/quicktime")

        /**
         * Only the id is read from these rows, and DATE_ADDED is the sort column.
         */
        val LAST_RESOURCE_PROJECTION =
            arrayOf(INDEX_MEDIA_ID, DATE_ADDED)

        /**
         * Adds DURATION, which toVideo reads.
         */
        val SIMPLE_MEDIA_DATA_PROJECTION = arrayOf(
            INDEX_MEDIA_ID,
            DISPLAY_NAME,
            MIME_TYPE,
            ALBUM_NAME,
            DURATION
        )

        val SIMPLE_IMAGE_DATA_PROJECTION = arrayOf(
            INDEX_MEDIA_ID,
            DISPLAY_NAME,
            MIME_TYPE,
            ALBUM_NAME
        )

        val IMAGE_PROJECTION = arrayOf(
            INDEX_MEDIA_ID,
            DISPLAY_NAME, // read by toPicture
            MIME_TYPE,
            ALBUM_NAME,
            HEIGHT,
            WIDTH,
            DATE_ADDED,
            ORIENTATION
        )

        const val SORT_ORDER_DATE_DESC = "$DATE_ADDED DESC"
    }
}
