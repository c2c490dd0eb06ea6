/*
 * Keeps the list of saved video drafts and the current draft in two state flows, and persists both
 * as JSON in a sessions file. Construction reads that file and falls back to one fresh draft when
 * nothing usable is stored. Most mutating calls replace the list, choose the current draft and
 * then call serialize to rewrite the whole file; addNewDraft only updates the flow. Switching or
 * copying drafts briefly points the current flow at another draft, so the camera and editor
 * helpers resolve that draft's session and files, and then restores it. Each draft keeps its media
 * in its own directory, named by its creation timestamp.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.UriHelper
import com.fenriro.sdk.core.data.VideoStorageProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getFilePath
import com.fenriro.sdk.core.ext.isSameDay
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.ext.tryToWriteBytes
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.ext.supportsEditorV2
import com.fenriro.sdk.ve.processing.FFmpegException
import com.fenriro.sdk.ve.processing.GifMaker
import com.fenriro.sdk.veui.data.EditorSessionHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.Stack

internal class DraftManagerImpl(
        rootStorageDir: File,
        private val uriHelper: UriHelper,
        private val cameraSessionHelper: Lazy<CameraSessionHelper>,
        private val editorSessionHelper: Lazy<EditorSessionHelper>,
        private val gifMaker: GifMaker,
        private val context: Context
) : DraftManager {

    companion object {
        const val TAG = "DraftManager"
        private const val SESSIONS_DIR = "sessions"
        private const val SESSIONS_FILE = "sessions.json"
        private const val PREVIEW_FILE = "draft_preview.gif"
    }

    private val sessionsDir = File(rootStorageDir, SESSIONS_DIR)
    private val sessionsParamsFile = File(sessionsDir, SESSIONS_FILE)
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)
    private val _allDrafts: MutableStateFlow<List<Draft>> = MutableStateFlow(listOf())
    private val _current: MutableStateFlow<Draft>
    /**
     * Last storage provider paired with the directory it was built for; getStorageProvider reuses
     * it only while the absolute path matches.
     */
    private var cachedStorageProvider: Pair<File, MediaSessionStorageProvider>? = null

    init {
        sessionsDir.mkdirs()
        // Creating an empty file keeps readText from failing; empty text then fails JSON parsing,
        // which deserialize logs before it falls back to an empty object.
        if (!sessionsParamsFile.exists()) {
            sessionsParamsFile.createNewFile()
        }

        val deserialized = deserialize()
        val drafts: List<Draft>
        val current: Draft
        if (deserialized.available.isEmpty()) {
            // _allDrafts is still empty here, so the filter in createNewDraft never reads the
            // unassigned _current, and the first draft gets sameDayIndex 1.
            current = createNewDraft()
            drafts = listOf(current)
        } else {
            // The stored currentIndex is used directly as a list index.
            current = deserialized.available[deserialized.currentIndex]
            drafts = deserialized.available
        }
        _allDrafts.value = drafts
        _current = MutableStateFlow(current)

        // serialize reads _current, so it can only run after _current is assigned above.
        if (deserialized.available.isEmpty()) {
            // run after the current draft is set
            serialize()
        }
    }

    override val allDrafts = _allDrafts.asStateFlow()

    override val current = _current.asStateFlow()

    /**
     * Escapes the path the way JSON text would hold it and drops the outer quotes, so copy can
     * find the path inside the raw params file text.
     */
    private fun asJsonString(string: String): String {
        return JSONObject.quote(string).removeSurrounding("\"")
    }

    private fun createNewDraft(
        parent: Draft? = null
    ): Draft {
        val creationTimestampMs = System.currentTimeMillis()
        // Counts the other drafts created on the same day and adds one; with two such drafts, the
        // new one gets index 3.
        val sameDayIndex =
            _allDrafts.value.getDraftsNotCurrent().provideDraftIndex(creationTimestampMs)

        return Draft(
            sameDayIndex = sameDayIndex,
            preview = Draft.Preview.EMPTY,
            creationTimestampMs = creationTimestampMs,
            dir = File(sessionsDir, creationTimestampMs.toString()),
            durationMs = 0L,
            parent = parent
        )
    }

    private fun deserialize(): SerializableDrafts {
        val json = try {
            JSONObject(sessionsParamsFile.readText())
        } catch (e: JSONException) {
            SdkLogger.warning(TAG, "Cannot deserialize", e)
            JSONObject()
        }
        return SerializableDrafts.fromJson(json)
    }

    /**
     * Builds the cover from the first video record of the top session. When the source Uri
     * resolves to a file path, a GIF is generated on the IO scope. scope.launch always returns a
     * non-null Job, so isConverted is true whenever a path exists, and the preview then points at
     * the GIF file rather than the source.
     */
    private fun Stack<Session>.getDraftCover(overwrite: Boolean): Draft.Preview {
        val videoDetails = videoDetails.firstOrNull()
        val sourceUri = videoDetails?.sourceUri ?: Uri.EMPTY
        val previewFile = previewFile
        val inputFile = sourceUri.getFilePath(context)
        val isConverted = if (inputFile == null) {
            false
        } else {
            scope.launch {
                makeInteractiveCover(
                    inputPath = inputFile,
                    destFile = previewFile,
                    overwrite = overwrite
                )
            } != null
        }

        val previewUri = if (isConverted) {
            Uri.fromFile(previewFile)
        } else {
            sourceUri
        }
        return Draft.Preview(previewUri, videoDetails?.rotation ?: Rotation.ROTATION_0)
    }

    /**
     * When every record is a VideoRecordRange, calculateDuration combines the ranges. Otherwise
     * the record durations are summed. An empty list also takes the first branch, because all is
     * true for no elements.
     */
    private fun Stack<Session>.getDraftDuration() =
        if (videoDetails.all { it is VideoRecordRange }) {
            videoDetails.filterIsInstance<VideoRecordRange>().calculateDuration()
        } else {
            videoDetails.sumOf { it.durationMs }
        }

    /**
     * Temporarily makes this draft current so the camera helper returns its session, then restores
     * the previous draft. Collectors of current may see both emissions.
     */
    private fun Draft.getDraftSession(extras: Bundle): Stack<Session> {
        val previous = _current.value
        _current.value = this
        val session = cameraSessionHelper.value.getLastSession(extras.supportsEditorV2())
        _current.value = previous
        return session
    }

    /**
     * Compares with sameAs rather than equality, so copies that differ only in preview or duration
     * still count as the current draft.
     */
    private fun List<Draft>.getDraftsNotCurrent(): List<Draft> = filter { !it.sameAs(_current.value) }

    /**
     * Every draft uses the same file name inside the editor's movies storage.
     */
    private val previewFile: File
        get() = File(editorSessionHelper.value.getMoviesStorage(), PREVIEW_FILE)

    /**
     * Only the top session of the stack is inspected.
     */
    private val Stack<Session>.videoDetails: List<VideoDetails>
        get() = if (isNotEmpty()) peek().videoRecords else emptyList()

    private fun Stack<Session>.isDraftEmpty() = empty() || videoDetails.isEmpty()

    private fun makeInteractiveCover(
        inputPath: String,
        destFile: File,
        overwrite: Boolean
    ): Boolean {
        val params = GifMaker.Params(
            dstFile = destFile,
            duration = 360
        )

        // FFmpeg failures are logged and reported as false instead of being thrown to the caller.
        return try {
            gifMaker.make(
                inputFilePath = inputPath,
                params = params,
                overwrite = overwrite
            )
        } catch (e: FFmpegException) {
            SdkLogger.error(
                TAG,
                "Cannot make GIF. Check if FFmpeg lib is linked and documentation",
                e
            )
            return false
        }
    }

    private fun List<Draft>.provideDraftIndex(creationTimestampMs: Long): Int {
        val creationDate = Date(creationTimestampMs)
        // Counts the receiver drafts created on the same calendar day as the timestamp, plus one.
        return count { Date(it.creationTimestampMs).isSameDay(creationDate) } + 1
    }

    private fun serialize() {
        try {
            val current = _current.value
            val sessionsState = SerializableDrafts(
                currentIndex = _allDrafts.value.indexOfFirst { it.sameAs(current) },
                available = _allDrafts.value
            )
            val json = SerializableDrafts.toJson(sessionsState)
            RandomAccessFile(sessionsParamsFile, "rw").use { rw ->
                rw.setLength(0)
                rw.tryToWriteBytes(json.toString().toByteArray(StandardCharsets.UTF_8))
            }
        } catch (e: IOException) {
            SdkLogger.error(TAG, "Can not serialize session", e)
        }
    }

    /**
     * Recomputes sameDayIndex in timestamp order. For each position it counts the parentless
     * drafts among the first index entries of the receiver, so copies never raise later indexes.
     * For two parentless same-day drafts already in order, this gives 1 and 2.
     */
    private fun List<Draft>.updateDraftsIndexes(): List<Draft> =
        sortedBy { it.creationTimestampMs }
            .mapIndexed { index, draft ->
                val prevDrafts = take(index).filter { it.parent == null }
                draft.copy(sameDayIndex = prevDrafts.provideDraftIndex(draft.creationTimestampMs))
            }

    override fun addNewDraft(): Draft {
        val draft = createNewDraft()
        SdkLogger.debug(TAG, "addNewDraft = $draft")
        _allDrafts.value = _allDrafts.value + draft
        return draft
    }

    /**
     * Creates a child draft, copies the source directory into it, then registers and saves it. It
     * switches to the copy to get its session params file and switches back, which also stores
     * cover and duration for the drafts being left. Finally it rewrites the source directory path
     * to the copy's path inside that file.
     */
    override fun copy(draft: Draft, overwriteCover: Boolean, extras: Bundle): Draft {
        SdkLogger.debug(TAG, "copy = $draft")
        val copied = createNewDraft(parent = draft)

        draft.dir.copyRecursively(copied.dir)
        _allDrafts.value += copied
        serialize()

        val current = _current.value
        setCurrentDraft(
            draft = copied,
            extras = extras
        )
        val sessionParamsFile = editorSessionHelper.value.sessionParamsFile
        setCurrentDraft(
            draft = current,
            extras = extras
        )

        val jsonParams = sessionParamsFile.readText()
        val oldPath = asJsonString(draft.dir.absolutePath)
        val newPath = asJsonString(copied.dir.absolutePath)
        val jsonCopiedParams = jsonParams.replace(oldPath, newPath)
        sessionParamsFile.writeText(jsonCopiedParams)

        // Looks the copy up again because the switches above may have replaced it with an updated
        // instance.
        return _allDrafts.value.first { it.sameAs(copied) }
    }

    override fun delete(draft: Draft) {
        SdkLogger.debug(TAG, "delete = $draft")
        val current = current.value

        val updated = _allDrafts.value
            .toMutableList()
            .apply {
                // When the last draft is removed, a fresh draft keeps the list from being empty,
                // so first() below cannot fail.
                removeAll { it.sameAs(draft) }
                if (isEmpty()) add(createNewDraft()) // always provide at least one
            }
            .apply { replaceWith(updateDraftsIndexes()) }

        // choose current
        _current.value = updated.firstOrNull { it.sameAs(current) } ?: updated.first()
        _allDrafts.value = updated
        serialize()

        // The directory is removed only after the new state has been saved.
        draft.dir.deleteRecursively()
    }

    override fun getStorageProvider(rootDir: File?): MediaSessionStorageProvider {
        val currentStorageProvider = cachedStorageProvider
        val dir = rootDir ?: current.value.dir
        // A new VideoStorageProvider is built only when the target directory differs from the
        // cached one.
        return if (currentStorageProvider?.first?.absolutePath != dir.absolutePath) {
            val provider = VideoStorageProvider(uriHelper, dir)
            cachedStorageProvider = dir to provider
            provider
        } else {
            currentStorageProvider.second
        }
    }

    /**
     * Replaces the current draft with a fresh one, reindexes, saves, and then deletes the old
     * draft's directory.
     */
    override fun resetPreviousDraft() {
        SdkLogger.debug(TAG, "resetPreviousDraft")
        val current = current.value
        val newDraft = createNewDraft()

        val updated = _allDrafts.value
            .toMutableList()
            .apply {
                removeAll { it.sameAs(current) }
                add(newDraft)
            }
            .apply { replaceWith(updateDraftsIndexes()) }

        // choose current
        _current.value = newDraft
        _allDrafts.value = updated
        serialize()
        current.dir.deleteRecursively()
    }

    override fun setCurrentDraft(
        draft: Draft,
        overwriteCover: Boolean,
        cleanPreviousIfEmpty: Boolean,
        extras: Bundle
    ) {
        SdkLogger.debug(TAG, "setCurrentDraft = $draft")
        val currentDraft = _current.value
        // Switching to the same draft, or to one not in the list, has no effect.
        if (currentDraft.sameAs(draft) || _allDrafts.value.none { it.sameAs(draft) }) {
            // ignore the same or not registered drafts
            return
        }

        val draftSession = _current.value.getDraftSession(extras)
        // The outgoing draft is deleted when its session has no records; otherwise its cover and
        // duration are saved through update.
        if (cleanPreviousIfEmpty && draftSession.isDraftEmpty()) {
            delete(_current.value)
        } else {
            update(
                _current.value.copy(
                    preview = draftSession.getDraftCover(overwriteCover),
                    durationMs = draftSession.getDraftDuration(),
                )
            )
        }

        // The target is looked up again because delete or update above replaced the list; if it is
        // gone, the method returns without saving.
        _current.value = _allDrafts.value.firstOrNull { it.sameAs(draft) } ?: return
        serialize()
    }

    override fun update(draft: Draft) {
        SdkLogger.debug(TAG, "update = $draft")
        // Replaces the entry matched by sameAs; when none matches, the list keeps its old entries.
        val updated = _allDrafts.value.map { if (it.sameAs(draft)) draft else it }

        // choose current
        val current = _current.value
        // Reselects the current draft from the new list so the flow holds the updated instance.
        _current.value = updated.firstOrNull { it.sameAs(current) } ?: updated.first()
        _allDrafts.value = updated
        serialize()
    }

}
