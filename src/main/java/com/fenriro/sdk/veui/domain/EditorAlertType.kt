/*
 * Each constant supplies the five AlertType values a confirmation dialog needs: message,
 * description, icon, positive text and negative text. Icon values are R.attr ids, not drawable
 * ids, so they must be resolved through the current theme.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.veui.R

/**
 * Confirmation dialogs of the editor screens: texts (string resources) and icon (theme attribute).
 */
enum class EditorAlertType(
    override val messageResId: Int,
    override val descriptionResId: Int,
    override val iconResId: Int,
    override val positiveTextResId: Int,
    override val negativeTextResId: Int
) : AlertType {
    RESET_ALL(
        R.string.editor_alert_reset_all,
        R.string.editor_alert_reset_all_desc,
        R.attr.alert_editor_reset_all,
        R.string.editor_alert_reset_all_positive,
        R.string.editor_alert_reset_all_negative
    ),
    /**
     * Uses its own reset_all_single_video string set and icon attribute, apart from RESET_ALL's.
     */
    RESET_SINGLE_VIDEO(
        R.string.editor_alert_reset_all_single_video,
        R.string.editor_alert_reset_all_single_video_desc,
        R.attr.alert_editor_reset_single_video,
        R.string.editor_alert_reset_all_single_video_positive,
        R.string.editor_alert_reset_all_single_video_negative
    ),
    RESET_EFFECTS(
        R.string.editor_alert_reset_effects,
        R.string.editor_alert_reset_effects_desc,
        R.attr.alert_editor_reset_effects,
        R.string.editor_alert_reset_effects_positive,
        R.string.editor_alert_reset_effects_negative
    ),
    ADJUST_CLIPS(
        R.string.editor_alert_adjust_clips,
        R.string.editor_alert_adjust_clips_desc,
        R.attr.alert_editor_adjust_clips,
        R.string.editor_alert_adjust_clips_positive,
        R.string.editor_alert_adjust_clips_negative
    ),
    DISCARD_AUTO_CUT(
        R.string.editor_alert_discard_auto_cut,
        R.string.editor_alert_discard_auto_cut_disc,
        R.attr.alert_editor_discard_auto_cut,
        R.string.editor_alert_discard_auto_cut_positive,
        R.string.editor_alert_discard_auto_cut_negative
    ),
    /**
     * Shares DISCARD_AUTO_CUT's icon attribute, but its texts report a failure and offer a retry.
     */
    TRY_AGAIN_AUTO_CUT(
        R.string.auto_cut_something_went_wrong_try_again,
        R.string.check_your_connection_and_try_again,
        R.attr.alert_editor_discard_auto_cut,
        R.string.auto_cut_try_again,
        R.string.auto_cut_cancel
    ),
    /**
     * Its negative button uses the shared alert_negative string rather than one of its own.
     */
    CREATE_NEW_CAPTIONS(
        R.string.editor_alert_create_new_captions,
        R.string.editor_alert_previous_will_be_deleted,
        R.attr.alert_editor_create_new_captions,
        R.string.editor_alert_create,
        R.string.alert_negative
    ),
    /**
     * Reuses the reset-effects icon attribute, as DISCARD_CAPTIONS does below, so only the texts
     * tell these alerts apart from RESET_EFFECTS.
     */
    DELETE_ALL_CAPTIONS(
        R.string.captions_delete_captions,
        R.string.captions_delete_all_captions,
        R.attr.alert_editor_reset_effects,
        R.string.captions_delete,
        R.string.captions_cancel
    ),
    /**
     * The negative text here is captions_keep, so declining keeps the captions.
     */
    DISCARD_CAPTIONS(
        R.string.captions_discard_captions,
        R.string.captions_discard_captions_desc,
        R.attr.alert_editor_reset_effects,
        R.string.captions_discard,
        R.string.captions_keep
    )
}
