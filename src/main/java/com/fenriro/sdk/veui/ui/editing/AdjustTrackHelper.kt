/*
 * Holds one music effect chosen for adjustment and publishes its waveform, resampled into a fixed
 * number of float blocks, through LiveData. setAdjustableEffect must be called first; until then
 * getAdjustSoundWave posts nothing.
 */
package com.fenriro.sdk.veui.ui.editing

import androidx.lifecycle.LiveData
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import androidx.lifecycle.MutableLiveData

class AdjustTrackHelper {
    var adjustableMusicEffect: EditorMusicEffect? = null
        private set
    private val _waveBlocks = MutableLiveData(emptyList<Float>())
    val waveBlocks: LiveData<List<Float>>
        get() = _waveBlocks

    suspend fun getAdjustSoundWave(blocksNumber: Int) {
        val effect = adjustableMusicEffect ?: return

        // Play and total duration are both the source duration with zero offset, so the whole
        // source is resampled. The result is cut to blocksNumber; a missing waveData yields an
        // empty list.
        val adjustedDataBlocks = (effect.waveData?.getResampleData(
            numberOfBlocks = blocksNumber.toFloat(),
            playDurationMs = effect.sourceDurationMs,
            totalDurationMs = effect.sourceDurationMs,
            0L,
        ))
            ?.subList(0, blocksNumber)
            ?: emptyList()

        // postValue lets this suspend function run off the main thread.
        _waveBlocks.postValue(adjustedDataBlocks)
    }

    fun setAdjustableEffect(effect: EditorMusicEffect) {
        adjustableMusicEffect = effect
    }
}
