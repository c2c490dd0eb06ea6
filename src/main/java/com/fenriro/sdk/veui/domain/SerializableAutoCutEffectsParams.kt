package com.fenriro.sdk.veui.domain

import androidx.annotation.Keep

/**
 * The effects AutoCut applied, saved with the session.
 */
@Keep
data class SerializableAutoCutEffectsParams(
    val effects: List<SerializableTimedEffectParams> = emptyList()
)
