/*
 * Ties a recorded voice file to a millisecond span, identified by a ParcelUuid.
 */
package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid

internal data class VoiceRecord(
    val id: ParcelUuid,
    val startPositionMs: Long,
    val stopPositionMs: Long,
    val voiceRecordingFilepath: String
)
