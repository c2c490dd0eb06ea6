/*
 * Backs the editor's video preview by forwarding surface, play and seek requests to the player
 * state helper and exposing that helper's viewport, playback, position and effects streams as
 * LiveData. A DurationHelper fed the helper's video ranges at construction supplies the total
 * duration used to convert between seek percentages and milliseconds. On creation the model
 * restarts playback from zero if the player sits at the end, then collects the position flow to
 * keep the formatted time text and the percent value in step.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs
import kotlinx.coroutines.launch
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

class VideoPreviewV2ViewModel(
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    timelineEffectsHelper: TimelineManager,
) : ViewModel() {

    internal val screenViewportData: LiveData<GlViewport> = videoPlayerHelper.screenViewportData

    internal val effectsData: LiveData<List<TimedEffect>> = timelineEffectsHelper.effectsData

    internal val playerPositionData: LiveData<Long> = videoPlayerHelper.playerPositionFlow.asLiveData()
    internal val playerPositionPercentsData: LiveData<Int> get() = _playerPositionPercentsData
    val playerPositionTextData: LiveData<String> get() = _playerPositionTextData

    internal val playbackData: LiveData<Boolean> = videoPlayerHelper.playingData
    /**
     * Recomputed on every read, so it follows whatever size the provider returns at that moment.
     */
    internal val preferredVideoSize: Size
        get() {
            val targetSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
            // resolve the editor video size for the fixed 9:16 aspect ratio
            return mediaSizeResolver.resolveSize(targetSize, EditorAspectSettings._9_16.aspectRatio)
        }

    fun prepareSurface(surfaceHolder: SurfaceHolder) {
        videoPlayerHelper.setSurface(surfaceHolder)
    }

    fun clearSurface(holder: SurfaceHolder) {
        videoPlayerHelper.clearSurface(holder)
    }

    /**
     * Keeps only object effects; the set drops duplicates according to the effects' own equality.
     */
    fun obtainObjectEffects(effects: List<TimedEffect>): Set<ObjectEffect> {
        return effects.filterIsInstance<ObjectEffect>().toSet()
    }

    /**
     * Set video progress where [percent] is a number from [0, 100]
     */
    fun setVideoProgress(percent: Int) {
        // Integer division runs first: for a 12345 ms duration and 50 percent, 12345 / 100 = 123,
        // times 50 gives 6150 ms; 100 percent gives 12300 ms.
        val position = getVideoDuration() / MAX_PLAYBACK_PERCENTS * percent
        SdkLogger.debug("VideoEditorV2", "Preview: setVideoProgress = $percent, position = $position ms")

        videoPlayerHelper.seekToPosition(position)
    }

    private fun getVideoDuration(): Int {
        // Relies on durationHelper, which is declared above the init block and so is already set
        // when init calls this.
        return durationHelper.totalDuration
    }

    fun togglePlay() {
        SdkLogger.debug("VideoEditorV2", "Preview: request toggle play")
        // A null playing value counts as not playing, so the first toggle starts playback.
        play(playbackData.value != true)
    }

    fun play(play: Boolean) {
        SdkLogger.debug("VideoEditorV2", "Preview: request play = $play")
        videoPlayerHelper.playVideo(play)
    }

    private fun getPlayerPositionInPercents(framePositionMillis: Long): Int {
        // Float division truncated by toInt: 6150 ms of 12345 ms is 49.8, reported as 49.
        return (framePositionMillis.toFloat() / getVideoDuration() * MAX_PLAYBACK_PERCENTS).toInt()
    }

    private val _playerPositionTextData: MutableLiveData<String> = MutableLiveData("")
    private val _playerPositionPercentsData: MutableLiveData<Int> = MutableLiveData(0)
    private val durationFormatter = DurationFormatter()

    /**
     * Ranges are read once here, so the total duration reflects the ranges present when the model
     * was built.
     */
    private val durationHelper = DurationHelper().apply {
        setVideoRanges(videoPlayerHelper.videoRanges)
    }

    /**
     * The current position is checked, and anything within 100 ms of the total duration counts as
     * the end.
     */
    init {
        // restart playback from the beginning when the position is at the end of the video
        if (abs(videoPlayerHelper.playerPositionFlow.value - getVideoDuration()) < 100) {
            // With a 12000 ms duration, positions from 11901 to 12099 count as the end; 11900 does
            // not.
            videoPlayerHelper.seekToPosition(0)
            videoPlayerHelper.playVideo(play = true)
        }

        // EmptyCoroutineContext adds nothing, so collection runs on viewModelScope's main
        // dispatcher, where assigning value directly is allowed; text and percent stay at "" and 0
        // until the first emission.
        viewModelScope.launch(EmptyCoroutineContext) {
            videoPlayerHelper.playerPositionFlow.collect { position ->
                _playerPositionTextData.value = durationFormatter.format(position)
                _playerPositionPercentsData.value = getPlayerPositionInPercents(position)
            }
        }
    }

    companion object {

        /**
         * Both the seek conversion and the percent readout use this scale, which is what makes
         * setVideoProgress take 0 to 100.
         */
        private const val MAX_PLAYBACK_PERCENTS = 100
    }
}
