/*
 * Tracks playback for cutting a track. startPlayback prepares the player and loops the range from
 * fromMs to fromMs + rangeMs. It remembers the track so resumePlayback can restart the same loop
 * after stopPlayback has paused and reset the player. Position updates from the player flow into
 * trackCurrentPosition, and getSoundWave resamples raw sound data into waveform heights on
 * waveBlocks. The player is released when the ViewModel is cleared.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TrackCutArgs
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.SoundRawData
import kotlinx.coroutines.launch

class TrackCutViewModel(
    private val audioPlayer: AudioPlayer,
    val durationFormatter: DurationFormatter
) : ViewModel() {

    companion object {
        private const val TAG = "TrackCutViewModel"
    }

    /**
     * Set only by startPlayback; while it is null, resumePlayback does nothing.
     */
    private var selectedTrack: AudioSource? = null
    private var startPlaybackMs: Long = 0
    private var endPlaybackMs: Long = 0
    private val _trackCurrentPosition = MutableLiveData(0L)
    val trackCurrentPosition: LiveData<Long>
        get() = _trackCurrentPosition

    private val _waveBlocks: MutableLiveData<List<Float>> = MutableLiveData()
    val waveBlocks: LiveData<List<Float>>
        get() = _waveBlocks

    val startPlaybackTimestamp: Long
        get() = startPlaybackMs

    val endPlaybackTimestamp: Long
        get() = endPlaybackMs

    init {
        audioPlayer.setPositionUpdateListener {
            // LiveData.setValue must run on the main thread, so the player is expected to call
            // this listener there.
            _trackCurrentPosition.value = it
        }
    }

    fun getSoundWave(soundRawData: SoundRawData?, blocksNumber: Int, audioDurationMs: Long) {
        viewModelScope.launch {
            // A null soundRawData gives null blocks. subList throws if the resampled list holds
            // fewer than blocksNumber entries.
            val blocks: List<Float>? = soundRawData
                ?.getResampleData(
                    blocksNumber.toFloat(),
                    audioDurationMs,
                    audioDurationMs,
                    0L
                )
                ?.subList(0, blocksNumber)
            // Publishes null as well as a list, so observers must handle an empty waveform.
            _waveBlocks.postValue(blocks)
        }
    }

    override fun onCleared() {
        super.onCleared()
        audioPlayer.release()
    }

    /**
     * Only the start moves here; endPlaybackMs keeps its earlier value, 0 at first, until
     * startPlayback sets both.
     */
    fun prepare(args: TrackCutArgs) {
        startPlaybackMs = args.fromPositionMs
    }

    fun resumePlayback() {
        selectedTrack?.let {
            // The track is prepared again because stopPlayback reset the player.
            audioPlayer.prepareTrack(it.uri)
            audioPlayer.playRangeInLoop(startPlaybackMs, endPlaybackMs)
        }
    }

    fun startPlayback(track: AudioSource, fromMs: Long = 0, rangeMs: Long) {
        selectedTrack = track
        audioPlayer.prepareTrack(track.uri)
        startPlaybackMs = fromMs
        // For example, fromMs 5000 and rangeMs 15000 loop the range 5000 to 20000 ms.
        endPlaybackMs = fromMs + rangeMs
        audioPlayer.playRangeInLoop(startPlaybackMs, endPlaybackMs)
    }

    fun stopPlayback() {
        // After pause and reset, the player needs prepareTrack again before it can play, which
        // resumePlayback does.
        audioPlayer.pause()
        audioPlayer.reset()
    }
}
