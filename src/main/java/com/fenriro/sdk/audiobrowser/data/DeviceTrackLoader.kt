/*
 * Lists audio tracks from two sources and serves them from one cached list: audio files found by
 * walking the draft manager's audio directory, and music rows from the MediaStore. The first
 * `loadTracks` call, and any call after the cache is marked stale, rebuilds the cache under a
 * mutex; later calls only filter the cached list by title. `requestUpdates` registers a content
 * observer and a file observer that mark the cache stale when the callback accepts a change.
 * `cancelUpdateListener` removes both observers, so it pairs with an earlier `requestUpdates`.
 */
package com.fenriro.sdk.audiobrowser.data

import android.annotation.SuppressLint
import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.FileObserver
import android.provider.MediaStore
import androidx.core.net.toUri
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.FileObserverFactory
import com.fenriro.sdk.core.data.SortOrder
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.search
import com.fenriro.sdk.core.media.DurationExtractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Track loader that will load list of audios that locates onto device.
 * */
class DeviceTrackLoader internal constructor(
    private val context: Context,
    private val draftManager: DraftManager,
    private val audioDurationExtractor: DurationExtractor,
) : TrackLoader {

    /**
     * Stays false because `loadCategories` always throws, so callers must check this before asking
     * for categories.
     */
    override val hasCategories = false

    private var contentObserver: ContentObserver? = null
    private var audioDirFileObserver: FileObserver? = null

    @SuppressLint("InlinedApi")
    private val projections = arrayOf(
        INDEX_TRACK_DISPLAY_NAME,
        INDEX_TRACK_DATA,
        INDEX_TRACK_DURATION,
        INDEX_TRACK_DATE,
        INDEX_TRACK_ARTIST,
    )
    /**
     * The two source lists are only the inputs of the last rebuild; `recentTrackList` holds their
     * merged result, which `loadTracks` reads.
     */
    private var mediaProviderTrackList = emptyList<DurationTrackData>()
    private var audioDirTrackList = emptyList<DurationTrackData>()

    private var recentTrackList = emptyList<DurationTrackData>()
    /**
     * Appends the SortOrder's string form to the date-added column; NONE yields null, so the
     * provider uses its default row order.
     */
    private fun getSortedOrderFromFilter(sortOrder: SortOrder): String? {
        return if (sortOrder != SortOrder.NONE) {
            "$INDEX_TRACK_DATE $sortOrder"
        } else {
            null
        }
    }

    /**
     * Volatile because the observers write it from their own threads while `loadTracks` reads it
     * inside the mutex.
     */
    @Volatile
    private var shouldReloadTrackList = true

    // A call made while another one reloads waits for it, instead of reading the old list.
    private val loadMutex = Mutex()

    override suspend fun loadCategories(
        category: TrackCategory?,
        sortOder: SortOrder,
        filter: String,
    ): Result<List<TrackCategory>> = throw UnsupportedOperationException(
        "${DeviceTrackLoader::class.java.name} has no categories"
    )

    override suspend fun loadTracks(
        category: TrackCategory?,
        type: TrackType,
        sortOder: SortOrder,
        filter: String,
        offset: Int,
        limit: Int,
    ): Result<List<DurationTrackData>> = loadMutex.withLock {
        try {
            // If loading throws, the flag is set back to true, so the next call retries the whole load.
            if (shouldReloadTrackList) {
                // Cleared before loading starts, so a change reported during the load sets it back
                // to true and the next call rebuilds again.
                shouldReloadTrackList = false
                audioDirTrackList = loadTracksFromAudioDir()
                mediaProviderTrackList = loadTracksFromDevice(sortOder)
                // remove duplicate tracks by uri
                recentTrackList = (audioDirTrackList + mediaProviderTrackList)
                    .distinctBy { it.uri }
            }

            // The filter runs on every call against the cached list; the sort order only affects
            // the MediaStore query made during a rebuild, and cached calls reuse that order.
            val result = recentTrackList.filter { it.title.search(filter) }
            Result.Data(result)
        } catch (exp: Throwable) {
            shouldReloadTrackList = true
            SdkLogger.warning(TAG, "Cannot load tracks", exp)
            // Any error is logged, and the caller gets only the generic Unknown failure.
            Result.Failure(
                TrackLoadingException.Unknown()
            )
        }
    }


    @SuppressLint("InlinedApi")
    override fun requestUpdates(onNewDataAvailable: () -> Boolean) {
        // With a null Handler, `onChange` runs on a thread chosen by the system, not on the main
        // thread.
        val contentObserver = object : ContentObserver(null) {
            override fun deliverSelfNotifications(): Boolean {
                return true
            }

            override fun onChange(selfChange: Boolean) {
                // The cache is marked stale only when the callback returns true; otherwise the
                // change is ignored.
                if (onNewDataAvailable()) {
                    shouldReloadTrackList = true
                }
            }
        }
        // Passing true for descendants means changes to single track URIs under the collection
        // also trigger `onChange`.
        context.contentResolver.registerContentObserver(
            INDEX_CONTENT_URI,
            true,
            contentObserver
        )

        // CLOSE_WRITE fires only after a writer closes the file, so a partly written file does not
        // trigger a reload; DELETE covers removals.
        val audioDirFileObserver = FileObserverFactory.createInstance(
            draftManager.getStorageProvider().audioDir,
            FileObserver.CLOSE_WRITE or FileObserver.DELETE
        ) { _, _ ->
            if (onNewDataAvailable()) {
                shouldReloadTrackList = true
            }
        }
        audioDirFileObserver.startWatching()

        // Kept in fields so that `cancelUpdateListener` can unregister the same instances.
        this.contentObserver = contentObserver
        this.audioDirFileObserver = audioDirFileObserver
    }

    override fun cancelUpdateListener() {
        contentObserver?.let { context.contentResolver.unregisterContentObserver(it) }
        contentObserver = null

        audioDirFileObserver?.stopWatching()
        audioDirFileObserver = null
    }

    /**
     * `walk` goes through subfolders too; a file is kept only when its name maps to the AUDIO
     * type, and a file whose duration can't be read is skipped without failing the whole load.
     */
    private suspend fun loadTracksFromAudioDir() = withContext(Dispatchers.IO) {
        draftManager.getStorageProvider().audioDir.walk()
            .filter { file -> SupportedMediaResourceType.findType(file.name) == SupportedMediaResourceType.AUDIO }
            .mapNotNull { file ->
                try {
                    DurationTrackData.createLocal(
                        file.nameWithoutExtension,
                        file.toUri(),
                        audioDurationExtractor.extractDurationMilliSec(file.path),
                    )
                } catch (ex: IllegalArgumentException) {
                    SdkLogger.warning(TAG, "loadTracksFromAudioDir : cannot extract duration", ex)
                    null
                } catch (ex: IOException) {
                    SdkLogger.warning(TAG, "loadTracksFromAudioDir : cannot extract duration", ex)
                    null
                }
            }
            .toList()
    }

    // load all music tracks known to the media store
    private suspend fun loadTracksFromDevice(sortOder: SortOrder) = withContext(Dispatchers.IO) {
        // A null cursor from the provider gives an empty list instead of an error.
        val cursor = context.contentResolver.query(
            INDEX_CONTENT_URI,
            projections,
            CONTENT_SELECTION,
            null,
            getSortedOrderFromFilter(sortOder)
        ) ?: return@withContext emptyList()


        cursor.use {
            // The sequence yields the same cursor object for every row, so each row is mapped
            // before the next `moveToNext`, and `toList` reads all rows before `use` closes the
            // cursor.
            generateSequence {
                if (cursor.moveToNext()) {
                    cursor
                } else {
                    null
                }
            }.mapNotNull { cursor ->
                cursor.toDurationTrackData()
            }.toList()
        }
    }

    // method to get duration track data
    private fun Cursor.toDurationTrackData(): DurationTrackData {
        val uri = Uri.parse("file://" + getString(getColumnIndex(INDEX_TRACK_DATA)))
        val title = getString(getColumnIndex(INDEX_TRACK_DISPLAY_NAME))
        val artistIdx = getColumnIndex(INDEX_TRACK_ARTIST)
        // Only the artist is checked for a null value, so a row without an artist still becomes a
        // track.
        val artist = if (isNull(artistIdx)) null else getString(artistIdx)
        val duration = getLong(getColumnIndex(INDEX_TRACK_DURATION))

        return DurationTrackData.createLocal(
            title,
            uri,
            duration,
            artist,
        )
    }

    companion object {
        private const val TAG = "DeviceTrackLoader"

        // Content provider data columns
        private const val INDEX_TRACK_DISPLAY_NAME = MediaStore.Audio.Media.DISPLAY_NAME
        private const val INDEX_TRACK_DATA = MediaStore.Audio.Media.DATA
        private const val INDEX_TRACK_DURATION = MediaStore.Audio.Media.DURATION
        private const val INDEX_TRACK_ARTIST = MediaStore.Audio.Media.ARTIST
        private const val INDEX_TRACK_DATE = MediaStore.Audio.Media.DATE_ADDED

        private val INDEX_CONTENT_URI: Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        /**
         * IS_MUSIC is non-zero only for rows the MediaStore marks as music, so rows with a zero
         * flag are left out.
         */
        private const val CONTENT_SELECTION = "${MediaStore.Audio.Media.IS_MUSIC} != 0"
    }
}
