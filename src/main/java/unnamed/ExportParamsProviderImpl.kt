/*
 * Builds a single ExportParams per call. It creates the destination directory from exportUri and
 * adds a bottom-right watermark from watermarkBuilder when the host's ExportData carries watermark
 * text. It also names the file by the current time in milliseconds.
 */
package unnamed

import android.net.Uri
import androidx.core.net.toFile
import com.fenriro.sdk.core.ext.toPx
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.watermark.WatermarkAlignment
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import com.fenriro.sdk.ve.ext.withWatermark

/**
 * One export into [exportUri], watermarked only when the host's export data has a watermark.
 */
class ExportParamsProviderImpl(
    private val exportUri: Uri,
    private val watermarkBuilder: WatermarkBuilder,
    private val exportData: ExportData,
) : ExportParamsProvider {

    override fun provideExportParams(
        effects: Effects,
        videoRangeList: VideoRangeList,
        musicEffects: List<MusicEffect>,
        videoVolume: Float
    ): List<ExportParams> {
        // toFile accepts only a file: Uri and throws for other schemes; mkdirs leaves an existing
        // directory as it is.
        val destDir = exportUri.toFile().apply { mkdirs() }
        // A watermark whose text is null counts as none; the text itself is not passed on, only
        // watermarkBuilder's output is used.
        val exportEffects = if (exportData.watermark()?.text() != null) {
            effects.withWatermark(watermarkBuilder, WatermarkAlignment.BottomRight(marginRightPx = 16.toPx))
        } else {
            effects
        }
        // One ExportParams, so each call yields a single output file.
        return listOf(
            ExportParams.Builder()
                .effects(exportEffects)
                .fileName("export_${System.currentTimeMillis()}")
                .videoRangeList(videoRangeList)
                .destDir(destDir)
                .musicEffects(musicEffects)
                .volumeVideo(videoVolume)
                .build()
        )
    }
}
