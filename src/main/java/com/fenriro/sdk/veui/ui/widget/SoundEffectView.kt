package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.veui.ui.widget.music.SoundWaveView

/**
 * A music effect on the editor's timeline: its sound wave under its name.
 */
class SoundEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SoundWaveView(context, attrs, defStyleAttr) {

    fun setSoundData(soundWave: SoundRawData?, audioDuration: Long, effectDuration: Long, offset: Long, description: String) {
        setDescriptionText(description)
        setSoundData(soundWave, audioDuration, effectDuration, offset)
    }
}
