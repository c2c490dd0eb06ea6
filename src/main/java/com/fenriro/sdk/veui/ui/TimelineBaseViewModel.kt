/*
 * Base view model for a timeline editor that keeps a list of timed effects of type T spread over
 * numbered timeline rows, drives a shared VideoPlayer and collects video thumbnails. prepare()
 * takes a player from the provider and wires it up: video ranges, effects, music and callbacks.
 * After that, player callbacks feed position, viewport and total duration back into LiveData.
 * Every edit to the effect list ends in setEffectListInternal, which lets the subclass add rows
 * and re-index before publishing and then refreshes add-action availability. Seek requests go
 * through a channel to a collector that skips moves shorter than one frame. release() has to run
 * to unhook the repository callback and return the player, and onCleared stops the thumbnails and
 * removes the forever observer.
 */
package com.fenriro.sdk.veui.ui

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.micro2milli
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbCollectorsCache
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import java.util.SortedSet
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import com.fenriro.sdk.veui.domain.getMusicEffects

/**
 * Subclasses supply the row count, the thumbnail collector name, the add-effect error, selection
 * handling, the file-deletion policy and row re-indexing.
 */
abstract class TimelineBaseViewModel<T : TimedEffect>(
    private val context: Context,
    private val videoPlayerProvider: VideoPlayerProvider,
    val maskRenderFactory: IMaskRendererFactory,
    val effectsRepository: EffectsRepository,
    val sessionHelper: EditorSessionHelper,
    private val mediaSizeResolver: MediaSizeResolver,
    private val vibrationManager: VibrationManager,
    val timelineDurationFormatter: DurationFormatter,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val playerScaleType: PlayerScaleType,
    private val aspectRatioProvider: AspectRatioProvider,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val thumbCollectorsCache: ThumbCollectorsCache
) : EditorBaseViewModel(), VideoThumbsMessageConsumer {

    /**
     * Playback position in milliseconds, written by the player callback, the seek collector and
     * the internal observer's clamp.
     */
    val playerPositionMsData = MutableLiveData<Int>()
    private var thumbsCollectorHandler: ThumbCollectorHandler? = null
    /**
     * Set to null when the collector cache invokes the reset lambda given in createThumbCollector.
     */
    private val _thumbsMetaData = MutableLiveData<ThumbCollectorThread.ResultVideoThumbsMeta?>()
    /**
     * Duration from thumbnail metadata, unlike totalVideoDurationMs, which is the sum of the
     * player's range durations.
     */
    var totalDurationMs = 0L

    /**
     * Written from the player callback and read by the position observer and shouldSeekToStart, so
     * the write has to be visible across threads.
     */
    @Volatile
    private var totalVideoDurationMs = 0L

    var videoPlayer: VideoPlayer? = null
    var videoRanges: MutableList<VideoRecordRange> = ArrayList()
    private val _screenViewportData = MutableLiveData<GlViewport>()
    private val thumbsMessageHandler = VideoThumbsMessageHandler(this)
    /**
     * With replay 1, late collectors get the latest thumbnail map, and DROP_OLDEST lets tryEmit
     * replace that map instead of failing.
     */
    private val _indexedThumbBitmapFlow = MutableSharedFlow<Map<ParcelUuid, List<Bitmap>>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val indexedThumbBitmapFlow: SharedFlow<Map<ParcelUuid, List<Bitmap>>> =
        _indexedThumbBitmapFlow.asSharedFlow()
    private val _playState = MutableLiveData(false)
    val mutableEffectListData = MutableLiveData(emptyList<T>())
    private val _selectedEffect = MutableLiveData<T?>(null)
    val baseEffectError = MutableLiveData<Event<EffectError>>()
    /**
     * Whether a new effect may be added; recomputed from possibleAddEffectError.
     */
    private val _addEffectActionAvailable = MutableStateFlow(true)
    /**
     * Capacity 1; each setVideoPosition call sends from its own coroutine, so extra requests
     * suspend until the collector takes the pending one.
     */
    private val sendSeekPositionChannel = Channel<Int>(1)

    /**
     * Snaps the position to the thumbnail duration once it reaches the player's duration. Example:
     * player total 9990, thumbnail total 10000, position 9995 becomes 10000; that triggers the
     * observer again, and since 10000 now equals totalDurationMs, nothing more is set.
     */
    private val internalPositionObserver: Observer<Int> = Observer { positionMs ->
        if (positionMs >= totalVideoDurationMs && positionMs.toLong() != totalDurationMs) {
            playerPositionMsData.value = totalDurationMs.toInt()
        }
        updateAddActionAvailability()
    }

    /**
     * Pushes repository effect changes to the player; prepare registers it and release removes it.
     */
    private val onEffectsChangedCallback: (Effects) -> Unit = { effects ->
        videoPlayer?.setEffects(effects)
    }

    /**
     * Last position actually sent to the player; each new request is compared with it, and stop()
     * resets it to -1.
     */
    private var previousSeekPosition = -1

    init {
        // seek requests are handled one frame apart at most
        viewModelScope.launch {
            sendSeekPositionChannel.consumeAsFlow()
                .flowOn(Dispatchers.Default)
                .collect { positionMs ->
                    onStateChanged()
                    // Example: previous 1000, a request for 1020 is skipped (20 < 33), and a
                    // request for 1040 seeks and is published. onStateChanged runs for skipped
                    // requests as well.
                    if (abs(positionMs - previousSeekPosition) >= MS_PER_FRAME) {
                        videoPlayer?.seekTo(positionMs, false)
                        previousSeekPosition = positionMs
                        playerPositionMsData.postValue(positionMs)
                    }
                }
        }
        // observeForever because a view model has no lifecycle owner; onCleared removes the
        // observer.
        playerPositionMsData.observeForever(internalPositionObserver)
    }

    private fun createThumbCollector() {
        // The handler comes from the cache by collector name; the trailing lambda clears the
        // metadata when the cache invokes it.
        thumbsCollectorHandler = thumbCollectorsCache.getCollectorHandler(
            thumbCollectorName,
            thumbsMessageHandler
        ) {
            _thumbsMetaData.value = null
        }
    }

    /**
     * The session's aspect setting wins, and the provider is the fallback.
     */
    private val selectedAspectRatio: AspectRatio
        get() = sessionHelper.getAspectSettings()?.aspectRatio ?: aspectRatioProvider.provide()

    private fun shouldSeekToStart(): Boolean {
        val currentPosition = playerPositionMsData.value ?: 0
        // Within 100 ms of the end counts as finished. Example: total 10000, position 9950 gives
        // true, so play restarts from 0.
        return abs((totalVideoDurationMs - currentPosition)) <= 100
    }

    private fun stopVideoThumbsThread() {
        thumbsCollectorHandler?.stopCollection()
    }

    fun throwIfDebug(throwable: Throwable, text: String = "") {
        SdkLogger.warning(TAG, text, throwable)
    }

    private fun updateAddActionAvailability() {
        _addEffectActionAvailable.value = possibleAddEffectError == null
    }

    /**
     * The default reports no excess rows, so setEffectListInternal publishes the list unchanged.
     */
    open fun updateTimelineCount(
        effects: List<T>,
        withNewTimeline: Boolean
    ): ExcessLines {
        return ExcessLines(0, 0)
    }

    fun availableToAddEffect(): Boolean {
        val effectError = possibleAddEffectError
        if (effectError != null) {
            // Publishes the error as a one-shot event so the UI can report why adding is refused.
            baseEffectError.setValue(Event(effectError))
        }
        return effectError == null
    }

    fun seekToPlayerPosition(positionMs: Int) {
        videoPlayer?.seekTo(positionMs, false)
    }

    /**
     *  Calculate max possible effect duration for selected timeline index with
     *  startPositionMs as start position
     */
    fun calculateEffectDurationMs(
        timelineIndex: Int,
        startPositionMs: Long,
        totalDurationMs: Long
    ): Long {
        // Finds the nearest effect at or after the start on the same row, leaving out the selected
        // effect. The parameter totalDurationMs shadows the property. Example: start 2000, others
        // at 5000 and 8000, total 10000 gives min(3000, 10000) = 3000.
        val sortedEffects = currentEffects.filter {
            it.uuid != selectedEffect.value?.uuid && it.timelineIndex == timelineIndex && it.startOnTimelineMs >= startPositionMs
        }.minByOrNull { it.startOnTimelineMs }
        val effectStartTime = sortedEffects?.startOnTimelineMs
        return if (effectStartTime != null)
            min(effectStartTime - startPositionMs, totalDurationMs)
        else totalDurationMs
    }

    /**
     *  Find timeline index for the effect with [startPositionMs] start position
     *  and [minDurationMs] duration. Among the available indexes the one whose nearest
     *  following effect starts latest is taken.
     */
    open fun calculateTimelineIndex(
        currentEffects: List<T>,
        startPositionMs: Long,
        minDurationMs: Long
    ): Int? {
        // Example: rows 0 and 1 are free, row 0's next effect starts at 4000 and row 1 has none
        // (Long.MAX_VALUE), so row 1 is chosen. Returns null when no row is free.
        return getAvailableTimelineIndices(
            currentEffects,
            startPositionMs,
            minDurationMs
        ).map { index ->
            // get effect with min start position for each available index
            val nearestEffect = currentEffects
                .filter { it.timelineIndex == index && it.startOnTimelineMs > startPositionMs }
                .minByOrNull { it.startOnTimelineMs }
            val effectStartPosition = nearestEffect?.startOnTimelineMs ?: Long.MAX_VALUE
            index to effectStartPosition
        }
            // take index with max effect start position, the lowest index wins a tie
            .maxByOrNull { it.second }?.first
    }

    fun changeEffectSelection(effect: T?) {
        setPlayState(false)
        // Selecting the already-selected effect clears the selection, and playback is paused
        // either way.
        if (effect == null || selectedEffectValue == effect) {
            removeEffectSelection()
        } else {
            selectEffect(effect)
        }
    }

    fun changePlayState() {
        // Does nothing if the value is null, although it starts as false.
        playState.value?.let {
            setPlayState(!it)
        }
    }

    fun clearPlayerSurfaceHolder(surfaceHolder: SurfaceHolder) {
        videoPlayer?.clearSurfaceHolder(surfaceHolder)
    }

    fun deleteEffect(effect: T) {
        val effectsList = currentEffects
        // The subclass decides whether the effect's file goes too; removal from the list matches
        // by uuid.
        if (shouldDeleteEffectFile(effect)) {
            deleteEffectFile(effect)
        }
        val updatedList = effectsList.filter { it.uuid != effect.uuid }
        setEffectListInternal(updatedList)
    }

    open fun deleteEffectFile(effect: TimedEffect) {
        val effectNameWithoutExt = effect.uuid.toString()
        // Effect files are named after the effect's uuid, so every file with that base name is
        // removed, whatever its extension.
        sessionHelper.clearFiles { it.nameWithoutExtension == effectNameWithoutExt }
    }

    fun deleteEffects(effects: List<T>) {
        val effectsList = currentEffects.toMutableList()
        // Removal is by uuid, not by instance; the set gives constant-time lookups.
        val deleteEffectsSet = effects.map { it.uuid }.toSet()
        // clear effect files
        for (effect in effects) {
            if (shouldDeleteEffectFile(effect)) {
                deleteEffectFile(effect)
            }
        }
        val updatedEffectList = effectsList.filterNot { effect ->
            deleteEffectsSet.contains(effect.uuid)
        }
        setEffectListInternal(updatedEffectList)
    }

    open fun deleteSelectedEffect() {
        // Does nothing when no effect is selected.
        val effect = selectedEffectValue ?: return
        deleteEffect(effect)
        removeEffectSelection()
    }

    fun findEffectByUuid(uuid: ParcelUuid): T? = currentEffects.find { it.uuid == uuid }

    val addEffectActionAvailable: LiveData<Boolean>
        get() = _addEffectActionAvailable.asLiveData().distinctUntilChanged()

    /**
     * Returns sorted set of timeline indexes that are free at [startPositionMs]
     * for an effect of [minDurationMs] duration
     */
    fun getAvailableTimelineIndices(
        currentEffects: List<T>,
        startPositionMs: Long,
        minDurationMs: Long
    ): SortedSet<Int> {
        // A row is taken if the start falls in [effectStart - minDuration, effectStart +
        // duration], bounds included. Example: an effect at 3000 lasting 2000 with minDuration
        // 1000 blocks 2000..5000, so a start of 2500 is taken and 5500 is free.
        val usedTimelineIndices = currentEffects
            .filter {
                val streakStart = it.startOnTimelineMs - minDurationMs
                val streakEnd = it.startOnTimelineMs + it.effectDurationMs
                startPositionMs <= streakEnd && streakStart <= startPositionMs
            }.map { it.timelineIndex }.toSet()
        // Rows are 0 until timelineCount, returned in ascending order.
        return (0 until timelineCount).toSet()
            .subtract(usedTimelineIndices)
            .toSortedSet()
    }

    val currentEffects: List<T>
        get() = effectListData.value ?: emptyList()

    abstract val timelineCount: Int

    val effectListData: LiveData<List<T>>
        get() = mutableEffectListData

    val playState: LiveData<Boolean>
        get() = _playState

    val preferredVideoSize: Size
        get() {
            // The optimal editor resolution, fitted to the selected aspect ratio.
            val videoResolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
            return mediaSizeResolver.resolveSize(
                videoResolution,
                selectedAspectRatio
            )
        }

    fun getScreenViewportData(): LiveData<GlViewport> {
        return _screenViewportData
    }

    val selectedEffect: LiveData<T?>
        get() = _selectedEffect

    val selectedEffectValue: T?
        get() = selectedEffect.value

    abstract val thumbCollectorName: String

    val thumbsMetaData: LiveData<ThumbCollectorThread.ResultVideoThumbsMeta?>
        get() = _thumbsMetaData.distinctUntilChanged()

    override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        // With DROP_OLDEST, tryEmit replaces the buffered map instead of suspending.
        _indexedThumbBitmapFlow.tryEmit(data)
    }

    override fun handleVideoThumbsCollectionError(e: Throwable) {
        super.handleVideoThumbsCollectionError(e)
    }

    override fun handleVideoThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        // Stores the duration in milliseconds, publishes the metadata and recomputes add
        // availability.
        totalDurationMs = meta.totalDurationMicroSec.micro2milli()
        _thumbsMetaData.value = meta
        onStateChanged()
    }

    fun makeOneShotVibration(durationMs: Long) {
        vibrationManager.vibrate(durationMs)
    }

    fun notifyCurrentPosition() {
        playerPositionMsData.run {
            // Reassigns the current value, or 0 when unset, so that observers, including the
            // internal clamp, run again.
            value = value ?: 0
        }
    }

    override fun onCleared() {
        super.onCleared()
        stopVideoThumbsThread()
        playerPositionMsData.removeObserver(internalPositionObserver)
    }

    open fun onStateChanged() = updateAddActionAvailability()

    open fun prepare(
        surfaceHolder: SurfaceHolder,
        videoRanges: List<VideoRecordRange>
    ) {
        // The provider hands out the player for the preferred size; the range list is rebuilt as
        // copies carrying the repository's additional audio volume, so the caller's list is left
        // unchanged.
        val videoPlayer = videoPlayerProvider.getInstance(preferredVideoSize)
        val additionalAudioVolume = effectsRepository.additionalAudioVolume
        this.videoRanges = mutableListOf<VideoRecordRange>()
            .apply {
                videoRanges.forEach { videoRange ->
                    add(videoRange.copy(additionalAudioSourceVolume = additionalAudioVolume))
                }
            }

        this.videoPlayer = videoPlayer

        // When the player is not prepared it stays assigned but unconfigured, and only a warning
        // is logged.
        if (videoPlayer.isPrepared()) {
            with(videoPlayer) {
                enableObjectEffects(canDrawObjectEffects())
                setScaleType(playerScaleType)
                setCallback(videoPlayerCallback)
                setSurfaceHolder(surfaceHolder)
                setVolume(effectsRepository.originalVideoVolume)
                setVideoRanges(this@TimelineBaseViewModel.videoRanges, 0)
                setEffects(effectsRepository.effects)
                // Registered here, removed in release().
                effectsRepository.addEffectsCallback(onEffectsChangedCallback)
                // Goes through the overridable setMusicEffects rather than the player directly, so
                // subclasses can step in.
                this@TimelineBaseViewModel.setMusicEffects(effectsRepository.getMusicEffects().toList())
            }
        } else {
            SdkLogger.warning(TAG, "Player error: Player is not prepared")
        }
    }

    open fun canDrawObjectEffects(): Boolean {
        return false
    }

    open fun setMusicEffects(musicEffects: List<MusicEffect>) {
        videoPlayer?.setMusicEffects(musicEffects)
    }

    fun provideThumbAspect(): Float {
        // Fixed uses its own ratio; ByVideo follows the selected video aspect ratio.
        return when (val thumbAspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> thumbAspect.aspectRatio.aspect
            is ThumbAspect.ByVideo -> selectedAspectRatio.aspect
        }.toFloat()
    }

    open fun release() {
        // Unhooks the callback, returns the player to the provider, clears selection, stops
        // thumbnails and empties the list.
        effectsRepository.removeEffectsCallback(onEffectsChangedCallback)

        videoPlayer?.let {
            videoPlayerProvider.releaseInstance(it)
        }
        videoPlayer = null

        removeEffectSelection()
        stopVideoThumbsThread()
        mutableEffectListData.value = emptyList()
    }

    internal val videoPlayerCallback: VideoPlayer.Callback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            // Finishing resets the play state, and the next play then restarts via
            // shouldSeekToStart.
            if (state == PlayerState.FINISHED) {
                setPlayState(false)
            }
            updateAddActionAvailability()
        }

        override fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {
            // Sums the range lengths. Example: 0..4000 and 1000..7000 give 4000 + 6000 = 10000.
            totalVideoDurationMs = durationsMs.sumOf { it.last - it.first }
        }

        override fun onVideoPositionChanged(positionMs: Int) {
            // postValue, so this works from any thread.
            playerPositionMsData.postValue(positionMs)
        }

        override fun onViewportChanged(viewport: GlViewport) {
            _screenViewportData.postValue(viewport)
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            SdkLogger.warning(TAG, "Playback error: $error")
        }
    }

    val effectError: LiveData<Event<EffectError>>
        get() = baseEffectError
    abstract val possibleAddEffectError: EffectError?
    open fun removeEffectSelection() {
        // postValue applies later, so selectedEffectValue read right after this still returns the
        // old selection.
        _selectedEffect.postValue(null)
    }

    fun requestThumbs(thumbParams: ThumbParams, videos: List<VideoRecordRange>) {
        // The image count per screen is scaled. Example: 8 images at scale 1.5 gives 12. Each
        // video range becomes a request with its own play range and rotation.
        val requestParams = ThumbRequestParams(
            ThumbRequestParams.ThumbsConfig(
                thumbWidth = thumbParams.imageWidth,
                thumbHeight = thumbParams.imageHeight,
                numPerScreen = (thumbParams.numImagesPerScreen * thumbParams.scale).toInt(),
                maxTotalDurationMs = TIMELINE_ONE_SCREEN_DURATION_MS
            ),
            videos.map {
                ThumbRequestParams.ThumbVideoRequestParams(
                    mediaId = it.mediaId,
                    videoUri = it.sourceUri,
                    playRangeMs = it.playFromMs..it.playToMs,
                    videoRotation = it.rotation
                )
            }
        )
        // Gets a handler from the cache for each request, then sends the parameters before asking
        // it to collect everything.
        createThumbCollector()

        thumbsCollectorHandler?.apply {
            sendRequestParams(requestParams)
            sendCollectAll()
        }
    }

    fun restartPlayback() {
        // Seeks and plays directly; setPlayState(true) then only updates state and does nothing if
        // playback is already marked as playing.
        videoPlayer?.seekTo(0, false)
        videoPlayer?.play(false)
        setPlayState(true)
    }

    abstract fun selectEffect(effect: T)

    fun setEffectListInternal(
        effects: List<T>,
        withNewTimeline: Boolean = false
    ) {
        // The subclass counts rows needed above and below. Example: ExcessLines(1, 0) has count 1,
        // so the effects are re-indexed with a top offset of 1.
        val excessLines = updateTimelineCount(effects, withNewTimeline)
        val effectsToPublish = if (excessLines.count > 0) {
            updateEffectsIndexes(excessLines.top, effects)
        } else {
            effects
        }
        // Set synchronously, so this must run on the main thread.
        mutableEffectListData.value = effectsToPublish

        onStateChanged()
        notifyCurrentPosition()
    }

    fun setPlayState(playing: Boolean, immediate: Boolean = false) {
        SdkLogger.debug(TAG, "setPlayState current = ${_playState.value}, playing = $playing")
        // Compares with the current value, which can lag behind a postValue that is still pending.
        if (_playState.value == playing) {
            return
        }
        if (immediate) {
            // immediate uses setValue and so needs the main thread; otherwise the change is
            // posted.
            _playState.value = playing
        } else {
            _playState.postValue(playing)
        }
        if (playing) {
            // Starting playback clears the selection and rewinds to 0 when within 100 ms of the
            // end.
            removeEffectSelection()
            if (shouldSeekToStart()) {
                videoPlayer?.seekTo(0, false)
            }
            videoPlayer?.play(false)
        } else {
            videoPlayer?.pause()
        }
    }

    fun setSelectedEffect(effect: T) {
        setPlayState(false)
        _selectedEffect.value = effect
    }

    fun setVideoPosition(positionMs: Int, pauseVideo: Boolean, fromUser: Boolean) {
        // pauseVideo true pauses, false plays; the seek itself is queued through the channel.
        setPlayState(!pauseVideo)
        viewModelScope.launch {
            sendSeekPositionChannel.send(positionMs)
        }
    }

    open fun stop() {
        setPlayState(false)
        // The next seek request is compared against -1 instead of the last position.
        previousSeekPosition = -1
    }

    abstract fun shouldDeleteEffectFile(effect: T): Boolean

    open fun updateEffect(effect: T): Boolean {
        // NOTE: do not delete effect file!

        var effectUpdated = false

        // Replaces by uuid and keeps the order. The list is republished even when nothing matched,
        // and the method then returns false.
        val updatedEffectList = currentEffects.map { currentEffect ->
            if (currentEffect.uuid == effect.uuid) {
                effectUpdated = true
                effect
            } else {
                currentEffect
            }
        }
        setEffectListInternal(updatedEffectList)
        selectedEffectValue?.let { curEffect ->
            // synchronize list elements and selected one
            if (curEffect.uuid == effect.uuid) {
                // Re-selects the new instance so the selection holds the updated object.
                selectEffect(effect)
            }
        }
        notifyCurrentPosition()
        return effectUpdated
    }

    /**
     * Batch effect list setting. Could be used to update effects without update of entire list.
     * Effects with the same uuid are replaced, the new ones are appended to the end of the list.
     */
    fun updateEffects(newEffects: List<T>) {
        // Example: current [A, B, C], new [B', D] gives [A, C, B', D].
        val effectsSet = newEffects.map { it.uuid }.toSet()
        val nonInterceptedEffects = currentEffects.filterNot { it.uuid in effectsSet }
        setEffectListInternal(nonInterceptedEffects + newEffects)
        notifyCurrentPosition()
    }

    abstract fun updateEffectsIndexes(
        topOffset: Int,
        effects: List<T>
    ): List<T>

    data class ExcessLines(val top: Int, val bottom: Int) {
        // Total number of extra rows; above zero, setEffectListInternal re-indexes.
        val count = top + bottom
    }

    companion object {
        private const val TAG = "TimelineBaseViewModel"
        /**
         * Sent as the maximum total duration in thumbnail requests.
         */
        const val TIMELINE_ONE_SCREEN_DURATION_MS = 10000L
        /**
         * 33 ms, about one frame at 30 fps; the seek collector's minimum distance.
         */
        const val MS_PER_FRAME = 33
    }
}
