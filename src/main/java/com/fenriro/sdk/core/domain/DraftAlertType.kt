/*
 * Each constant fills the five AlertType resource ids by position, in constructor order: message,
 * description, icon, positive button text, negative button text. The icon is an R.attr theme
 * attribute, not a drawable id, so whoever shows the dialog has to resolve it through the current
 * theme. The other four are string resources.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.ui.R

/**
 * Confirmation dialogs about drafts: save a new one, update the one being edited, remove one.
 */
enum class DraftAlertType(
    override val messageResId: Int,
    override val descriptionResId: Int,
    override val iconResId: Int,
    override val positiveTextResId: Int,
    override val negativeTextResId: Int
) : AlertType {
    SAVE(
        R.string.alert_draft_save_message,
        R.string.alert_draft_save_desc,
        R.attr.alert_draft_save,
        R.string.alert_draft_save_positive,
        R.string.alert_draft_save_negative
    ),
    UPDATE(
        R.string.alert_draft_update_message,
        R.string.alert_draft_update_desc,
        R.attr.alert_draft_update,
        R.string.alert_draft_update_positive,
        R.string.alert_draft_update_negative
    ),
    REMOVE(
        R.string.alert_draft_remove_message,
        R.string.alert_draft_remove_desc,
        R.attr.alert_draft_remove,
        R.string.alert_draft_remove_positive,
        R.string.alert_draft_remove_negative
    )
}
