/*
 * Defines the closed set of actions the music timeline editor can offer. Each is a parcelable
 * subclass with no parameters that fixes its icon attribute, name string and category for the base
 * action class. Category values group the actions: the three add actions share 1, delete, edit and
 * effects share 2, and volume alone has 3. Because the class is sealed, a when over these actions
 * can be exhaustive.
 */
package com.fenriro.sdk.veui.data.music

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import kotlinx.parcelize.Parcelize

sealed class MusicEffectTimelineEditorAction(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int,
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    @Parcelize
    class AddEffect : MusicEffectTimelineEditorAction(
        iconAttrResId = R.attr.music_editor_icon_effects,
        nameResId = R.string.action_add_music_effect,
        category = 1
    ) {
        /**
         * These are not data classes and hold no fields of their own, so each toString prefixes
         * the base class's string with the subclass name.
         */
        override fun toString(): String = "AddEffect(${super.toString()})"
    }

    @Parcelize
    class AddTrack : MusicEffectTimelineEditorAction(
        iconAttrResId = R.attr.music_editor_icon_tracks,
        nameResId = R.string.action_add_music_track,
        category = 1
    ) {
        override fun toString(): String = "AddTrack(${super.toString()})"
    }

    @Parcelize
    class AddVoiceRecording : MusicEffectTimelineEditorAction(
        iconAttrResId = R.attr.music_editor_icon_track_recording,
        nameResId = R.string.action_add_voice_recording,
        category = 1
    ) {
        override fun toString(): String = "AddVoiceRecording(${super.toString()})"
    }

    @Parcelize
    class Delete : MusicEffectTimelineEditorAction(
        iconAttrResId = R.attr.music_editor_icon_track_delete,
        nameResId = R.string.action_delete,
        category = 2
    ) {
        override fun toString(): String = "Delete(${super.toString()})"
    }

    @Parcelize
    class Edit : MusicEffectTimelineEditorAction(
        iconAttrResId = R.attr.music_editor_icon_track_edit,
        nameResId = R.string.action_edit,
        category = 2
    ) {
        override fun toString(): String = "Edit(${super.toString()})"
    }

    @Parcelize
    class Effects : MusicEffectTimelineEditorAction(
        iconAttrResId = R.attr.music_editor_icon_track_effects,
        nameResId = R.string.action_effects,
        category = 2
    ) {
        override fun toString(): String = "Effects(${super.toString()})"
    }

    @Parcelize
    class Volume : MusicEffectTimelineEditorAction(
        iconAttrResId = R.attr.music_editor_icon_track_volume,
        nameResId = R.string.action_volume,
        category = 3
    ) {
        override fun toString(): String = "Volume(${super.toString()})"
    }
}
