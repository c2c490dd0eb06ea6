/*
 * Plays picture-in-picture videos through an AV player wrapper on its own work thread. init
 * registers a listener that stores each received frame in a volatile field. update reads that
 * field on the drawing side. input turns each file into a normal-speed range and gives the same
 * list to both the duration helper and the player, so a position in total milliseconds maps onto a
 * range.
 */
package com.fenriro.sdk.playback.pip

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.encoding.AudioDataSender
import com.fenriro.sdk.core.encoding.AudioEncodeSourceParams
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.core.pip.PictureInPictureDrawData
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.pip.params.PiPParamsSourceType
import com.fenriro.sdk.core.threads.BaseWorkThread
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.ext.DurationHelper

/**
 * Picture-in-picture source that plays its videos with the AV player on this thread; the
 * compositor draws the latest decoded frame. Its sound plays on the device, not into the
 * recording.
 */
internal class AVPlayerPiPSource(private val context: Context) : BaseWorkThread<Handler>("AVPlayerPiPSource") {

    /**
     * The audio output is fixed to AudioTrack.
     */
    private val player = AVPlayerFactory(context, AVPlayerAudioOutputType.AUDIO_TRACK).providePlayerWrapper()
    private val durationHelper = DurationHelper()

    @Volatile
    private var frame: PlayerVideoFrameListener.Frame? = null

    val type: PiPParamsSourceType = PiPParamsSourceType.EXTRA
    val audioEncodeParams = AudioEncodeSourceParams.BufferAudio()
    /**
     * Becomes true with the first frame received. A null frame from the listener makes it false
     * again.
     */
    val isReadyToPlay: Boolean
        get() = frame != null

    /**
     * myLooper requires this handler to be constructed on the work thread itself.
     */
    override fun constructHandler() = Handler(requireNotNull(Looper.myLooper()))

    fun init() {
        player.init(object : PlayerVideoFrameListener {
            override fun onBeginVideoFrameReceive() {}

            override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame?) {
                this@AVPlayerPiPSource.frame = frame
            }
        })
    }

    fun input(files: List<PictureInPictureSourceParams>) {
        val ranges = files.map {
            VideoRecordRange(
                durationMs = DurationExtractor().extractDurationMilliSec(context, it.uri),
                speed = 1f,
                sourceUri = it.uri,
                type = VideoSourceType.PIP,
                pipApplied = true,
                containsAudio = true
            )
        }
        durationHelper.setVideoRanges(ranges)
        player.putVideoRanges(ranges)
        // Volume comes from the first file only. An empty list leaves the volume unchanged.
        files.firstOrNull()?.let { setVolume(it.playbackVolume) }
    }

    /**
     * Preparing only seeks to position 0.
     */
    fun prepareToPlay() = seekTo(0L)

    fun play(audioDataSender: AudioDataSender?, timeBaseNs: Long) = player.play(true)

    fun stopPlayback() = player.pause()

    /**
     * positionMs is narrowed with toInt, so values above Int.MAX_VALUE wrap. The helper then turns
     * the total position into a time bundle for the player.
     */
    fun seekTo(positionMs: Long) = player.seekTo(durationHelper.getTimeBundleFromTotalPosition(positionMs.toInt()), false)

    fun setVolume(volume: Float) = player.setVideoVolume(volume)

    fun release(onReleased: () -> Unit) = player.release(onReleased)

    /**
     * Frames decoded into a texture can be drawn; none before the first frame.
     */
    fun update(): PictureInPictureDrawData? = (frame as? PlayerVideoFrameListener.Frame.Rgb)?.let {
        // Any frame that is not Rgb gives null, just as no frame does.
        PictureInPictureDrawData(it.tex, true, false, it.params.textureMatrix, it.params.width, it.params.height)
    }

    fun onUpdateFinished() {}
}
