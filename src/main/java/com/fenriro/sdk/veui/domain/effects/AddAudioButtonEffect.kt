/*
 * Implements TimedEffect's timing and placement fields as plain constructor values and adds only a
 * sourceTitle string.
 */
package com.fenriro.sdk.veui.domain.effects

import android.os.ParcelUuid

internal data class AddAudioButtonEffect(
    override val uuid: ParcelUuid,
    override val effectDurationMs: Long,
    override val startOnTimelineMs: Long,
    override val timelineIndex: Int,
    val sourceTitle: String
) : TimedEffect
