package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import androidx.annotation.IntRange
import com.fenriro.sdk.core.data.LastSessionProvider
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.transitions.TransitionData
import java.io.File
import java.io.FileNotFoundException
import java.nio.ByteBuffer
import kotlin.io.FileSystemException

interface EditorSessionHelper : LastSessionProvider, SessionParamsProvider {

    /**
     * Saves the editor session parameters.
     * @param videoRanges A list of video ranges to be included in the session.
     */
    fun saveEditorSession(videoRanges: List<VideoRecordRange>)

    /**
     * Saves the trimmer session parameters.
     * @param videoRanges A list of video ranges to persist.
     * @param transitions A list of transition parameters to be included in the session.
     */
    fun saveTrimmerSession(videoRanges: List<VideoRecordRange>, transitions: List<TransitionData>)

    /** Clears all editor session data */
    fun clearEditorSession()

    /** Checks if there's enough space at disk. */
    fun hasEnoughSpace(@IntRange(from = 0) totalDurationMs: Long, speed: Float = 1f): Boolean

    /** Returns directory for movies. */
    fun getMoviesStorage(): File

    /** Returns directory for slideshows. */
    fun getSlideshowStorage(): File

    /** Returns directory for camera videos. */
    fun getCameraStorage(): File

    /**
     * Returns the text bitmap stored at [uri].
     */
    fun getTextBitmap(uri: Uri): Bitmap

    /**
     * Saves a text bitmap to the storage for future use.
     * @param uuid A unique identifier for the text bitmap file.
     * @return a `Uri` of the saved bitmap or `null` if the bitmap is not saved
     */
    fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri?

    /**
     * Returns the blur mask bitmap stored at [uri] (see [saveBlurMaskBitmap]).
     */
    fun getBlurMaskBitmap(uri: Uri): Bitmap

    /**
     * Saves a bitmap used as blur-mask into a file and returns the URI of the saved file
     * @param uuid A unique identifier for the blur mask bitmap file.
     * @param bitmap The blur mask bitmap to be saved.
     * @return a `Uri` (Uniform Resource Identifier) or `null`
     */
    fun saveBlurMaskBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri?

    /** Returns configured entry point. */
    fun getEntryPoint(): EntryPoint

    /** Saves entry point. */
    fun setEntryPoint(entryPoint: EntryPoint)

    /**
     * Returns the persisted [com.fenriro.sdk.ve.data.aspect.AspectSettings] or `null`.
     */
    fun getAspectSettings(): AspectSettings?

    /** Persists aspect settings. */
    fun setAspectSettings(aspect: AspectSettings?)

    /** Builds a music effect for the editor. */
    fun buildEditorMusicEffect(
        trackData: TrackData,
        startOffsetMs: Long,
        startOffsetMsOnSource: Long,
        durationMs: Long,
        trackOffset: Long
    ): MusicEffect

    /** Saves the video of the given range. */
    @Throws(FileNotFoundException::class, FileSystemException::class)
    fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange

    /** Copies external file into the directory specified. */
    fun saveExternalFile(uri: Uri, targetDir: File, contentResolver: ContentResolver): Uri

    /** Saves video cover frame as a picture. */
    fun saveCoverPicture(bitmap: Bitmap): Uri?

    /** Saves GIF and returns a [Uri] of the GIF written or `null`. */
    fun saveGif(id: String, buffer: ByteBuffer): Uri?

    /** Removes all saved movies. */
    fun clearMovies(): Boolean

    /** Removes all saved slideshows. */
    fun clearSlideshow(): Boolean

    /** Removes all saved camera videos. */
    fun clearCameraRecords(): Boolean

    /** Removes all data saved for editor. */
    fun clearAll(): Boolean

    /**
     * Selects files through the verify predicate instead of clearing one fixed directory the way
     * clearMovies and clearSlideshow do.
     */
    fun clearFiles(verify: (File) -> Boolean)

    /**
     * The location is kept as a plain String, with no Uri or File type attached.
     */
    fun saveCaptionsLocation(captionsLocation: String)

    /**
     * Nullable, so callers must handle the case where no location is available.
     */
    fun getCaptionsLocation(): String?

    fun saveCaptionsLanguage(captionsLanguage: CaptionsLanguage)

    /**
     * The return type is non-null, unlike getCaptionsLocation, so implementations must return a
     * language even when none has been saved.
     */
    fun deserializeCaptionsLanguage(): CaptionsLanguage

    /**
     * Generates a file name from the hash code of the given object.
     *
     * @param hashCodeProducer Object which [Any.hashCode] result will be used as file name.
     */
    fun generateHashcodeFileName(hashCodeProducer: Any): String

    /**
     * Generates filename based on current timestamp.
     */
    fun generateTimestampFileName(): String
}
