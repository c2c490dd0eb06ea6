/*
 * Exports a draft as a zip archive and imports a zip archive into a newly added draft. Both
 * directions make the target draft current, run a SessionSerializer or SessionDeserializer, and
 * then restore the previous current draft whether the work succeeded or failed. The serializer and
 * deserializer never touch the archive directly: each gets a callback that maps an entry name to a
 * stream, so this class owns all zip handling.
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
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking

class ZipSessionExportManager(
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

    override fun export(draft: Draft, dest: File?, extras: Bundle): Result<File> {
        // Without a destination, the archive goes to the cache dir and is named after the draft's
        // creation time, e.g. 12345.zip. Deleting and recreating the file means stale entries
        // never survive. Failures here are thrown rather than wrapped in the Result.
        val outFile = dest ?: File(context.cacheDir, "${draft.creationTimestampMs}.zip")
        if (outFile.exists()) outFile.delete()
        outFile.createNewFile()

        // Captured before the switch so the caller's current draft can be put back afterwards.
        val initialDraft = draftManager.current.value
        // The serializer reads from the current draft, so the exported draft is made current
        // first. The previous draft is not cleaned up for this temporary switch.
        draftManager.setCurrentDraft(draft, cleanPreviousIfEmpty = false, extras = extras)

        // runCatching turns any serialization error into a failed Result. The also block runs on
        // both outcomes, so the previous draft is always restored.
        return runCatching { writeSessionToZip(outFile, extras) }
            .map { outFile }
            .also { draftManager.setCurrentDraft(initialDraft, extras = extras) }
    }

    override fun import(file: File, extras: Bundle): Result<Draft> {
        // runBlocking blocks the calling thread so that the suspend read can run from this
        // non-suspend API.
        return runBlocking {
            val draft = draftManager.addNewDraft()

            val initialDraft = draftManager.current.value
            draftManager.setCurrentDraft(draft, cleanPreviousIfEmpty = false, extras = extras)

            // On success the Result carries the newly added draft rather than anything read from
            // the file.
            return@runBlocking runCatching { readSessionFromZip(file) }
                .map { draft }
                .also { draftManager.setCurrentDraft(initialDraft, extras = extras) }
        }
    }

    private fun writeSessionToZip(zip: File, extras: Bundle) {
        // use closes the stream after serialize returns or throws, which finishes the archive.
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            SessionSerializer(
                context,
                cameraSessionHelper,
                editorSessionHelper,
                sessionProviders,
                editorEffects,
                mediaSizeResolver,
                mediaResolutionProvider,
                aspectRatioProvider
            ) { name, write ->
                out.putNextEntry(ZipEntry(name))
                // Entries are written one at a time in sequence. An entry must be opened before
                // its bytes are written and closed before the next putNextEntry.
                write(out)
                out.closeEntry()
            }.serialize(extras)
        }
    }

    private suspend fun readSessionFromZip(zip: File) {
        // ZipFile gives random access by name, so the deserializer can request entries in any
        // order.
        ZipFile(zip).use { zipFile ->
            val deserializer = SessionDeserializer(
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
                videoValidator
            ) { name, read ->
                read(zipFile.getInputStream(zipFile.getEntry(name)))
            }
            deserializer.deserialize()
        }
    }
}
