/*
 * Holds the editor timeline as a LiveData list of timed effects spread over numbered lines, and
 * mirrors visual effects into the effects repository that drives rendering. Add, update and delete
 * operations build a new list and pass it to handleEffects. handleEffects shrinks the line
 * counter, shifts indices down, substitutes the predefined add-audio effect for an empty list, and
 * publishes with setValue or postValue. Record edits (addRecords, deleteRecord, updateRecord) map
 * each effect to the record it starts in, shift or cut it, then drop too-short effects and move
 * overlapping ones to free lines. Shared mutable state is the line counter, the selection LiveData
 * and the DurationHelper installed by prepare, which converts timeline milliseconds into time
 * bundles.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDuration
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.ext.setCoordinates
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.changeEffectDurationAndPosition
import com.fenriro.sdk.veui.domain.effects.changeTimelineIndex
import com.fenriro.sdk.veui.domain.effects.debugPretty
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.SortedSet
import java.util.UUID

/**
 * This class represents business logic for the editor timeline.
 * It works with [EditorSessionHelper] data and affects it.
 * It contains all timeline effects data - [TimedEffect].
 */
class TimelineManager(
    private val sessionHelper: EditorSessionHelper,
    internal val stickerLoader: StickerLoader,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val videoTimeline: VideoTimeline,
    private val musicDataExtractor: MusicDataExtractor,
    private val effectsRepository: EffectsRepository,
    private val resources: Resources
) {
    /**
     * Converts total timeline positions into the time bundles that repository effects need;
     * replaced by prepare, so effects created before prepare use the default instance.
     */
    private var durationHelper: DurationHelper = DurationHelper()

    /**
     * Line count, starting at INIT_TIMELINE_COUNT (2); it grows by one when calculateTimelineIndex
     * or calculateTimelineIndexForCaptions find no free line, shrinks in invalidateTimelineCount,
     * is recomputed in invalidateIndices and is reset by clear.
     */
    private var _timelineCount = INIT_TIMELINE_COUNT

    val timelineCount: Int
        get() = _timelineCount

    val effectsData: LiveData<List<TimedEffect>>
        get() = _effectsData
    val selectedEffectData: LiveData<TimedEffect?>
        get() = _selectedEffect

    /**
     * Reads the LiveData value directly; selectEffect uses postValue, so a read right after
     * selectEffect can still return the previous selection.
     */
    private val selectedEffect: TimedEffect?
        get() = selectedEffectData.value

    private val _selectedEffect: MutableLiveData<TimedEffect?> = MutableLiveData(null)
    /**
     * Starts empty rather than with the add-audio effect; that effect first appears when
     * handleEffects receives an empty list.
     */
    private val _effectsData = MutableLiveData<List<TimedEffect>>(emptyList())

    /**
     * This function adds an object effect to the timeline and selects it.
     */
    private fun addObjectEffect(effect: ObjectEffect) {
        // The add-audio placeholder is left out, so adding the first real effect removes it from
        // the published list.
        val currentEffects = getEffects(excludePredefinedEffects = true)
        SdkLogger.debug(TAG, "addObjectEffect = $effect, current = ${currentEffects.debugPretty()}")
        handleEffects(currentEffects + effect)
        // Selection is posted after the new list was handed to handleEffects.
        selectEffect(effect)
    }

    /**
     * This function calculates effect duration based on the effect start position on timeline index on which effect is added.
     */
    private fun calculateEffectDurationMs(
        timelineIndex: Int,
        startPositionMs: Long,
        totalDuration: Long
    ): Long {
        // Caps the duration at the gap to the nearest effect on the same line that starts at or
        // after the start, ignoring the selected effect; e.g. start 2000, next effect at 5000,
        // total 10000 gives min(3000, 10000) = 3000, and with no such effect the full 10000 is
        // returned.
        SdkLogger.debug(TAG, "calculateEffectDurationMs index = $timelineIndex, start = $startPositionMs, totalDuration = $totalDuration")
        // if an effect already exists further on this timeline line we should limit the duration
        return getEffects()
            .filter { effect ->
                effect.uuid != selectedEffect?.uuid
                    && effect.timelineIndex == timelineIndex
                    && effect.startOnTimelineMs >= startPositionMs // but stay out of again selected one
            }
            .minByOrNull { it.startOnTimelineMs }
            ?.let { nextEffect -> minOf(nextEffect.startOnTimelineMs - startPositionMs, totalDuration) }
            ?: totalDuration
    }

    /**
     * This function calculates timelineIndex on which new effect could be added.
     * Here TimelineIndex means line number of timeline (where 0 is the first and 3 is the fourth timeline line).
     * It is necessary because timeline line is represented as List<Effect> exactly where Effect.timelineIndex == index.
     */
    private fun calculateTimelineIndex(
        excludePredefinedEffects: Boolean,
        startPositionMs: Long,
        minDuration: Long
    ): Int {
        val effectsForCalculation = getEffects(excludePredefinedEffects)
        return findAvailableTimelineIndex(effectsForCalculation, startPositionMs, minDuration)
            ?: run {
                // No free line exists, so a line is appended and its index returned; e.g. count 2
                // becomes 3 and index 2 is used.
                _timelineCount++
                timelineCount - 1
            }
    }

    /**
     * This function creates a new effect for a position on video.
     */
    private fun createVisualTypedEffect(
        drawable: VisualEffectDrawable,
        startMs: Int,
        durationMs: Int
    ): VisualTimedEffect {
        // Start and end are converted separately, and both the bundles and the raw millisecond
        // values are passed to VisualTimedEffect.
        val start = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val end = durationHelper.getTimeBundleFromTotalPosition(startMs + durationMs)
        return VisualTimedEffect(drawable, start, startMs, end, startMs + durationMs)
    }

    /**
     * This function delete generic [TimedEffect] by removing it.
     */
    private fun deleteEffects(selected: List<TimedEffect>) {
        SdkLogger.debug(TAG, "deleteEffects, count = ${selected.size}")
        // Matching is by uuid, so the caller's instances need not equal the stored ones field by
        // field.
        val uuidsNeedToDelete = selected.map { it.uuid }.toSet()
        val currentEffects = getEffects().filter {
            !uuidsNeedToDelete.contains(it.uuid)
        }
        // Published with postValue, so the new list reaches effectsData asynchronously; repository
        // removal below happens right away.
        handleEffects(currentEffects)
        selected.forEach { effectsRepository.removeEffect(it.uuid.uuid) }
    }

    /**
     * This function delete currently selected element.
     */
    fun deleteSelectedEffect(fromReplace: Boolean = false) {
        // Does nothing when no effect is selected.
        SdkLogger.debug(TAG, "deleteSelectedEffect, fromReplace = $fromReplace")
        selectedEffect?.let { selected ->
            deleteEffect(selected, fromReplace)
            removeEffectSelection()
        }
    }

    private fun deleteShortEffects(effects: List<TimedEffect>, minDurationMs: Long) {
        // Strict comparison: an effect lasting exactly minDurationMs is kept.
        val shortEffects = effects.filter { it.effectDurationMs < minDurationMs }
        SdkLogger.debug(TAG, "deleteShortEffects count = ${shortEffects.size}")
        if (shortEffects.isNotEmpty()) {
            deleteEffects(shortEffects)
        }
    }

    /**
     * This function searches for available timeline index for an effect,
     * that should be applied starting at [startPositionMs].
     * In case there is no available timeline space, null is returned.
     */
    private fun findAvailableTimelineIndex(
        existingEffects: List<TimedEffect>,
        startPositionMs: Long,
        minDuration: Long
    ): Int? {
        return getAvailableTimelineIndices(existingEffects, startPositionMs, minDuration)
            .map { index ->
                val nextEffect = existingEffects
                    .filter { it.timelineIndex == index && it.startOnTimelineMs > startPositionMs }
                    .minByOrNull { it.startOnTimelineMs }
                Pair(index, nextEffect?.startOnTimelineMs ?: Long.MAX_VALUE)
            }
            .maxByOrNull { it.second }
            ?.first
    }

    /**
     * This function searches for available timeline indices where effect starting at
     * [startPositionMs] could be applied.
     * Available index is such index, on which there no overlaps with already existing on timeline effects
     */
    private fun getAvailableTimelineIndices(
        existingEffects: List<TimedEffect>, startPositionMs: Long,
        minDuration: Long
    ): SortedSet<Int> {
        // A line is occupied when the start falls in the inclusive range from minDuration before
        // an effect's start to that effect's end. E.g. effect 5000 to 7000 with minDuration 3000
        // spans 2000..7000: starts 2500 and 7000 are blocked, 1500 is free. The lower margin keeps
        // room for the new effect's minimum length before the next effect.
        val occupiedLineIndices = existingEffects
            .filter { effect ->
                val progression = LongRange(
                    effect.startOnTimelineMs - minDuration,
                    effect.startOnTimelineMs + effect.effectDurationMs
                )
                startPositionMs <= progression.last && progression.first <= startPositionMs
            }
            .map { it.timelineIndex }
            .toSet()

        // Only indices below the current count are candidates; effects carrying a larger index
        // never make a line free or occupied here.
        val allTimelineLineIndices = (0 until timelineCount).toSet()
        return allTimelineLineIndices.subtract(occupiedLineIndices).toSortedSet()
    }

    /**
     * This function returns current [TimedEffect] list applied to timeline.
     */
    internal fun getEffects(excludePredefinedEffects: Boolean = false): List<TimedEffect> {
        // Both branches return a new list, so callers can modify the result without touching the
        // LiveData value; a null value yields an empty list.
        return (effectsData.value ?: emptyList()).run {
            if (excludePredefinedEffects) filter { it !is AddAudioButtonEffect } else toMutableList()
        }
    }

    /**
     * This function returns min possible duration for a new effect that we want to add on current position.
     */
    private fun getNewEffectMinDurationMs(): Long {
        // Remaining time after the player position, capped at MIN_EFFECT_DURATION; e.g. total
        // 10000 at position 8500 gives 1500, at position 2000 gives 3000. A zero total falls back
        // to 3000.
        val totalDuration = videoTimeline.calculateTotalDuration()
        return if (totalDuration != 0L) {
            minOf(totalDuration - videoPlayerHelper.playerPositionFlow.value, MIN_EFFECT_DURATION)
        } else {
            MIN_EFFECT_DURATION
        }
    }

    /**
     * This function returns predefined service effects that must be applied to an empty timeline.
     */
    private fun getPredefinedEffects(): List<TimedEffect> {
        val videoDuration = videoTimeline.calculateTotalDuration()
        SdkLogger.debug(TAG, "Add Audio button with duration = $videoDuration")
        val addAudioEffect = AddAudioButtonEffect(
            ParcelUuid(UUID.randomUUID()),
            effectDurationMs = videoTimeline.calculateTotalDuration(),
            startOnTimelineMs = 0L,
            timelineIndex = 0,
            sourceTitle = resources.getString(R.string.music_add_audio)
        )
        return listOf(addAudioEffect)
    }

    /**
     * This function resolves the preferred editor video size for the 9:16 aspect ratio.
     */
    private fun getPreferredVideoSize(): Size {
        val resolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        // The size is always resolved for the 9:16 aspect ratio, whatever the session's aspect
        // settings are.
        return mediaSizeResolver.resolveSize(resolution, EditorAspectSettings._9_16.aspectRatio)
    }

    /**
     * Central publishing path used by most mutations; the order matters: the line count is shrunk
     * first, indices are shifted by the number of unused lower lines, and only then is an empty
     * list swapped for the predefined effects.
     */
    internal fun handleEffects(
        currentEffects: List<TimedEffect>,
        shouldPostImmediately: Boolean = false,
        deleteFromUp: Boolean = false,
        ignorePredefinedEffects: Boolean = false
    ) {
        SdkLogger.debug(TAG, "handleEffects count = ${currentEffects.size}, [${currentEffects.debugPretty()}]")
        val linesForDelete = invalidateTimelineCount(currentEffects, deleteFromUp)
        val updatedEffects = if (linesForDelete.count > 0) {
            updateEffectsIndexes(linesForDelete.top, currentEffects)
        } else {
            currentEffects
        }
        notifyEffectsChanged(
            updatedEffects.ifEmpty {
                if (ignorePredefinedEffects) {
                    emptyList()
                } else {
                    getPredefinedEffects()
                }
            },
            shouldPostImmediately
        )
    }

    /**
     * Publishes with setValue, which LiveData only permits on the main thread.
     */
    private fun handleEffectsImmediately(
        currentEffects: List<TimedEffect>,
        ignorePredefinedEffects: Boolean = false
    ) = handleEffects(currentEffects, true, false, ignorePredefinedEffects)

    /**
     * Resizes the add-audio effect to the sum of all record durations; when real effects are
     * present the placeholder is not in the list and nothing happens.
     */
    private fun invalidateAddAudioEffect(allRecords: List<VideoRecordRange>) {
        (getEffects().firstOrNull { it is AddAudioButtonEffect } as? AddAudioButtonEffect)?.let { addAudioEffect ->
            val duration = allRecords.calculateDuration()
            SdkLogger.debug(TAG, "invalidateAddAudioEffect new duration = $duration")
            updateEffect(addAudioEffect.copy(effectDurationMs = duration))
        }
    }

    private fun invalidateEffectsByDuration(effects: List<TimedEffect>, minEffectDuration: Long) {
        SdkLogger.debug(TAG, "invalidateEffectsByDuration  [${effects.debugPretty()}]")
        // Short effects are removed before overlap resolution, so moving overlapping effects does
        // not have to account for them.
        deleteShortEffects(effects, minEffectDuration)
        invalidateIndices(effects)
    }

    /**
     * Moves effects that overlap on one line to other lines, then renumbers lines consecutively
     * and republishes.
     */
    private fun invalidateIndices(effects: List<TimedEffect>) {
        SdkLogger.debug(TAG, "invalidateIndices count = ${effects.size}, [${effects.debugPretty()}]")
        val effectsByIndex = effects.groupBy { it.timelineIndex }

        // move intersected effects to a new timeline
        effectsByIndex.forEach { (_, timelineEffects) ->
            val effectsToProcess = timelineEffects
                .sortedByDescending { it.startOnTimelineMs }
                .toMutableList()

            var index = 0
            while (index < effectsToProcess.size) {
                val nextIndex = index + 1
                if (nextIndex < effectsToProcess.size) {
                    val lowerChunk = effectsToProcess[nextIndex]

                    // E.g. A 0..4000 and B 3000..5000 on one line sort as [B, A]; A ends at 4000,
                    // which is after B starts at 3000, so B is moved.
                    val bottomChunkOverlapsWithUpper = lowerChunk.run {
                        startOnTimelineMs + effectDurationMs
                    } > effectsToProcess[index].startOnTimelineMs

                    if (bottomChunkOverlapsWithUpper) {
                        // The later-starting effect of the pair is moved, while the earlier one
                        // stays on its line.
                        effectsToProcess[index].let { effectThatIntersectsMostLeft ->
                            val freeTimelineIndex = calculateTimelineIndex(
                                excludePredefinedEffects = false,
                                effectThatIntersectsMostLeft.startOnTimelineMs,
                                effectThatIntersectsMostLeft.effectDurationMs
                            )
                            val moved = effectThatIntersectsMostLeft.changeTimelineIndex(
                                freeTimelineIndex
                            )
                            updateEffect(moved)
                            effectsToProcess.removeAt(index)
                            // Cancels the increment below so the same position is checked again
                            // against the effect that slid into it.
                            index--
                        }
                    }
                }
                index++
            }
        }

        // indices normalization
        val reindexedEffectList = mutableListOf<TimedEffect>()
        effectsByIndex.entries.forEachIndexed { index, mapEntry ->
            val timeline = mapEntry.value
            reindexedEffectList.addAll(timeline.map { it.changeTimelineIndex(index) })
        }

        // Never fewer than INIT_TIMELINE_COUNT lines, even with one group or none.
        _timelineCount = maxOf(INIT_TIMELINE_COUNT, effectsByIndex.keys.size)
        // updateEffects applies these only to effects still present in the current list.
        updateEffects(reindexedEffectList)
    }

    /**
     * Computes how many unused lines to drop, only while more than INIT_TIMELINE_COUNT lines
     * exist; top is the lowest used index and bottom is the number of lines above the highest used
     * index.
     */
    private fun invalidateTimelineCount(effects: List<TimedEffect>, deleteFromUp: Boolean): Lines {
        val linesForDelete = if (timelineCount > INIT_TIMELINE_COUNT) {
            val indices = effects.map { it.timelineIndex }
            // deleteFromUp keeps one empty line below the lowest used index; the result is floored
            // at 0.
            val minLineIndex = if (deleteFromUp) {
                (indices.minOrNull() ?: 0) - 1
            } else {
                indices.minOrNull() ?: 0
            }.run {
                maxOf(this, 0)
            }

            // E.g. count 4 with indices {1, 2} gives Lines(1, 1), a count of 2; with deleteFromUp
            // the top becomes 0 and the count drops only to 3. An empty list uses 0 and 1 as its
            // minimum and maximum.
            val maxLineIndex = indices.maxOrNull() ?: 1
            Lines(
                minLineIndex,
                timelineCount - (maxLineIndex + 1)
            )
        } else {
            Lines(0, 0)
        }

        _timelineCount -= linesForDelete.count
        SdkLogger.debug(TAG, "invalidateTimelineCount = $timelineCount")
        return linesForDelete
    }

    /**
     * This function loads the high resolution GIF of a sticker chosen by user.
     */
    private suspend fun loadHiResolutionGif(
        effectID: ParcelUuid,
        gifFileUri: Uri,
        originalUrl: String
    ) {
        // Switches to the IO dispatcher and delegates to the top-level overload that takes the
        // manager as its first argument; note the changed argument order.
        withContext(Dispatchers.IO) {
            loadHiResolutionGif(this@TimelineManager, effectID, originalUrl, gifFileUri)
        }
    }

    /**
     * Passes the offset to changeEffectDurationAndPosition as its position argument, with 0 for
     * the duration argument, for effects whose record is in videoRanges; addRecords passes the
     * duration of the inserted records, deleteRecord the negated duration of the removed one.
     */
    private fun moveEffectsOnTimeline(
        effectsUuids: Map<ParcelUuid, List<TimedEffect>>,
        videoRanges: List<VideoRecordRange>,
        startOnTimelineMs: Long
    ) {
        SdkLogger.debug(TAG, "moveEffectsOnTimeline")
        val updatedEffects = videoRanges.map { range ->
            effectsUuids[range.mediaId]?.let { effectsOnVideo ->
                effectsOnVideo.map {
                    it.changeEffectDurationAndPosition(
                        0L,
                        startOnTimelineMs
                    )
                }
            } ?: listOf()
        }.flatten()
        // Only the shifted effects are handed to updateEffects, which rebuilds the published list
        // from current effects that match them.
        updateEffects(updatedEffects)
    }

    /**
     * This function publishes new effect list for timeline.
     */
    private fun notifyEffectsChanged(effects: List<TimedEffect>, notifyImmediately: Boolean = false) {
        SdkLogger.debug(TAG, "notifyEffectsChanged, count = ${effects.size}, immediately = $notifyImmediately, [${effects.debugPretty()}]")
        // setValue updates observers and getEffects at once but needs the main thread; postValue
        // can be called from any thread but takes effect later on the main thread.
        if (notifyImmediately) {
            _effectsData.value = effects
        } else {
            _effectsData.postValue(effects)
        }
    }

    /**
     * Assigns each effect to the record whose half-open playback window contains its start, and
     * records its offset inside that record. E.g. records of 4000 and 6000 ms: an effect at 5000
     * maps to the second with offset 1000, one at exactly 4000 to the second with offset 0, and
     * one at 10000 or later to none.
     */
    private fun prepareEffectUuidMap(allRecords: List<VideoRecordRange>): Map<ParcelUuid, MutableList<Data>> {
        SdkLogger.debug(TAG, "prepareEffectUuidMap")
        val trackList = getEffects()
        // A linked map keeps records in the order their first effect was met.
        val effectsMap = linkedMapOf<ParcelUuid, MutableList<Data>>()
        trackList.forEach { effect ->
            var startPositionMs = 0L
            for (record in allRecords) {
                val endPositionMs = startPositionMs + record.providePlaybackDurationMs()
                if (effect.startOnTimelineMs in startPositionMs until endPositionMs) {
                    val effectOffsetFromVideoStart = effect.startOnTimelineMs - startPositionMs
                    val data = Data(effect, effectOffsetFromVideoStart)
                    if (effectsMap.containsKey(record.mediaId)) {
                        effectsMap[record.mediaId]?.add(data)
                    } else {
                        effectsMap[record.mediaId] = mutableListOf(data)
                    }
                    break
                } else {
                    startPositionMs += record.providePlaybackDurationMs()
                }
            }
        }
        return effectsMap
    }

    /**
     * This function apply changes from new [TimedEffect] to effect previously deployed in effects repository [TypedTimedEffect].
     */
    private fun prepareUpdatedEffect(
        currentEffect: TypedTimedEffect<*>,
        updatedEffect: TimedEffect
    ): TypedTimedEffect<*> {
        // newEffect stays the repository's own instance unless it is rebuilt for text below.
        var newEffect = currentEffect
        val start = durationHelper.getTimeBundleFromTotalPosition(updatedEffect.startOnTimelineMs.toInt())
        val end = durationHelper.getTimeBundleFromTotalPosition((updatedEffect.startOnTimelineMs + updatedEffect.effectDurationMs).toInt())
        // setStart and setEnd are called on the existing repository object before any replacement
        // is chosen.
        currentEffect.setStart(start, updatedEffect.startOnTimelineMs.toInt())
        currentEffect.setEnd(end, (updatedEffect.startOnTimelineMs + updatedEffect.effectDurationMs).toInt())

        // For a text effect whose drawable type is 7, a new drawable is built from the updated
        // bitmap and coordinates, so edits to the text or its position reach rendering.
        if (currentEffect.drawable.getType() == 7 && updatedEffect is ObjectEffect.TextEffect) {
            val rectParams = RectParams()
            rectParams.setCoordinates(
                updatedEffect.coordinatesParams.x,
                updatedEffect.coordinatesParams.y,
                updatedEffect.coordinatesParams.width,
                updatedEffect.coordinatesParams.height,
                updatedEffect.coordinatesParams.scale,
                updatedEffect.coordinatesParams.rotation,
                Matrix()
            )

            val effectDrawable = VideoEffectsHelper.createTextEffect(
                updatedEffect.uuid.uuid,
                updatedEffect.bitmap,
                rectParams
            )
            newEffect = VisualTimedEffect(
                effectDrawable,
                start,
                updatedEffect.startOnTimelineMs.toInt(),
                end,
                (updatedEffect.startOnTimelineMs + updatedEffect.effectDurationMs).toInt()
            )
        }

        return newEffect
    }

    /**
     * Calls changeEffectDurationAndPosition(end minus limit, 0) for effects ending after limit and
     * always for the add-audio effect. E.g. 8000 + 4000 against a 10000 limit passes 2000;
     * add-audio 0..6000 passes -4000. Returns a new list without publishing it.
     */
    private fun trimLongEffects(limit: Long) = getEffects().map {
        if ((it.startOnTimelineMs + it.effectDurationMs) > limit || it is AddAudioButtonEffect) {
            val lengthToCut = it.startOnTimelineMs + it.effectDurationMs - limit
            val position = 0L
            it.changeEffectDurationAndPosition(lengthToCut, position)
        } else {
            it
        }
    }

    private fun updateCaptionsCoordinates(
        originScaleCoordinatesParams: ObjectEffectCoordinatesParams,
        coordinatesParams: ObjectEffectCoordinatesParams,
    ) {
        // All captions move together, each recalculated from the previous and new coordinates of
        // the dragged caption.
        val captions = getEffects()
            .filter { it.isCaptionEffect() }
            .map {
                // Casts each caption to TextEffect.
                with(it as ObjectEffect.TextEffect) {
                    copy(
                        coordinatesParams = ObjectEffectCoordinatesParams.recalculateEffectCoordinates(
                            it, originScaleCoordinatesParams, coordinatesParams
                        )
                    )
                }
            }
        // Each caption goes through updateEffect separately, so the list is republished once per
        // caption.
        updateAllCaptions(captions)
    }

    /**
     * Only text, sticker and blur effects carry coordinates here; any other type yields null and
     * updateEffectCoordinates does nothing.
     */
    private fun updateCoordinatesParams(
        effect: TimedEffect,
        coordinatesParams: ObjectEffectCoordinatesParams
    ): ObjectEffect? = when (effect) {
        is ObjectEffect.TextEffect -> effect.copy(
            coordinatesParams = coordinatesParams
        )
        is ObjectEffect.StickerEffect -> effect.copy(
            coordinatesParams = coordinatesParams
        )
        is ObjectEffect.BlurEffect -> effect.copy(
            coordinatesParams = coordinatesParams
        )
        else -> null
    }

    private fun updateEffects(original: List<TimedEffect>) {
        // Builds the new list in the current order, taking each effect's replacement from original
        // by uuid; current effects without a match are left out, and entries of original with no
        // current match are ignored.
        val changedEffects = getEffects()
            .mapNotNull { o -> original.find { it.uuid == o.uuid } }
        SdkLogger.debug(TAG, "updateEffects. Updates count = ${changedEffects.size}, ${changedEffects.debugPretty()}")
        // Nothing is published when no uuid matched.
        if (changedEffects.isNotEmpty()) {
            handleEffectsImmediately(changedEffects)
        }
    }

    private fun updateEffectsIndexes(
        offsetIndex: Int,
        arrayToProcess: List<TimedEffect>
    ) = arrayToProcess.map { it.changeTimelineIndex(it.timelineIndex - offsetIndex) }

    /**
     * Same grouping as prepareEffectUuidMap, without the offsets.
     */
    private fun uuidToEffectMap(allRecords: List<VideoRecordRange>) =
        prepareEffectUuidMap(allRecords).mapValues { it.value.map { it.effect } }

    /**
     * This function can add list of captions to timeline.
     */
    fun addCaptions(effects: List<ObjectEffect.TextEffect>) {
        SdkLogger.debug(TAG, "addCaptions, count = ${effects.size}")
        // The add-audio effect is dropped and the captions keep the timelineIndex they already
        // carry; the list is posted before their repository effects are added.
        handleEffects(getEffects(true) + effects)
        effects.forEach { effect ->
            val rectParams = RectParams()
            // Each caption is registered in the repository with a text drawable placed at its own
            // coordinates and timing.
            rectParams.setCoordinates(
                effect.coordinatesParams.x,
                effect.coordinatesParams.y,
                effect.coordinatesParams.width,
                effect.coordinatesParams.height,
                effect.coordinatesParams.scale,
                effect.coordinatesParams.rotation,
                Matrix()
            )

            val effectDrawable = VideoEffectsHelper.createTextEffect(
                effect.uuid.uuid,
                effect.bitmap,
                rectParams
            )
            val editorEffect = createVisualTypedEffect(
                effectDrawable,
                effect.startOnTimelineMs.toInt(),
                effect.effectDurationMs.toInt()
            )
            effectsRepository.addEffect(editorEffect)
        }
    }

    /**
     * This function adds [EditorMusicEffect] to the timeline.
     */
    suspend fun addMusicEffect(
        track: TrackData,
        positionMs: Long,
        replace: Boolean
    ) {
        SdkLogger.debug(TAG, "addMusicEffect, replace = $replace, position = $positionMs, track = $track")
        val currentEffects = getEffects(true)
        // The full source length is read before any check, so it is available both to cap the
        // duration and for sourceDurationMs.
        val trackFullDuration = musicDataExtractor.extractDurationMs(track.localUri)

        // The line is chosen using the 3000 ms default minimum, not the track's own duration.
        val index = calculateTimelineIndex(
            excludePredefinedEffects = true,
            positionMs,
            MIN_EFFECT_DURATION
        )

        var uuid = track.id
        // track with such id already exists - we should generate a new id.
        if (currentEffects.firstOrNull { it.uuid.uuid == track.id } != null) {
            uuid = UUID.randomUUID()
        }

        // A track with a right border keeps its own length; otherwise the length is the full track
        // capped by the next effect on the chosen line.
        val durationMs: Long =
            if (track.hasRightBorder()) track.durationMs()
            else calculateEffectDurationMs(index, positionMs, trackFullDuration)

        // E.g. position 2000 with the next effect on the line at 2300 leaves 300 ms, which is
        // below 500, so no effect is added.
        if (durationMs < ALLOWED_EFFECT_DURATION) {
            SdkLogger.warning(TAG, "Cannot add music effect: available duration is too short!")
            return
        }

        val musicEffect = EditorMusicEffect(
            uuid = ParcelUuid(uuid),
            sourceUri = track.localUri,
            effectDurationMs = durationMs,
            startOnSourceMs = track.fromMs,
            startOnTimelineMs = positionMs,
            volume = 1f,
            timelineIndex = index,
            playUri = track.localUri,
            normalSpeedEffectDurationMs = durationMs,
            equalizerEffect = null,
            fadeEffect = FadeEffect.EMPTY,
            sourceTitle = track.title,
            sourceDurationMs = trackFullDuration,
            waveData = null,
            type = MusicEffectType.TRACK,
            sourceArtist = track.artist
        )
        // Wave data is extracted before publishing, so the effect appears with its waveform
        // already attached.
        val musicWithLoadedWave = provideMusicEffectWithWaveData(musicEffect)
        // Publishing is switched to the main dispatcher because this suspend function may be
        // resumed on another thread.
        withContext(CoroutineDispatcherProvider.main) {
            handleEffects(currentEffects + musicWithLoadedWave)
        }
    }

    /**
     * This function add new records to timeline starting from specified position
     */
    fun addRecords(
        currentRecords: List<VideoRecordRange>,
        selectedIndex: Int,
        newRecords: List<VideoRecordRange>
    ) {
        SdkLogger.debug(TAG, "addRecords, count = ${newRecords.size}")
        // Effects of records after the selected one shift by the inserted length; e.g. records A,
        // B, C with selectedIndex 0 and 3000 ms of new records move B's and C's effects by 3000.
        // With the last record selected nothing shifts.
        if (selectedIndex + 1 < currentRecords.size) {
            moveEffectsOnTimeline(
                uuidToEffectMap(currentRecords),
                currentRecords.subList(selectedIndex + 1, currentRecords.size),
                newRecords.calculateDuration()
            )
        }
        // The add-audio effect is resized to the new total, including the added records.
        invalidateAddAudioEffect(currentRecords + newRecords)
    }

    /**
     * This function adds sticker effect.
     */
    suspend fun addStickerEffect(params: StickerEffectCreationParams) {
        SdkLogger.debug(TAG, "addStickerEffect = ${params.id}")
        // New effects start at the current player position.
        val startPositionMs = videoPlayerHelper.playerPositionFlow.value
        val minDurationMs = getNewEffectMinDurationMs()
        val index = calculateTimelineIndex(true, startPositionMs, minDurationMs)
        val effectCoordinates = getCenterEffectCoordinatesParams(
            0f,
            0f,
            params.width,
            params.height,
            getPreferredVideoSize()
        )

        val rectParams = RectParams()
        val effectId = ParcelUuid(UUID.randomUUID())
        // The sticker is saved under the effect id; if saving yields no URI the function returns
        // before touching the timeline or the repository.
        val gifFileUri = sessionHelper.saveGif(effectId.toString(), params.stickerBuffer) ?: return
        val effectDrawable = VideoEffectsHelper.createGifEffect(
            effectId.uuid,
            gifFileUri,
            rectParams
        )

        val effect = ObjectEffect.StickerEffect(
            uuid = effectId,
            startOnTimelineMs = startPositionMs,
            effectDurationMs = getNewEffectMinDurationMs(),
            timelineIndex = index,
            coordinatesParams = effectCoordinates,
            uri = gifFileUri,
            isHiRes = false,
            title = params.title,
            hiResUrl = params.hiResUrl
        )

        // Coordinates are written into the same RectParams object that was given to
        // createGifEffect above.
        rectParams.setCoordinates(
            effectCoordinates.x,
            effectCoordinates.y,
            effectCoordinates.width,
            effectCoordinates.height,
            effectCoordinates.scale,
            effectCoordinates.rotation,
            Matrix()
        )

        val effectVE = createVisualTypedEffect(
            effectDrawable,
            startMs = startPositionMs.toInt(),
            durationMs = (getNewEffectMinDurationMs()).toInt()
        )

        // The repository effect is added before the timeline entry, and the hi-res load starts
        // only after both exist.
        effectsRepository.addEffect(effectVE)

        addObjectEffect(effect)
        loadHiResolutionGif(effectId, gifFileUri, params.hiResUrl)

    }

    /**
     * This function adds text effect that will be rendered by UI and whole pipeline.
     */
    fun addTextEffect(
        bitmap: Bitmap,
        params: TextOnVideoAppearanceParams,
        scale: Float
    ) {
        SdkLogger.debug(TAG, "addTextEffect = ${params.text}, scale = $scale")
        val startPositionMs = videoPlayerHelper.playerPositionFlow.value
        val minDurationMs = getNewEffectMinDurationMs()
        // The line is chosen so that the default minimum duration fits from the player position.
        val index = calculateTimelineIndex(true, startPositionMs, minDurationMs)
        val effectSize = getPreferredVideoSize()
        // Centered on the preferred 9:16 video size, with the bitmap size scaled by scale.
        val effectCoordinates = getCenterEffectCoordinatesParams(
            0f,
            0f,
            bitmap.width,
            bitmap.height,
            effectSize,
            scale
        )

        val effectId = ParcelUuid(UUID.randomUUID())
        val rectParams = RectParams()

        val effect = ObjectEffect.TextEffect(
            uuid = effectId,
            startOnTimelineMs = startPositionMs,
            effectDurationMs = minDurationMs,
            timelineIndex = index,
            coordinatesParams = effectCoordinates,
            appearanceParams = params,
            bitmap = bitmap
        )

        rectParams.setCoordinates(
            effectCoordinates.x,
            effectCoordinates.y,
            effectCoordinates.width,
            effectCoordinates.height,
            effectCoordinates.scale,
            effectCoordinates.rotation,
            Matrix()
        )

        // Duration and start match the timeline entry, so both views of the effect cover the same
        // range.
        val effectVE = createVisualTypedEffect(
            VideoEffectsHelper.createTextEffect(effectId.uuid, bitmap, rectParams),
            startMs = startPositionMs.toInt(),
            durationMs = minDurationMs.toInt()
        )

        effectsRepository.addEffect(effectVE)

        addObjectEffect(effect)

        // The bitmap is stored under the effect uuid after the effect is added, replacing any file
        // already saved for it.
        sessionHelper.saveTextBitmap(effect.uuid, effect.bitmap, overwrite = true)
    }

    /**
     * This function adds voiceRecord effect that will be rendered by UI and whole pipeline.
     */
    fun addVoiceOverEffect(effect: EditorMusicEffect) {
        SdkLogger.debug(TAG, "addVoiceRecordEffect, effect = $effect")
        // Uses the effect's own timelineIndex; no free line is looked up, and the add-audio effect
        // is dropped.
        handleEffects(getEffects(true) + effect)
    }

    /**
     * Fetch first line for captions.
     * If caption already exists, use it's line, otherwise get top line.
     */
    fun calculateTimelineIndexForCaptions(): Int {
        return calculateTimelineIndexForCaptions(getEffects())
    }

    /**
     * This function selects an effect.
     */
    fun changeEffectSelection(effect: TimedEffect?): Boolean = when {
        // Toggles: choosing an effect that is not selected selects it and returns true; choosing
        // the selected one again, or null, clears the selection and returns false.
        effect != null && selectedEffect != effect -> {
            selectEffect(effect)
            true
        }
        else -> {
            removeEffectSelection()
            false
        }
    }

    fun clear() {
        SdkLogger.debug(TAG, "Clear")
        // Publishes an empty list with postValue and without the add-audio effect; the repository
        // is not touched.
        notifyEffectsChanged(listOf())
        // Selection is cleared with setValue right away, so this must run on the main thread.
        _selectedEffect.value = null
        _timelineCount = INIT_TIMELINE_COUNT
    }

    /**
     * This flag shows if timeline contains captions or not.
     */
    fun containsCaptions(): Boolean {
        val contains = getEffects().any { it.isCaptionEffect() == true }
        SdkLogger.debug(TAG, "Contains captions = $contains")
        return contains
    }

    /**
     * This function can delete all captions from timeline.
     */
    fun deleteAllCaptions() {
        SdkLogger.debug(TAG, "deleteAllCaptions")
        // Captions and the other real effects are split from two reads of the same list, both
        // without the add-audio effect.
        val oldCaptionEffects = getEffects(excludePredefinedEffects = true).filter { it.isCaptionEffect() == true }
        val effectsWithoutCaptions = getEffects(excludePredefinedEffects = true).filter { it.isCaptionEffect() != true }
        // Published at once; if only captions existed, the add-audio effect returns.
        handleEffects(effectsWithoutCaptions, shouldPostImmediately = true)
        oldCaptionEffects.forEach { effectsRepository.removeEffect(it.uuid.uuid) }
    }

    /**
     * This function delete generic [TimedEffect] by removing it.
     */
    fun deleteEffect(uuid: ParcelUuid) {
        SdkLogger.debug(TAG, "deleteEffect = $uuid")
        // Published at once and the add-audio effect returns if the list becomes empty; the
        // repository removal runs even if the uuid was not on the timeline.
        getEffects()
            .filter { it.uuid != uuid }
            .also { handleEffectsImmediately(it) }
        effectsRepository.removeEffect(uuid.uuid)
    }

    private fun deleteEffect(effectToRemove: TimedEffect, fromReplace: Boolean) {
        SdkLogger.debug(TAG, "deleteEffect = $effectToRemove")
        // Same as the public overload, except that fromReplace can stop the add-audio effect from
        // coming back.
        getEffects()
            .filter { it.uuid != effectToRemove.uuid }
            .also { handleEffectsImmediately(it, fromReplace) }
        effectsRepository.removeEffect(effectToRemove.uuid.uuid)
    }

    fun deleteRecord(
        currentRecords: List<VideoRecordRange>,
        record: VideoRecordRange,
        minEffectDuration: Long
    ) {
        SdkLogger.debug(TAG, "deleteRecord = $record")
        // The map is built before deletion, so offsets still refer to the old record layout.
        val effectsUuidMap = uuidToEffectMap(currentRecords)
        // Effects that start inside the removed record are deleted.
        effectsUuidMap[record.mediaId]?.let { deleteEffects(it) }
        val startIndex = currentRecords.indexOfFirst { it.mediaId == record.mediaId }
        // Effects of later records move back by the removed record's duration; e.g. removing a
        // 4000 ms record shifts them by -4000.
        moveEffectsOnTimeline(
            effectsUuidMap,
            currentRecords.subList(startIndex + 1, currentRecords.size),
            -record.providePlaybackDurationMs()
        )
        val updatedRecords = currentRecords.filter { it.mediaId != record.mediaId }
        // The trim limit is the total length of the remaining records, so effects that now run
        // past the end are cut.
        val effects = updatedRecords.calculateDuration()
            .let { trimLongEffects(it) }
        invalidateEffectsByDuration(effects, minEffectDuration)
    }

    /**
     * Calculate top available index in timeline for the range
     */
    fun getAvailableTimelineIndex(
        startPositionMs: Long,
        minDurationMs: Long
    ): Int {
        // Ignores the add-audio effect and can append a line when none is free.
        return calculateTimelineIndex(true, startPositionMs, minDurationMs)
    }

    /**
     * This flag reports about editor session changes.
     */
    fun hasChanges(): Boolean = getEffects().any { it !is AddAudioButtonEffect }

    /**
     * This function sets a new [DurationHelper] and refreshes the timeline effects.
     */
    fun prepare(durationHelper: DurationHelper) {
        SdkLogger.debug(TAG, "Prepare")
        this.durationHelper = durationHelper
        // Reapplies line trimming and publishing to the current list; repository effects are not
        // rebuilt.
        handleEffects(getEffects())
    }

    /**
     * This function extracts music raw data and attaches it to the effect as wave data.
     */
    suspend fun provideMusicEffectWithWaveData(original: EditorMusicEffect): EditorMusicEffect {
        val startTime = SystemClock.elapsedRealtime()
        // Raw data is extracted first because it may take long; the elapsed time and thread are
        // logged.
        val data = musicDataExtractor.extractRawData(original.playUri, reduce = true)
        // The current list is read after extraction, so changes made to the effect meanwhile, such
        // as volume, are kept; original is used only when the effect is not on the timeline.
        val actualEffect = getEffects().firstOrNull { it.uuid == original.uuid } as? EditorMusicEffect
        val effect = (actualEffect ?: original).copy(waveData = data)
        val delta = SystemClock.elapsedRealtime() - startTime
        SdkLogger.debug(TAG, "provideMusicEffectWithWaveData time = $delta, isMain = ${Thread.currentThread().id == Looper.getMainLooper().thread.id}")
        return effect
    }

    /**
     * Clears the selected effect.
     */
    fun removeEffectSelection() {
        selectEffect(null)
    }

    /**
     * This function replace sticker effect.
     */
    suspend fun replaceStickerEffect(params: StickerEffectCreationParams) {
        SdkLogger.debug(TAG, "replaceStickerEffect = ${params.id}")
        // Works only when the selected effect is a sticker; otherwise it logs and returns.
        val oldEffect = (selectedEffect as? ObjectEffect.StickerEffect) ?: run {
            SdkLogger.warning(TAG, "Cannot replace sticker: selected is null!")
            return
        }

        val newEffectId = ParcelUuid(UUID.randomUUID())
        val gifFileUri = sessionHelper.saveGif(newEffectId.toString(), params.stickerBuffer) ?: run {
            SdkLogger.warning(TAG, "Cannot save sticker = ${params.id}")
            return
        }

        val rect = RectParams()
        val newDrawable = VideoEffectsHelper.createGifEffect(newEffectId.uuid, gifFileUri, rect)
        // The copy keeps the old start, duration, line and coordinates, and only the id, file,
        // title and hi-res flag change.
        val newEffect = oldEffect.copy(
            uuid = newEffectId,
            uri = gifFileUri,
            isHiRes = false,
            title = params.title
        )
        // Deleted with fromReplace true, so emptying the timeline in between does not bring back
        // the add-audio effect.
        deleteEffect(oldEffect, true)
        addObjectEffect(newEffect)

        rect.setCoordinates(
            oldEffect.coordinatesParams.x,
            oldEffect.coordinatesParams.y,
            oldEffect.coordinatesParams.width,
            oldEffect.coordinatesParams.height,
            oldEffect.coordinatesParams.scale,
            oldEffect.coordinatesParams.rotation,
            Matrix()
        )

        // The repository effect uses the old start, with its duration taken from
        // getNewEffectMinDurationMs at call time.
        val editorEffect = createVisualTypedEffect(
            newDrawable,
            oldEffect.startOnTimelineMs.toInt(),
            getNewEffectMinDurationMs().toInt()
        )
        effectsRepository.addEffect(editorEffect)
        loadHiResolutionGif(newEffectId, gifFileUri, params.hiResUrl)
    }

    /**
     * This function changes selection in editor timeline.
     */
    fun selectEffect(objectEffect: TimedEffect?) {
        // Posted, so the selection reaches observers and selectedEffect later on the main thread.
        _selectedEffect.postValue(objectEffect)
    }

    /**
     * This function changes selected track volume.
     */
    fun setSelectedTrackVolume(volume: Int) {
        SdkLogger.debug(TAG, "setSelectedTrackVolume = $volume")
        _selectedEffect.value?.let {
            if (it is EditorMusicEffect) {
                (getEffects().find { eff -> eff.uuid == it.uuid } as EditorMusicEffect)
                    .copy(volume = volume / 100f)
                    .also { newEffect -> updateEffect(newEffect) }
            }
        }
    }

    fun updateAllCaptions(newEffects: List<ObjectEffect.TextEffect>) {
        SdkLogger.debug(TAG, "updateAllCaptions new count = ${newEffects.size}")
        // Each caption is published on its own through updateEffect.
        newEffects.forEach { updateEffect(it) }
    }

    /**
     * This function replace old [TimedEffect] in global LiveData list by a new one.
     */
    fun updateEffect(effect: TimedEffect) {
        // Set when an effect with the same uuid exists; only then is a list published.
        var changed = false
        val effects = getEffects().map {
            if (it.uuid == effect.uuid) {
                changed = true
                if (effect.uuid == selectedEffect?.uuid) {
                    // A selected effect is replaced in the selection with setValue, so this path
                    // needs the main thread.
                    _selectedEffect.value = effect
                }
                effectsRepository.findEffect(effect.uuid.uuid)?.let {
                    // The repository copy gets the new timing, and for text effects possibly a new
                    // drawable.
                    effectsRepository.updateEffect(prepareUpdatedEffect(it, effect))
                }
                effect
            } else it
        }
        SdkLogger.debug(TAG, "updateEffect, changed = $changed, $effect")
        if (changed) {
            handleEffects(effects)
        }
    }

    fun updateEffectCoordinates(
        effect: TimedEffect,
        coordinatesParams: ObjectEffectCoordinatesParams,
    ) {
        // Moving a caption moves all captions, scaled from this caption's current coordinates.
        if (effect.isCaptionEffect()) {
            val originScaleCoordinatesParams =
                (effect as ObjectEffect.TextEffect).coordinatesParams
            updateCaptionsCoordinates(
                originScaleCoordinatesParams,
                coordinatesParams
            )
        } else {
            updateCoordinatesParams(effect, coordinatesParams)?.also { updateEffect(it) }
        }
    }

    fun updateRecord(
        currentRecords: List<VideoRecordRange>,
        record: VideoRecordRange,
        minEffectDuration: Long
    ) {
        SdkLogger.debug(TAG, "updateRecord = $record")
        // Effects grouped by the record they start in, with offsets measured against the old
        // layout.
        val oldRecord = prepareEffectUuidMap(currentRecords)[record.mediaId]

        if (oldRecord != null) {
            val previousStartPositionMs =
                currentRecords.first { it.mediaId == record.mediaId }.playFromMs
            if (record.playFromMs != previousStartPositionMs) {
                // stick effects to the new start position of video
                if (record.playFromMs > previousStartPositionMs) {
                    // cut effect start
                    val startPositionDiff = record.playFromMs - previousStartPositionMs
                    // Effects at or after the diff, e.g. offset 2500, stay inside and move back by
                    // 2000 to offset 500.
                    val shiftedEffects = oldRecord.filter {
                        it.offsetFromStartOfVideo >= startPositionDiff
                    }
                    // Effects before the diff, e.g. offset 500, are passed a duration of 2000 -
                    // 500 = 1500 and a position of -500.
                    val outboundEffects = oldRecord.filter {
                        it.offsetFromStartOfVideo < startPositionDiff
                    }.map {
                        val effectDurationMs = startPositionDiff - it.offsetFromStartOfVideo
                        val newStartPositionMs = -it.offsetFromStartOfVideo
                        it.effect.changeEffectDurationAndPosition(
                            effectDurationMs,
                            newStartPositionMs
                        )
                    }

                    // The short check runs on the adjusted outbound effects against
                    // minEffectDuration.
                    deleteShortEffects(outboundEffects, minEffectDuration)

                    // Shifted and adjusted effects are merged into the current list by uuid.
                    updateEffects(
                        shiftedEffects.map {
                            it.effect.changeEffectDurationAndPosition(0, -startPositionDiff)
                        } + outboundEffects)
                } else {
                    // correcting effects offset from video start
                    val startPositionDiff = previousStartPositionMs - record.playFromMs
                    updateEffects(oldRecord.map {
                        it.effect.changeEffectDurationAndPosition(0, startPositionDiff)
                    })
                }
            }
        }
        // The edited record replaces the old one so the trim limit uses its new playback length.
        val records = currentRecords.map {
            if (it.mediaId == record.mediaId) {
                record
            } else {
                it
            }
        }
        val effects = records.calculateDuration()
            .let { trimLongEffects(it) }
        invalidateEffectsByDuration(effects, minEffectDuration)
    }

    /**
     * Fetch line for captions.
     * If caption already exists, use it's line, otherwise get the line above the topmost one.
     */
    private fun calculateTimelineIndexForCaptions(currentEffects: List<TimedEffect>): Int {
        return currentEffects
            .firstOrNull { it.isCaptionEffect() }?.run { timelineIndex }
            ?: (currentEffects
                .maxOfOrNull { it.timelineIndex } ?: -1)
                .let { topLevelIndex ->
                    // Check whether a new line is available for captions
                    if (topLevelIndex >= timelineCount - 1) {
                        _timelineCount++
                        timelineCount - 1 // last index
                    } else topLevelIndex + 1
                }
    }

    /**
     * An effect together with its offset from the start of the record whose window contains its
     * start.
     */
    data class Data(val effect: TimedEffect, val offsetFromStartOfVideo: Long)

    /**
     * top is the lowest used line and bottom the number of lines above the highest used one; their
     * sum is how many lines invalidateTimelineCount removes, and top is also the index shift.
     */
    data class Lines(val top: Int, val bottom: Int) {

        val count = top + bottom
    }

    companion object {

        const val MAX_VISIBLE_TIMELINE_COUNT = 4
        const val TAG = "TimelineManager"
        /**
         * Minimum line count that trimming keeps and that clear and invalidateIndices fall back
         * to.
         */
        const val INIT_TIMELINE_COUNT = 2
        /**
         * Default length in ms for new text and sticker effects and the reserved room when
         * choosing a line.
         */
        const val MIN_EFFECT_DURATION = 3000L
        /**
         * Music effects shorter than this many ms are not added.
         */
        private const val ALLOWED_EFFECT_DURATION = 500L
    }
}
