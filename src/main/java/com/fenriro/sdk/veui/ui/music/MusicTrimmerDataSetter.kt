package com.fenriro.sdk.veui.ui.music

import com.fenriro.sdk.veui.data.music.MusicTrimmerData
import androidx.lifecycle.MediatorLiveData as CheckableColorsHolder

/**
 * Function object that replaces the holder's current trimmer data with each value it receives.
 */
internal class MusicTrimmerDataSetter(private val checkableColorsHolder: CheckableColorsHolder<MusicTrimmerData>) :
    (MusicTrimmerData) -> Unit {

    override fun invoke(musicTrimmerData: MusicTrimmerData) {
        checkableColorsHolder.value = musicTrimmerData
    }
}
