package com.fenriro.sdk.veui.ui.editor

internal class WaveBlocksCalculator(private val viewModel: EditorViewModel, private val waveBlocksNumber: Int) {
    suspend fun run() {
        // Without an applied sound nothing is posted and the previous wave blocks stay.
        val appliedRecommendedSound = viewModel.appliedRecommendedSound ?: return
        val rawData = viewModel.musicDataExtractor.extractRawData(appliedRecommendedSound.sourceUri, true)
        val sourceDurationMs = appliedRecommendedSound.sourceDurationMs;
        val waveBlocks = rawData?.getResampleData(
                waveBlocksNumber.toFloat(),
                sourceDurationMs,
                appliedRecommendedSound.sourceDurationMs,
                0
        )
        // Exactly waveBlocksNumber blocks are posted, or an empty list when extraction fails.
        viewModel._waveBlocks.postValue(waveBlocks?.subList(0, waveBlocksNumber) ?: emptyList())
    }
}
