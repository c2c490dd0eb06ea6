package com.fenriro.sdk.veui.ui.music

import com.fenriro.sdk.veui.data.music.MusicTrimmerData
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import androidx.lifecycle.MediatorLiveData as CheckableColorsHolder

internal class MusicTrimmerDataFromEffect(private val checkableColorsHolder: CheckableColorsHolder<MusicTrimmerData>) :
    (EditorMusicEffect?) -> Unit {

    override fun invoke(item: EditorMusicEffect?) {
        // A null effect leaves the holder unchanged; otherwise fade, duration and volume are
        // copied into new trimmer data.
        if (item != null) {
            checkableColorsHolder.value = MusicTrimmerData(item.fadeEffect, item.effectDurationMs, item.volume)
        }
    }
}
