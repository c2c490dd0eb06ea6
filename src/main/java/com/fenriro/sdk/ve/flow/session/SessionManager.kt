/*
 * Rebuilds the screens of the last camera, trimmer and editor sessions and keeps the session
 * params file current with the entry point and the camera music. loadLastSession runs on an IO
 * coroutine. It waits for any pending entry-point write, reads the entry point back from the file,
 * turns the stored session stack into a stack of fragments and posts it through lastSessionData.
 * saveEntryPoint changes the in-memory value at once and writes the file in the background,
 * keeping that job so a later load can join it. addCameraTrack and addTrimmedCameraTrack lay a
 * track over the recorded timeline as music effects and serialize them.
 */
package com.fenriro.sdk.ve.flow.session

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.cameraui.session.CameraSessionType
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.media.isAvailable
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.ve.domain.EntryPoint
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.containsPipVideo
import com.fenriro.sdk.ve.domain.isDrafts
import com.fenriro.sdk.ve.domain.isTrackApplicable
import com.fenriro.sdk.ve.domain.toVideoRecordRange
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.supportsEditorV2
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.data.SessionJsonSerializerHelper
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2Fragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.util.Stack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Restores the last sessions and stores the entry point and camera music tracks
 */
class SessionManager internal constructor(
    private val cameraSessionHelper: CameraSessionHelper,
    private val sessionParamsProvider: SessionParamsProvider,
    private val editorSessionProvider: EditorSessionProvider,
    private val videoTrimmerSessionProvider: VideoTrimmerSessionProvider,
    private val cameraSessionProvider: CameraSessionProvider,
    /**
     * Helper to work with editor session files.
     */
    private val editorSessionHelper: EditorSessionHelper,
    private val context: Context,
    private val draftManager: DraftManager
) {

    /**
     * Each restore result is posted here wrapped in an Event. postValue is used because the value
     * is produced on the IO scope, not on the main thread.
     */
    private val _lastSessionData = MutableLiveData<Event<RestoreSessionArgs>>()
    /**
     * All file reads and writes run on this IO scope, so the public methods return before their
     * work is done.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    /**
     * Written by saveEntryPoint on the caller's thread and by loadLastSession on the IO scope,
     * hence volatile. It holds DEFAULT until one of them runs.
     */
    @Volatile
    private var currentEntryPoint: EntryPoint = EntryPoint.DEFAULT

    /**
     * Holds only the most recent entry-point write; loadLastSession joins it so that the file is
     * read after that write.
     */
    @Volatile
    private var entryPointJob: Job? = null

    /**
     * Drafts mode takes effect in memory immediately, while the file write happens asynchronously.
     */
    fun enableDraftsMode() {
        saveEntryPoint(EntryPoint.DRAFTS)
    }

    internal val lastSessionData: LiveData<Event<RestoreSessionArgs>>
        get() = _lastSessionData

    /**
     * Reads the in-memory value, which loadLastSession replaces with whatever the file holds once
     * its coroutine runs.
     */
    fun isDraftsMode(): Boolean =
        currentEntryPoint.isDrafts()

    fun loadLastSession(forceRestore: Boolean, enableRecordingWithoutMask: Boolean, extras: Bundle) {
        // The job is captured before launching, so the coroutine waits for the write that was
        // pending at call time and not for one started later.
        val pendingEntryPointWrite = entryPointJob
        scope.launch {
            // Without this join, the entry point could be read from the file before
            // saveEntryPoint's write lands, and the restore would use a stale value.
            pendingEntryPointWrite?.join()
            currentEntryPoint = getEntryPoint()
            val isNewEditor = extras.supportsEditorV2()
            SdkLogger.debug(TAG, "loadLastSession force = $forceRestore, supportsV2 = $isNewEditor")
            val fragments = cameraSessionHelper.getLastSession(isNewEditor)
                .let { sessions ->
                    toFragments(sessions, currentEntryPoint, enableRecordingWithoutMask, extras)
                }
            // Posted even when no fragment could be built, so observers always receive the
            // forceRestore flag and the entry point that was used.
            _lastSessionData.postValue(
                Event(RestoreSessionArgs(fragments, forceRestore, currentEntryPoint))
            )
        }
    }

    /**
     * Saves [entryPoint] and serializes it into the session params file
     */
    fun saveEntryPoint(entryPoint: EntryPoint) {
        SdkLogger.debug(TAG, "Save entry point = $entryPoint")
        // Set before the background write, so isDraftsMode answers correctly right away.
        currentEntryPoint = entryPoint
        entryPointJob = scope.launch {
            serializeEntryPoint(entryPoint)
        }
    }

    /**
     * Reads entry point from json, storing the default one if none is saved
     */
    private fun getEntryPoint(): EntryPoint =
        SessionJsonSerializer.deserializeEntryPoint(sessionParamsProvider.getSessionParamsFile())
            ?.let { EntryPoint.Companion.fromString(it) }
            ?: EntryPoint.DEFAULT.also { entryPoint ->
                serializeEntryPoint(entryPoint)
            }

    /**
     * Never restores in drafts mode. Otherwise a camera fragment is returned when the session has
     * recordings, or when it has none but a fragment was already built from an earlier-popped
     * session and the entry point is CAMERA. For example, with entry point CAMERA, no recordings
     * and an editor fragment already built, a camera fragment is still returned; with any other
     * non-drafts entry point it is not.
     */
    private fun restoreCameraSession(
        entryPoint: EntryPoint,
        isEmptyVideoRecords: Boolean,
        isEmptyFragments: Boolean,
        musicTrack: TrackData?,
        enableRecordingWithoutMask: Boolean
    ): SdkBaseFragment? =
        if (!entryPoint.isDrafts() && (isEmptyVideoRecords.not() || (isEmptyFragments.not() && entryPoint == EntryPoint.CAMERA))) {
            SdkLogger.debug(TAG, "Restore camera session")
            // Each restore helper calls its provider's restoreSession only on the branch that
            // returns a fragment.
            cameraSessionProvider.restoreSession()
            CameraFragment.newInstance(
                musicTrack,
                null,
                CameraSessionType.RESTORED_SESSION,
                bundleOf(
                    "ENABLE_RECORDING_WITHOUT_MASK" to enableRecordingWithoutMask
                )
            )
        } else {
            SdkLogger.debug(TAG, "Cannot restore camera session")
            null
        }

    /**
     * Needs at least one record whose media is still available. In drafts mode it also needs that
     * no fragment has been built yet from earlier-popped sessions; outside drafts mode, earlier
     * fragments do not matter.
     */
    private fun restoreTrimmerSession(
        ranges: List<VideoRecordRange>,
        musicTrack: TrackData?,
        hasFragments: Boolean,
        isDrafts: Boolean,
        enableRecordingWithoutMask: Boolean
    ): SdkBaseFragment? =
        if (ranges.isNotEmpty() && (!hasFragments || !isDrafts)) {
            SdkLogger.debug(TAG, "Restore trimmer session: isDrafts = $isDrafts")
            videoTrimmerSessionProvider.restoreSession()
            VideoTrimmerFragment.newInstance(
                videos = VideoRangeList(ranges),
                data = musicTrack,
                sessionWasRestored = true,
                enableRecordingWithoutMask = enableRecordingWithoutMask
            )
        } else {
            SdkLogger.debug(TAG, "Cannot restore trimmer session")
            null
        }

    private fun restoreEditorSession(
        videoRecords: List<VideoRecordRange>,
        isDrafts: Boolean,
        enableRecordingWithoutMask: Boolean,
        extras: Bundle
    ): SdkBaseFragment? {
        val isNewEditor = extras.supportsEditorV2()
        SdkLogger.debug(TAG, "restoreEditorSession: isDrafts = $isDrafts, supportsEditorV2 = $isNewEditor, count ranges = ${videoRecords.size}")
        return if (videoRecords.isNotEmpty()) {
            editorSessionProvider.restoreSession()
            // When the current draft has a parent, the parent is made current and its effects are
            // updated from the params file fetched while it is current. The original draft is then
            // made current again, so later work does not run against the parent.
            if (isDrafts) {
                val draft = draftManager.current.value
                draft.parent?.let { parent ->
                    draftManager.setCurrentDraft(parent, extras = extras)
                    editorSessionProvider.updateParentEffects(
                        parentSessionParamsFile = sessionParamsProvider.getSessionParamsFile()
                    )
                    draftManager.setCurrentDraft(draft, extras = extras)
                }
            }
            val ranges = VideoRangeList(videoRecords)
            // pipApplied holds the result of containsPipVideo over the restored ranges. The
            // fragment class follows extras: the V2 editor when supportsEditorV2 is true,
            // otherwise the classic editor.
            EditorArgs(
                videoRanges = ranges,
                pipApplied = ranges.data.containsPipVideo(),
                enableRecordingWithoutMask = enableRecordingWithoutMask
            ).let { editorArgs ->
                if (isNewEditor) {
                    VideoEditorV2Fragment.newInstance(editorArgs)
                } else {
                    EditorFragment.newInstance(editorArgs)
                }
            }
        } else {
            null
        }
    }

    /**
     * Stores the entry point as its string form, which getEntryPoint parses back with
     * EntryPoint.fromString. The editor session is restored after every such write, including the
     * DEFAULT that getEntryPoint writes when the file has none.
     */
    private fun serializeEntryPoint(entryPoint: EntryPoint) {
        SdkLogger.debug(TAG, "Serialize entry point = $entryPoint")
        SessionJsonSerializer.serializeEntryPoint(
            sessionParamsProvider.getSessionParamsFile(),
            entryPoint.toString()
        )
        editorSessionProvider.restoreSession()
    }

    /**
     * Pops every session, so the input stack is empty afterwards. Fragments are pushed in pop
     * order, so the first popped session ends up at the bottom of the returned stack. The trimmer
     * and camera rules check the fragments already built from earlier pops, so the pop order
     * decides which screens are restored. Sessions whose helper returns null add nothing.
     */
    private fun toFragments(
        sessions: Stack<Session>,
        entryPoint: EntryPoint,
        enableRecordingWithoutMask: Boolean,
        extras: Bundle
    ): Stack<SdkBaseFragment> {
        val fragments = Stack<SdkBaseFragment>()
        while (!sessions.isEmpty()) {
            val session = sessions.pop()
            when (session.type) {
                SessionType.EDITOR -> pushNotNull(
                    fragments, restoreEditorSession(
                        session.getResultRanges(),
                        isDrafts = entryPoint.isDrafts(),
                        enableRecordingWithoutMask,
                        extras
                    )
                )

                SessionType.TRIMMER -> pushNotNull(
                    fragments, restoreTrimmerSession(
                        session.getResultRanges(),
                        session.musicTrack,
                        hasFragments = fragments.isEmpty().not(),
                        isDrafts = entryPoint.isDrafts(),
                        enableRecordingWithoutMask
                    )
                )

                // Unlike the editor and trimmer branches, the camera check uses the unfiltered
                // record list, so records whose media is unavailable still count as recordings.
                SessionType.CAMERA -> pushNotNull(
                    fragments, restoreCameraSession(
                        entryPoint,
                        session.videoRecords.isEmpty(),
                        isEmptyFragments = fragments.isEmpty(),
                        session.musicTrack,
                        enableRecordingWithoutMask
                    )
                )
            }
        }
        return fragments
    }

    /**
     * A null result leaves no entry, so the stack only ever holds real fragments.
     */
    private fun pushNotNull(stack: Stack<SdkBaseFragment>, fragment: SdkBaseFragment?) {
        if (fragment != null) {
            stack.push(fragment)
        }
    }

    /**
     * Drops records whose media is not available for the context and converts the rest, keeping
     * their order. An empty result makes the editor and trimmer helpers return null.
     */
    private fun Session.getResultRanges(): List<VideoRecordRange> {
        return videoRecords
            .mapNotNull {
                if (it.isAvailable(context)) {
                    it.toVideoRecordRange()
                } else {
                    null
                }
            }
    }

    /**
     * Builds ready to use [com.fenriro.sdk.ve.effects.music.MusicEffect] based on
     * [TrackEffectInfo] list
     */
    private fun buildMusicEffects(trackEffects: List<TrackEffectInfo>): List<MusicEffect> {
        // Running sum of the built effects' durations, so each effect's trackOffset is the total
        // of the effects before it. If the built effects last 1000 and 3000 ms, their trackOffsets
        // are 0 and 1000.
        var totalDurationMs = 0L
        return trackEffects.map { trackEffect ->
            editorSessionHelper.buildEditorMusicEffect(
                trackEffect.trackData,
                trackEffect.startOffsetMs,
                trackEffect.startOffsetMsOnSource,
                trackEffect.durationMs,
                trackOffset = totalDurationMs,
            ).also {
                totalDurationMs += it.effectDurationMs
            }
        }
    }

    /**
     * Takes [videoRecordRanges] as an input and produces a list of [TrackEffectInfo]
     * that should be playing over the result video assembled from [videoRecordRanges]
     *
     * @param audioTrackData Information about a music track which should be played
     */
    private fun calculateResultAudioList(
        videoRecordRanges: List<VideoRecordRange>,
        audioTrackData: TrackData?,
    ): List<TrackEffectInfo> {
        // addTrimmedCameraTrack has no null check of its own and gets an empty list from this
        // early return.
        if (audioTrackData == null) {
            return emptyList()
        }
        val audioMerge = mutableListOf<AudioEffectInfo>()
        // pos is where the current record starts on the result timeline. It advances for every
        // record, audible or not, so silent records leave gaps between the ranges.
        var pos = 0L
        videoRecordRanges.forEach { record ->
            if (shouldPlayAudioTrack(record)) {
                /**
                 * The previous merged range is contiguous only if it ends exactly at pos, which
                 * means the record just before was also audible. In that case it is extended
                 * instead of starting a new entry.
                 */
                val isPrevRecordAudible = audioMerge.lastOrNull()?.playbackRange?.last == pos
                if (isPrevRecordAudible) {
                    val prevRecord = audioMerge[audioMerge.lastIndex]
                    // The playback offset is kept because the extended range continues the same
                    // stretch of the track.
                    audioMerge[audioMerge.lastIndex] = AudioEffectInfo(
                        playbackRange = LongRange(
                            start = prevRecord.playbackRange!!.first,
                            endInclusive = prevRecord.playbackRange.last + record.providePlaybackDurationMs()
                        ),
                        playbackOffset = prevRecord.playbackOffset
                    )
                } else {
                    // A new range resumes the track where the previous one stopped: its offset is
                    // the previous offset plus the previous range's length. For example, audible
                    // 1000 ms, silent 500 ms, audible 2000 ms and audible 1000 ms give ranges
                    // 0..1000 with offset 0 and 1500..4500 with offset 1000.
                    val playbackOffset = audioMerge.lastOrNull()?.playbackOffset ?: 0L
                    audioMerge.add(
                        AudioEffectInfo(
                            playbackRange = (pos..pos + record.providePlaybackDurationMs()),
                            playbackOffset = playbackOffset + (audioMerge.lastOrNull()?.playbackRange?.run { last - first } ?: 0L)
                        )
                    )
                }
            }
            pos += record.providePlaybackDurationMs()
        }
        // Each merged range becomes one track entry starting at range.first and lasting last -
        // first. Every entry starts on the source at the track's fromMs plus its playback offset.
        return audioMerge.map { audio ->
            TrackEffectInfo(
                trackData = audioTrackData,
                startOffsetMs = audio.playbackRange!!.first,
                startOffsetMsOnSource = audioTrackData.fromMs + audio.playbackOffset,
                durationMs = audio.playbackRange.last - audio.playbackRange.first
            )
        }
    }

    /**
     * A null range or a null type counts as not audible.
     */
    private fun shouldPlayAudioTrack(videoRecordRange: VideoRecordRange?) =
        videoRecordRange?.type?.isTrackApplicable() ?: false

    /**
     * Stores a music effect of [audioTrackData] that lasts for the whole duration of [videos]
     * into the session params file. Does nothing if [audioTrackData] is null.
     */
    fun addCameraTrack(
        videos: List<VideoDetails>,
        audioTrackData: TrackData?,
    ) {
        SdkLogger.debug(TAG, "Add camera track = $audioTrackData")
        if (audioTrackData == null) {
            return
        }
        scope.launch {
            SessionJsonSerializer.serializeMusicEffects(sessionParamsProvider.getSessionParamsFile()) {
                // One effect spans the summed duration of all videos, starting at timeline
                // position 0 and at the track's fromMs on the source. It is built inside the
                // serializer's block on the IO scope.
                val musicEffect = editorSessionHelper.buildEditorMusicEffect(
                    audioTrackData,
                    startOffsetMs = 0L,
                    startOffsetMsOnSource = audioTrackData.fromMs,
                    durationMs = videos.sumOf { it.durationMs },
                    trackOffset = 0L
                )
                SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(listOf(musicEffect))
            }
        }
    }

    /**
     * Stores music effects of [audioTrackData] for the parts of [recordRanges]
     * where the track is applicable into the session params file.
     */
    fun addTrimmedCameraTrack(
        recordRanges: List<VideoRecordRange>,
        audioTrackData: TrackData?,
    ) {
        SdkLogger.debug(TAG, "Add trimmed camera track = $audioTrackData")
        // Nothing returns early here. A null track makes calculateResultAudioList return no
        // entries, so the block hands an empty effect list to the serializer.
        scope.launch {
            SessionJsonSerializer.serializeMusicEffects(sessionParamsProvider.getSessionParamsFile()) {
                val resultAudioList = calculateResultAudioList(recordRanges, audioTrackData)
                val musicEffects = buildMusicEffects(resultAudioList)
                SessionJsonSerializerHelper.prepareMusicEffectsForSerialization(musicEffects)
            }
        }
    }

    companion object {
        /**
         * Tag used for every debug log line of this class.
         */
        private const val TAG = "Session"
    }
}
