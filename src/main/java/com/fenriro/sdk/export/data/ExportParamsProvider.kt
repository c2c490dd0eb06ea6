package com.fenriro.sdk.export.data

import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Turns an edit into the videos to export, one [ExportParams] each.
 */
interface ExportParamsProvider {
    fun provideExportParams(
        effects: Effects,
        videoRangeList: VideoRangeList,
        musicEffects: List<MusicEffect>,
        videoVolume: Float
    ): List<ExportParams>
}
