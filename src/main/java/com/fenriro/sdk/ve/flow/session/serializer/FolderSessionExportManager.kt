/*
 * Exports a draft to a folder of files and imports such a folder back as a new draft, using
 * SessionSerializer and SessionDeserializer. Both work on whatever draft DraftManager holds as
 * current, so each direction makes the target draft current, runs the work, and then switches back
 * to the draft that was current before, inside a finally block. Failures are returned as
 * Result.failure instead of being thrown. The serializer and deserializer only get lambdas that
 * open files by name inside the chosen folder, so they never handle paths themselves.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context
import android.os.Bundle
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.SessionExportManager
import com.fenriro.sdk.core.data.SessionInitializationException
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class FolderSessionExportManager(
    private val context: Context,
    private val draftManager: DraftManager,
    private val cameraSessionHelper: CameraSessionHelper,
    private val editorSessionHelper: EditorSessionHelper,
    private val sessionProviders: List<SessionProvider<*>>,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val arEffectsRepository: ArEffectsRepository,
    private val trackValidator: TrackDataValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val colorProvider: TextOnVideoColorProvider,
) : SessionExportManager {

    /**
     * Suspends while the deserializer rebuilds a session from the files in dir; import makes the
     * new draft current before calling it.
     */
    @Throws(SessionInitializationException::class, IOException::class, JSONException::class)
    private suspend fun readSessionFromDir(dir: File) {
        // Each readFile call opens dir/fileName and closes the stream when op returns or throws,
        // so file names stored in the metadata resolve relative to dir.
        SessionDeserializer(
            context,
            editorSessionHelper,
            draftManager.getStorageProvider(),
            editorEffects,
            mediaSizeResolver,
            mediaResolutionProvider,
            aspectRatioProvider,
            colorProvider,
            arEffectsRepository,
            trackValidator,
            videoValidator,
            readFile = { fileName, op -> FileInputStream(File(dir, fileName)).use(op) },
        ).deserialize()
    }

    @Throws(IOException::class, JSONException::class)
    private fun writeSessionToDir(dir: File, extras: Bundle) {
        // Each writeToOutput call creates or truncates dir/fileName; the serializer writes the
        // metadata file and every copied media file this way.
        SessionSerializer(
            context,
            cameraSessionHelper,
            editorSessionHelper,
            sessionProviders,
            editorEffects,
            mediaSizeResolver,
            mediaResolutionProvider,
            aspectRatioProvider,
            writeToOutput = { fileName, op -> FileOutputStream(File(dir, fileName)).use(op) },
        ).serialize(extras)
    }

    override fun export(draft: Draft, dest: File?, extras: Bundle): Result<File> {
        // Without dest, the folder is named after the draft's creation time inside the cache dir.
        // For example, creationTimestampMs 12345 gives cacheDir/12345, so exporting the same draft
        // twice reuses that folder.
        val targetDir = dest ?: File(context.cacheDir, "${draft.creationTimestampMs}")

        // Copied media get fresh names on each run, so clearing the folder first keeps files from
        // an earlier export out of this one.
        if (targetDir.exists()) {
            targetDir.deleteRecursively()
        }
        targetDir.mkdirs()

        val prevDraft = draftManager.current.value
        // The serializer reads the current session, so the draft must be current first; cleanPreviousIfEmpty =
        // false keeps its state.
        draftManager.setCurrentDraft(draft, cleanPreviousIfEmpty = false, extras = extras)

        return try {
            // runCatching turns any exception thrown while writing into Result.failure; on success
            // the result is the folder itself.
            kotlin.runCatching { writeSessionToDir(targetDir, extras) }
                .map { targetDir }
        } finally {
            // Restore session
            draftManager.setCurrentDraft(prevDraft, extras = extras)
        }
    }

    /**
     * runBlocking blocks the calling thread until the suspending read finishes, which is why
     * InterruptedException is declared.
     */
    @Throws(InterruptedException::class)
    override fun import(file: File, extras: Bundle): Result<Draft> = runBlocking {
        // The fresh draft is the one made current during reading and the one returned on success.
        val importedDraft = draftManager.addNewDraft()

        // Switch to a new session
        val prevDraft = draftManager.current.value
        draftManager.setCurrentDraft(importedDraft, cleanPreviousIfEmpty = false, extras = extras)

        val result = try {
            // The result holds the new draft only if reading finished without throwing; otherwise
            // it carries the exception.
            kotlin.runCatching { readSessionFromDir(file) }
                .map { importedDraft }
        } finally {
            // Roll back to the previous session
            draftManager.setCurrentDraft(prevDraft, extras = extras)
        }

        return@runBlocking result
    }
}
