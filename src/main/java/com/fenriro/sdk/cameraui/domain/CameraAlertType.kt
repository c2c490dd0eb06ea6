/*
 * Enumerates the camera alerts, each binding the five resource ids that AlertType exposes for an
 * alert's message, description, icon and two button labels.
 */
package com.fenriro.sdk.cameraui.domain

import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.domain.AlertType

/**
 * Arguments are positional, so each entry must list message, description, icon, positive text and
 * negative text in that order; iconResId holds a theme attribute, not a drawable id.
 */
internal enum class CameraAlertType(
    @StringRes
    override val messageResId: Int,
    @StringRes
    override val descriptionResId: Int,
    @AttrRes
    override val iconResId: Int,
    @StringRes
    override val positiveTextResId: Int,
    @StringRes
    override val negativeTextResId: Int
) : AlertType {

    DELETE_LAST_VIDEO(
        R.string.alert_delete_video_message,
        R.string.alert_delete_video_desc,
        R.attr.alert_camera_delete_video,
        R.string.alert_delete_video_positive,
        R.string.alert_delete_video_negative,
    ),
    SAVE(
        R.string.alert_save_video_chunk_message,
        R.string.alert_save_video_chunk_desc,
        R.attr.alert_camera_save,
        R.string.alert_save_video_positive,
        R.string.alert_save_video_negative,
    ),
    PIP_USE_HEADPHONES(
        R.string.alert_pip_headphones_message,
        R.string.alert_pip_headphones_desc,
        R.attr.alert_pip_use_headphones,
        R.string.alert_pip_headphones_positive,
        R.string.alert_no_button,
    ),
    USE_MASK_TO_RECORD_VIDEO(
        R.string.alert_use_mask_message,
        R.string.alert_use_mask_desc,
        R.attr.alert_use_mask,
        R.string.alert_use_mask_positive,
        R.string.alert_no_button,
    ),
    /**
     * Reuses the headphones message, icon and positive label, so it differs from
     * PIP_USE_HEADPHONES only in its description string.
     */
    PREMIUM_AUDIO_QUALITY(
        R.string.alert_pip_headphones_message,
        R.string.alert_premium_audio_quality_desc,
        R.attr.alert_pip_use_headphones,
        R.string.alert_pip_headphones_positive,
        R.string.alert_no_button,
    ),
}
