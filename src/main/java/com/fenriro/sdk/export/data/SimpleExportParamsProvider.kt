/*
 * Builds the one set of export parameters for a session. It empties and recreates the export
 * directory, then packs the given effects, ranges, music and video volume into a single
 * ExportParams. The effects get a bottom-right watermark from the injected builder, and the file
 * name is generated.
 */
package com.fenriro.sdk.export.data

import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.core.media.MediaFileNameHelper
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.ext.withWatermark

class SimpleExportParamsProvider(
    private val exportDir: Uri,
    private val mediaFileNameHelper: MediaFileNameHelper,
    private val watermarkBuilder: WatermarkBuilder
) : ExportParamsProvider {

    override fun provideExportParams(
        effects: Effects,
        videoRangeList: VideoRangeList,
        musicEffects: List<MusicEffect>,
        videoVolume: Float
    ): List<ExportParams> {
        // On every call the directory is deleted with all its contents and created again, so files
        // from an earlier export there are lost. toFile requires a file-scheme Uri and throws for
        // any other scheme.
        val destDir = exportDir.toFile().apply {
            deleteRecursively()
            mkdirs()
        }

        return listOf(
            ExportParams.Builder()
                .effects(
                    effects.withWatermark(
                            watermarkBuilder,
                            WatermarkAlignment.BottomRight(
                                marginRightPx = 16.toPx
                            )
                    )
                )
                .fileName(mediaFileNameHelper.generateExportName())
                .debugEnabled(true)
                .videoRangeList(videoRangeList)
                .destDir(destDir)
                .musicEffects(musicEffects)
                .volumeVideo(videoVolume)
                .build()
        )
    }
}
