/*
 * Builds the ordered list of actions shown in the music timeline editor, adding the external-track
 * action only when requested and the effects action only when equalizer effects exist.
 */
package com.fenriro.sdk.veui.data.music

import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class DefaultMusicEditorActionProvider(
    private val equalizerEffects: List<VideoEffectProvider<EqualizerEffect>>
) : MusicEditorActionProvider {

    /**
     * Example: with external music and equalizers this gives AddTrack, AddVoiceRecording, Volume,
     * Effects, Edit, Delete, and without either it gives AddVoiceRecording, Volume, Edit, Delete.
     */
    override fun provide(supportsExternalMusic: Boolean): List<MusicEffectTimelineEditorAction> =
        arrayListOf<MusicEffectTimelineEditorAction>(
            MusicEffectTimelineEditorAction.AddVoiceRecording(),
            MusicEffectTimelineEditorAction.Volume()
        ).apply {
            if (supportsExternalMusic) {
                // Inserted at index 0 so AddTrack comes before the two initial actions.
                add(0, MusicEffectTimelineEditorAction.AddTrack())
            }
            if (equalizerEffects.isNotEmpty()) {
                add(MusicEffectTimelineEditorAction.Effects())
            }
            add(MusicEffectTimelineEditorAction.Edit())
            add(MusicEffectTimelineEditorAction.Delete())
        }
}
