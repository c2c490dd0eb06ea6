/*
 * Holds everything one export needs. size simply forwards maskRenderSize, and extraAudioFile
 * derives the sound-track path from destDir and fileName: fileName "clip" gives clip.m4a in
 * destDir. Builder fills only the seven leading fields. A built instance therefore keeps the
 * defaults for resolution, the 9:16 aspect ratio, the 0 by 0 mask size and HEVC, and other values
 * come through copy() or the constructor.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.io.File

/**
 * One video to export: fileName.mp4 in destDir, made from the ranges with the effects and music.
 * The frame size is maskRenderSize, worked out from the resolution and aspect ratio before export.
 */
data class ExportParams(
    val effects: Effects,
    val fileName: String,
    val destDir: File,
    val videoRangeList: VideoRangeList,
    val musicEffects: List<MusicEffect>,
    val volumeVideo: Float,
    val debugEnabled: Boolean = false,
    val resolution: VideoResolution = VideoResolution.Auto,
    val aspectRatio: AspectRatio = AspectRatio(9.0 / 16.0),
    val maskRenderSize: Size = Size(0, 0),
    val useHevcIfPossible: Boolean = false,
) {
    /**
     * Frame size used by the encoder and the export works. It is whatever maskRenderSize holds, so
     * it stays 0 by 0 until a computed size is passed in.
     */
    val size: Size
        get() = maskRenderSize

    /**
     * The exported sound track, beside the video.
     */
    val extraAudioFile: Uri
        get() = Uri.fromFile(File(destDir, "$fileName.m4a"))

    /**
     * Each setter stores its value and returns this builder through apply, so calls chain. Fields
     * left unset keep the defaults below.
     */
    class Builder {
        private var effects = Effects()
        // With the default name the outputs are export.mp4 and export.m4a.
        private var fileName = "export"
        private var destDir = File("")
        private var videoRangeList = VideoRangeList(emptyList())
        private var musicEffects = emptyList<MusicEffect>()
        // Original video sound at full volume unless changed.
        private var volumeVideo = 1f
        private var debugEnabled = false

        fun effects(effects: Effects) = apply { this.effects = effects }
        fun fileName(fileName: String) = apply { this.fileName = fileName }
        fun destDir(destDir: File) = apply { this.destDir = destDir }
        fun videoRangeList(videoRangeList: VideoRangeList) = apply { this.videoRangeList = videoRangeList }
        fun musicEffects(musicEffects: List<MusicEffect>) = apply { this.musicEffects = musicEffects }
        fun volumeVideo(volumeVideo: Float) = apply { this.volumeVideo = volumeVideo }
        fun debugEnabled(debugEnabled: Boolean) = apply { this.debugEnabled = debugEnabled }

        // Passes the fields by position in constructor order. The remaining constructor parameters
        // take their declared defaults.
        fun build() = ExportParams(effects, fileName, destDir, videoRangeList, musicEffects, volumeVideo, debugEnabled)
    }
}
