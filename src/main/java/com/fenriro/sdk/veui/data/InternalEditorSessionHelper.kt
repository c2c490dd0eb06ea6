/*
 * Keeps an editor's session state in a JSON file named session.txt inside the movies storage
 * folder, and manages the media files around it. SessionJsonSerializer reads and writes sections
 * of that file: trimmer and editor video ranges, captions, aspect, entry point, camera recordings
 * and the music track. Bitmaps and GIFs are written through ObjectToFileManager, and videos and
 * external files are copied into storage folders. The clear methods first read the sections they
 * must keep, then delete the params file, then write those sections back. That order matters,
 * because after the delete the saved values can no longer be read.
 */
package com.fenriro.sdk.veui.data

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelUuid
import android.os.StatFs
import android.webkit.MimeTypeMap

import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionInitializationException
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.StorageProviderFactory
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getMimeTypeByMetadataRetriever
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.core.media.RecordingParams
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.ext.deleteDir
import com.fenriro.sdk.core.ui.ext.editorDebugMessage
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType

import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit
import kotlin.math.floor
import kotlin.math.min

import androidx.core.net.toFile

internal class InternalEditorSessionHelper(
    private val storageProviderFactory: StorageProviderFactory,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val objectToFileManager: ObjectToFileManager,
    private val imageLoader: ImageLoader,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val audioTrackHolder: Lazy<AudioTrackHolder>,
    private val uriHelper: UriHelper,
    private val context: Context,
    private val musicDataExtractor: MusicDataExtractor,
    private val musicPlaybackParams: MusicPlaybackParams,
    private val repeatedAudioMaker: RepeatedAudioMaker,
    private val draftManager: DraftManager,
    private val aspectRatioProvider: AspectRatioProvider,
) : EditorSessionHelper {

    /**
     * Makes sure the movies folder exists as a directory and that session.txt exists inside it,
     * creating both when missing, then returns the file.
     */
    override fun getSessionParamsFile(): File {
            // isDirectory is false both when nothing exists at the path and when a regular file is
            // there, so the inner check tells the two cases apart.
            if (!getMoviesStorage().isDirectory) {
                // When a regular file occupies the movies folder path, the folder is not created
                // and initialization fails with SessionInitializationException.
                if (getMoviesStorage().exists()) {
                    throw SessionInitializationException("Cannot initialize session. Folder is not created.")
                } else {
                    getMoviesStorage().mkdirs()
                }
            }

            val sessionParamFile = File(getMoviesStorage(), "session.txt")

            // The file is created empty on first use, so later serializer calls always find a file
            // at this path.
            if (!sessionParamFile.exists()) {
                sessionParamFile.createNewFile()
            }

            return sessionParamFile
        }

    override fun getTextBitmap(uri: Uri): Bitmap {
        return imageLoader.getImageBitmap(uri, true)
    }

    /**
     * The file name is the UUID string, encoded as WEBP at quality 100. The last argument receives
     * the negation of overwrite, so overwrite = true passes false.
     */
    override fun saveTextBitmap(uuid: ParcelUuid, bitmap: Bitmap, overwrite: Boolean): Uri? {
        SdkLogger.debug("Session", "Editor: Save text bitmap = $uuid, overwrite = $overwrite")
        return objectToFileManager.writeBitmapToFile(
            uuid.toString(),
            bitmap,
            Bitmap.CompressFormat.WEBP,
            100,
            !overwrite
        )
    }

    override fun getBlurMaskBitmap(uri: Uri): Bitmap {
        val maskBitmap = imageLoader.getImageBitmap(uri, true)
        // The copy keeps only the alpha channel, so the mask is carried by alpha alone. It is
        // mutable, and the decoded bitmap is left as it was.
        return maskBitmap.copy(Bitmap.Config.ALPHA_8, true)
    }

    override fun saveBlurMaskBitmap(
        uuid: ParcelUuid,
        bitmap: Bitmap,
        overwrite: Boolean
    ): Uri? {
        SdkLogger.debug("Session", "Editor: Save blur bitmap = $uuid, overwrite = $overwrite")
        // A mask that comes in as ALPHA_8 from getBlurMaskBitmap is widened to ARGB_8888 before
        // PNG encoding. The copy is immutable, and the caller's bitmap is not changed.
        val argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return objectToFileManager.writeBitmapToFile(
            uuid.toString(),
            argbBitmap,
            Bitmap.CompressFormat.PNG,
            100,
            !overwrite
        )
    }

    /**
     * Estimates how many seconds of video fit in the free space of the movies folder, then
     * compares that with the requested length.
     */
    override fun hasEnoughSpace(totalDurationMs: Long, speed: Float): Boolean {
        val spaceLeft =
            StatFs(getMoviesStorage().path).availableBytes * 8f // bits

        // The bitrate follows the optimal editor video size, fitted to the current aspect ratio,
        // and the speed. The speed affects only this bitrate, not totalDurationMs.
        val bitRatePerSecond = run {
            val size = mediaSizeResolver.resolveSize(
                mediaResolutionProvider.provideOptimalEditorVideoSize(),
                aspectRatioProvider.provide()
            )

            RecordingParams
                .getCommonBitRate(size.width, size.height, speed)
        }

        // Only half the free space is counted. For example, 1,000,000,000 free bytes is
        // 8,000,000,000 bits; at 8,000,000 bits per second that is 1,000 s, which the multiplier
        // cuts to 500 s, or 500,000 ms. A 400,000 ms request then passes.
        val availableDuration =
            floor((spaceLeft / bitRatePerSecond) * AVAILABLE_DURATION_MULTIPLIER).toLong()

        return totalDurationMs <= TimeUnit.MILLISECONDS.convert(
            availableDuration,
            TimeUnit.SECONDS
        )
    }

    override fun saveCaptionsLanguage(captionsLanguage: CaptionsLanguage) {
        SessionJsonSerializer.serialize(
            sessionParamsFile,
            captionsLanguage
        )
    }

    override fun saveCaptionsLocation(captionsLocation: String) {
        SdkLogger.debug("Session", "Editor: Save captions location = $captionsLocation")
        SessionJsonSerializer.serializeCaptionsLocation(sessionParamsFile, captionsLocation)
    }

    /**
     * Each range is stored with its source, play bounds, duration, rotation, type, PiP flag, extra
     * audio URI and audio flag, but not its speed. Transitions are stored only as the simple class
     * name of their effect provider class.
     */
    override fun saveTrimmerSession(
        videoRanges: List<VideoRecordRange>,
        transitions: List<TransitionData>
    ) {
        SdkLogger.debug("Session", "Editor: Save trimmer session")

        val serializableVideoParams = SerializableVideoParams(
            videoRanges.map {
                SerializableVideoParams.SerializableVideoSourceParams(
                    it.sourceUri, it.playFromMs, it.playToMs,
                    it.durationMs, it.rotation, it.type, it.pipApplied, it.additionalAudioSourceUri, it.containsAudio
                )
            },
            transitions.map { it.effectProvider.clazz.simpleName }
        )

        SessionJsonSerializer.serializeTrimmerSession(sessionParamsFile, serializableVideoParams)
    }

    /**
     * Same mapping as the trimmer session, but with an empty transitions list. Speed is not stored
     * here either.
     */
    override fun saveEditorSession(videoRanges: List<VideoRecordRange>) {
        SdkLogger.debug("Session", "Editor: Save editor session. Count = ${videoRanges.size}")

        val serializableVideoParams = SerializableVideoParams(
            videoRanges.map {
                SerializableVideoParams.SerializableVideoSourceParams(
                    it.sourceUri, it.playFromMs, it.playToMs,
                    it.durationMs, it.rotation, it.type, it.pipApplied, it.additionalAudioSourceUri, it.containsAudio
                )
            },
            listOf()
        )

        SessionJsonSerializer.serializeEditorSession(sessionParamsFile, serializableVideoParams)
    }

    /**
     * The fixed file name and the false last argument mean every cover is written under the same
     * name.
     */
    override fun saveCoverPicture(bitmap: Bitmap): Uri? {
        SdkLogger.debug("Session", "Editor: Save cover")
        return objectToFileManager.writeBitmapToFile(
            COVER_BITMAP_FILE,
            bitmap,
            Bitmap.CompressFormat.PNG,
            100,
            false
        )
    }

    /**
     * Returns the same range with sourceUri replaced by the copy in the movies folder; every other
     * field stays as it was.
     */
    override fun saveVideo(videoRange: VideoRecordRange): VideoRecordRange {
        SdkLogger.debug("Session", "Editor: Save video = ${videoRange.sourceUri}")
        val savedAsset = copyVideoRangeToMovies(videoRange)
        logFileStructure()
        return videoRange.copy(sourceUri = savedAsset)
    }

    /**
     * Copies any readable URI into targetDir under a timestamp name. If the resolver gives no
     * input stream, nothing is written, yet the file URI is still returned.
     */
    override fun saveExternalFile(
        uri: Uri,
        targetDir: File,
        contentResolver: ContentResolver
    ): Uri {
        SdkLogger.debug("Session", "Editor: Save external file = $uri")
        val srcExt = getExtension(uri, contentResolver) ?: ""
        // A null or empty extension gives a name with no suffix; for example, "mp4" becomes
        // ".mp4".
        val ext = if (srcExt.isNullOrEmpty()) "" else ".$srcExt"
        val saveTo = File(targetDir, mediaFileNameHelper.generateTimestampName() + ext)
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(saveTo).use { output -> input.copyTo(output) }
        }
        return Uri.fromFile(saveTo)
    }

    override fun saveGif(id: String, buffer: ByteBuffer): Uri? {
        SdkLogger.debug("Session", "Editor: Save gif = $id")
        return objectToFileManager.writeGif(id, buffer)
    }

    /**
     * Builds a music effect for a track and can replace its source with a looped WAV when the
     * needed span is longer than the track. Example: a 30,000 ms track, durationMs 50,000 and
     * trackOffset 70,000 give 70,000 % 30,000 = 10,000, then 60,000 ms available, then a repeat
     * count of 2.0. A zero extracted duration makes the Long remainder throw ArithmeticException.
     */
    override fun buildEditorMusicEffect(
        trackData: TrackData,
        startOffsetMs: Long,
        startOffsetMsOnSource: Long,
        durationMs: Long,
        trackOffset: Long
    ): MusicEffect {
        val trackAbsoluteDurationMs = musicDataExtractor.extractDurationMs(trackData.localUri)
        val availableDuration = durationMs + (trackOffset % trackAbsoluteDurationMs)
        val requestedDurationRepeatCount =
            availableDuration.toDouble() / trackAbsoluteDurationMs.toDouble()

        // Looping is used only when playback looping is on and the ratio is strictly above 1. A
        // ratio of exactly 1.0 keeps the original file.
        val source = if (musicPlaybackParams.shouldLoopPlayback && requestedDurationRepeatCount > 1) {
            val trackExtension = trackData.localUri.getMimeTypeByMetadataRetriever(context)
            // With no MIME type from the metadata retriever, no repeated file is made and the
            // original URI is kept.
            if (trackExtension.isNullOrEmpty()) {
                trackData.localUri
            } else {
                // The repeated audio goes into the draft storage provider's session folder, under
                // a timestamp name with the wav extension.
                val draftFile = File(
                    draftManager.getStorageProvider().sessionDir,
                    mediaFileNameHelper.generateTimestampName() + "." + REPEATED_AUDIO_EXTENSION
                )
                // The repeat count may be fractional, for example 1.5. The localUri must be a file
                // URI for toFile to succeed.
                val result = repeatedAudioMaker.make(
                    srcFile = trackData.localUri.toFile(),
                    dstFile = draftFile,
                    repeatCount = requestedDurationRepeatCount
                )
                // If the maker returns no file, the effect falls back to the original track URI.
                result?.let { Uri.fromFile(it) } ?: trackData.localUri
            }
        } else {
            trackData.localUri
        }

        // When the source changed, the new file is measured again. In the example above, a 60,000
        // ms looped file with durationMs 50,000 gives an effect duration of 50,000, while the
        // unlooped 30,000 ms track would give 30,000.
        val (availableTrackDurationMs, trackDurationMs) = if (source == trackData.localUri) {
            durationMs to trackAbsoluteDurationMs
        } else {
            val newTrackDurationMs = musicDataExtractor.extractDurationMs(source)
            durationMs to newTrackDurationMs
        }

        // The effect starts with fixed defaults: full volume, timeline index 0, no equalizer, an
        // empty fade and the CAMERA_TRACK type. initialUri keeps the original track even when
        // sourceUri and playUri point to the repeated file.
        return EditorMusicEffect(
            uuid = ParcelUuid(trackData.id),
            sourceUri = source,
            effectDurationMs = min(availableTrackDurationMs, trackDurationMs),
            startOnSourceMs = startOffsetMsOnSource,
            startOnTimelineMs = startOffsetMs,
            volume = 1.0f,
            timelineIndex = 0,
            playUri = source,
            normalSpeedEffectDurationMs = min(availableTrackDurationMs, trackDurationMs),
            equalizerEffect = null,
            fadeEffect = FadeEffect.EMPTY,
            sourceTitle = trackData.title,
            sourceDurationMs = trackDurationMs,
            waveData = null,
            type = MusicEffectType.CAMERA_TRACK,
            sourceArtist = trackData.artist,
            initialUri = trackData.localUri
        )
    }

    override fun getAspectSettings(): AspectSettings? {
        return SessionJsonSerializer.deserializeAspect(sessionParamsFile)
    }

    override fun setAspectSettings(aspect: AspectSettings?) {
        SessionJsonSerializer.serialize(sessionParamsFile, aspect)
    }

    /**
     * The entry point is stored as its toString text, and getEntryPoint parses it back with
     * EntryPoint.fromString.
     */
    override fun setEntryPoint(entryPoint: EntryPoint) {
        SdkLogger.debug("Session", "Editor: Set entry point = $entryPoint")
        SessionJsonSerializer.serializeEntryPoint(sessionParamsFile, entryPoint.toString())
    }

    override fun getEntryPoint(): EntryPoint {
        val entryPoint =
            EntryPoint.fromString(SessionJsonSerializer.deserializeEntryPoint(sessionParamsFile))
        SdkLogger.debug("Session", "Editor: Get entry point = $entryPoint")
        return entryPoint
    }

    /**
     * Resets the editor part of the session. It keeps the music track, aspect, entry point,
     * trimmer session and camera recordings, and drops everything else in the file, such as the
     * editor ranges and the captions settings.
     */
    override fun clearEditorSession() {
        SdkLogger.debug("Session", "Editor: Clear editor session")

        // These reads must happen before clearSessionParams deletes the file; after the delete,
        // the values are gone.
        val musicTrack = getMusicTrack()
        val aspectSettings = getAspectSettings()
        val entryPoint = getEntryPoint()

        val paramsFile = sessionParamsFile
        val trimmerSession = SessionJsonSerializer.deserializeTrimmerSession(paramsFile)
        val cameraRecordings = SessionJsonSerializer.deserializeCameraRecordings(paramsFile)
        clearSessionParams()
        if (trimmerSession != null) {
            SessionJsonSerializer.serializeTrimmerSession(paramsFile, trimmerSession)
        }
        if (cameraRecordings.isNotEmpty()) {
            SessionJsonSerializer.serializeCameraRecordings(paramsFile, cameraRecordings)
        }
        if (musicTrack != null) {
            setMusicTrack(musicTrack)
        }
        // Aspect and entry point are always written back, even when the aspect read was null. The
        // trimmer session, recordings and music track are written back only when present.
        setAspectSettings(aspectSettings)
        setEntryPoint(entryPoint)
    }

    /**
     * Removes only the trimmer section and the stored volumes; the other sections stay in the
     * file.
     */
    override fun clearTrimmerSession() {
        SdkLogger.debug("Session", "Editor: Clear trimmer session")
        SessionJsonSerializer.clearTrimmerSession(sessionParamsFile)
        SessionJsonSerializer.clearVolumes(sessionParamsFile)
    }

    override fun getLastEditorSession(
        supportsV2: Boolean,
    ): Session? {
        val serializableVideoParams =
            SessionJsonSerializer.deserializeEditorSession(sessionParamsFile)
                ?: return null
        // Speed is not persisted, so every restored range plays at Speed.X1. The Lazy audio track
        // holder is first resolved here when a non-empty session is built.
        val session = serializableVideoParams.sources.map {
            VideoRecordRange(
                speed = Speed.X1.value,
                sourceUri = it.sourceUri,
                playFromMs = it.fromPositionMs,
                playToMs = it.toPositionMs,
                durationMs = it.durationMs,
                rotation = it.rotation,
                type = it.type,
                pipApplied = it.pipApplied,
                additionalAudioSourceUri = it.additionalAudioSourceUri,
                containsAudio = it.containsAudio,
            )
        }.run {
            if (this.isEmpty()) {
                null
            } else {
                Session(SessionType.EDITOR, this, audioTrackHolder.value.audioTrack)
            }
        }

        SdkLogger.debug("Session", "Editor: Last editor session = $session")

        // A session without sources is cleared
        return if (session == null) {
            clearEditorSession()
            null
        } else {
            session
        }
    }

    /**
     * Trimmer counterpart of getLastEditorSession. An empty stored list clears the trimmer section
     * and volumes and returns null.
     */
    override fun getLastTrimmerSession(): Session? {
        val serializableVideoParams =
            SessionJsonSerializer.deserializeTrimmerSession(sessionParamsFile)
                ?: return null
        val session = serializableVideoParams.sources.map {
            VideoRecordRange(
                speed = Speed.X1.value,
                sourceUri = it.sourceUri,
                playFromMs = it.fromPositionMs,
                playToMs = it.toPositionMs,
                durationMs = it.durationMs,
                rotation = it.rotation,
                type = it.type,
                pipApplied = it.pipApplied,
                additionalAudioSourceUri = it.additionalAudioSourceUri,
                containsAudio = it.containsAudio,
            )
        }.run {
            if (this.isEmpty()) {
                null
            } else {
                Session(SessionType.TRIMMER, this, audioTrackHolder.value.audioTrack)
            }
        }

        // A session without sources is cleared
        return if (session == null) {
            clearTrimmerSession()
            null
        } else {
            session
        }
    }

    override fun clearCameraRecords(): Boolean {
        SdkLogger.debug("Session", "Editor: Clear camera records")
        return getCameraStorage().deleteDir()
    }

    /**
     * The music track is read before the movies folder and params file are deleted, then written
     * back. setMusicTrack is called even when the track is null.
     */
    override fun clearMovies(): Boolean {
        SdkLogger.debug("Session", "Editor: Clear movies")
        val musicTrack = getMusicTrack()
        val result =
            storageProviderFactory.getStorageProvider().moviesDir.deleteDir()
        clearSessionParams()
        setMusicTrack(musicTrack)
        return result
    }

    override fun clearSlideshow(): Boolean {
        SdkLogger.debug("Session", "Editor: Clear slideshow")
        return getSlideshowStorage().deleteDir()
    }

    /**
     * Deletes the whole session folder and the params file, and keeps none of the session values.
     * The structure is logged after the deletion.
     */
    override fun  clearAll(): Boolean {
        SdkLogger.debug("Session", "Editor: Clear all")
        val result =
            storageProviderFactory.getStorageProvider().sessionDir.deleteDir()
        logFileStructure()
        clearSessionParams()
        return result
    }

    /**
     * Checks only the top-level entries of the movies folder. When listFiles returns null, for
     * example because the folder is missing, the method returns without doing anything.
     */
    override fun clearFiles(verify: (File) -> Boolean) {
        SdkLogger.debug("Session", "Editor: Clear files")
        val files = getMoviesStorage().listFiles() ?: return
        for (file in files) {
            if (verify(file)) {
                file.delete()
            }
        }
    }

    private fun clearSessionParams(): Boolean {
        SdkLogger.debug("Session", "Editor: Clear session params")
        return sessionParamsFile.delete()
    }

    /**
     * The target is the movies folder URI with a timestamp .mp4 name appended. Both URIs must use
     * the file scheme for toFile, and an existing target is overwritten.
     */
    private fun copyVideoRangeToMovies(videoRange: VideoRecordRange): Uri {
        SdkLogger.debug("Session", "Editor: Copy to movies = ${videoRange.sourceUri}")
        val fileName = generateTimestampFileName()
        val outputFileUri = with(uriHelper) { getMoviesStorage().toUri() }
            .buildUpon()
            .appendPath(fileName)
            .build()

        val inputFile = videoRange.sourceUri.toFile()
        val outFile = outputFileUri.toFile()
        inputFile.copyTo(outFile, true)
        return outputFileUri
    }

    private fun getExtension(source: Uri, contentResolver: ContentResolver): String? {
        return if (source.scheme == ContentResolver.SCHEME_CONTENT) {
            val type = contentResolver.getType(source)
            MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
        } else {
            MimeTypeMap.getFileExtensionFromUrl(source.toString())
        }
    }

    /**
     * The music track is stored and read as camera track params.
     */
    private fun getMusicTrack(): SerializableCameraTrackParams? {
        return SessionJsonSerializer.deserializeCameraTrack(sessionParamsFile)
    }

    override fun getCaptionsLocation(): String? {
        return SessionJsonSerializer.deserializeCaptionsLocation(sessionParamsFile)
    }

    /**
     * Falls back to ENGLISH when no captions language is stored.
     */
    override fun deserializeCaptionsLanguage(): CaptionsLanguage {
        return SessionJsonSerializer.deserializeCaptionsLanguage(
            sessionParamsFile,
            CaptionsLanguage.ENGLISH
        )
    }

    private fun setMusicTrack(trackData: SerializableCameraTrackParams?) {
        SessionJsonSerializer.serialize(
            sessionParamsFile,
            trackData
        )
    }

    override fun getSessionFile(): File {
        return sessionParamsFile
    }

    override fun generateHashcodeFileName(hashCodeProducer: Any): String {
        return mediaFileNameHelper.generateHashName(hashCodeProducer)
    }

    /**
     * copyVideoRangeToMovies uses this name, so copied videos always get the .mp4 suffix whatever
     * their source format.
     */
    override fun generateTimestampFileName(): String {
        return mediaFileNameHelper.generateTimestampName() + ".mp4"
    }

    /**
     * Each storage getter asks the factory for the provider on every call, so a changed provider
     * is picked up at the next call.
     */
    override fun getSlideshowStorage(): File = storageProviderFactory.getStorageProvider().slideshowDir

    override fun getMoviesStorage(): File =
        storageProviderFactory.getStorageProvider().moviesDir

    override fun getCameraStorage(): File =
        storageProviderFactory.getStorageProvider().cameraDir

    /**
     * Logs the folder tree of the session directory, and is called after copies and full clears.
     */
    private fun logFileStructure() {
        SdkLogger.debug("Session", "Editor: Session structure\n ${(storageProviderFactory.getStorageProvider().sessionDir).editorDebugMessage()}")
    }

    companion object {
        /**
         * saveCoverPicture writes every cover under this one name.
         */
        private const val COVER_BITMAP_FILE = "cover_picture_bitmap"

        // Multipliers
        private const val AVAILABLE_DURATION_MULTIPLIER = 0.5f

        /**
         * Extension for the looped audio files that buildEditorMusicEffect creates.
         */
        private const val REPEATED_AUDIO_EXTENSION = "wav"
    }
}
