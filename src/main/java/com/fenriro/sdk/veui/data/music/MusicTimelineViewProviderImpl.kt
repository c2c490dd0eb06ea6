/*
 * Supplies timeline views and colors for music effects. provideView builds a themed SoundWaveView
 * from an EditorMusicEffect, and updateViewIfNeeded later pushes new wave data into that same
 * view. Both reject other effect types, while provideBackgroundColor falls back to a separate
 * color for non-music effects.
 */
package com.fenriro.sdk.veui.data.music

import android.content.Context
import android.view.View
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.getExtendedName
import com.fenriro.sdk.veui.ui.widget.music.SoundWaveView
import androidx.core.content.ContextCompat
import android.view.ContextThemeWrapper

internal class MusicTimelineViewProviderImpl : TimelineViewProvider {

    override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View {
        // Throws IllegalArgumentException for any other TimedEffect, since the wave data and
        // durations below exist only on EditorMusicEffect.
        require(info is EditorMusicEffect)
        // Wrapping the context with the style resolved from musicEditorTimelineSoundWaveStyle
        // gives the view that theme's sound wave styling.
        return SoundWaveView(
            ContextThemeWrapper(
                context,
                context.getResIdFromAttr(R.attr.musicEditorTimelineSoundWaveStyle)
            )
        ).apply {
            setDescriptionText(info.getExtendedName())
            // Computed from the current scale; for example, a blockWidth of 20 at 2.0 ms per pixel
            // gives 10.
            blockDurationMs = blockWidth / timeMsPerPixel.toFloat()
            setSoundData(
                soundWave = info.waveData, audioDuration = info.sourceDurationMs,
                effectDuration = info.effectDurationMs, offset = info.startOnSourceMs
            )
        }
    }

    override fun updateViewIfNeeded(
        view: View,
        newEffect: TimedEffect,
        previousEffect: TimedEffect,
        timeMsPerPixel: Double
    ) {
        require(view is SoundWaveView)
        require(
            newEffect is EditorMusicEffect
                    && previousEffect is EditorMusicEffect
        )

        // Only a change in waveData or effectDurationMs triggers a refresh; a new scale, start
        // offset, source duration or name alone leaves the view untouched.
        if (newEffect.waveData != previousEffect.waveData
            || newEffect.effectDurationMs != previousEffect.effectDurationMs
        ) {
            view.apply {
                blockDurationMs = blockWidth / timeMsPerPixel.toFloat()
                setSoundData(
                    soundWave = newEffect.waveData,
                    audioDuration = newEffect.sourceDurationMs,
                    effectDuration = newEffect.effectDurationMs,
                    offset = newEffect.startOnSourceMs
                )
            }
        }
    }

    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int {
        // VOICE uses effectVoice, every other music type uses effectAudio, and any non-music
        // effect uses effectUnknown; the color then goes to mutateColor with the given alpha.
        val colorId = if (timedEffect is EditorMusicEffect) {
            when (timedEffect.type) {
                MusicEffectType.VOICE -> R.color.effectVoice
                else -> R.color.effectAudio
            }
        } else {
            R.color.effectUnknown
        }
        return mutateColor(ContextCompat.getColor(context, colorId), alpha)
    }

    /**
     * Returns the same drawable whatever view is passed.
     */
    override fun provideBackgroundOutlineResource(view: View): Int {
        return R.drawable.bg_unselected_video_timeline
    }

}
