package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.domain.AlertType

/**
 * Confirmation dialogs of the flow itself: restore the last session, a failed import, an
 * interrupted export. The last two only close (a failed import's then opens the gallery again), so
 * they show one OK button: an empty negative text leaves it alone.
 */
internal enum class FlowAlertType(
    override val messageResId: Int,
    override val descriptionResId: Int,
    override val iconResId: Int,
    override val positiveTextResId: Int,
    override val negativeTextResId: Int
) : AlertType {
    RESTORE_SESSION(
        R.string.flow_alert_restore_session,
        R.string.flow_alert_restore_session_desc,
        R.attr.alert_draft_update,
        R.string.flow_alert_restore_session_positive,
        R.string.flow_alert_restore_session_negative
    ),
    IMPORT_FAILED(
        R.string.editor_alert_import_failed,
        R.string.editor_alert_import_failed_desc,
        R.attr.alert_editor_import_failed,
        R.string.flow_alert_ok,
        R.string.flow_alert_no_button
    ),
    EXPORT_INTERRUPTED(
        R.string.editor_alert_export_interrupted,
        R.string.editor_alert_export_interrupted_desc,
        R.attr.alert_editor_export_interrupted,
        R.string.flow_alert_ok,
        R.string.flow_alert_no_button
    )
}
