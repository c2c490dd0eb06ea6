package com.fenriro.sdk.veui.data.transitions

import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

/**
 * It is a holder for the transition information. Imagine two clips that intended to be connected with "Fade" transition. [leftRangeId]
 * is the range id of the first clip and [rightRangeId] is an id of the second clip. [isAvailable] is a flag to determine
 * if the transition can be applied. [effectProvider] encapsulates transition information (icon, title, drawable)
 */
data class TransitionData(
    val leftRangeId: ParcelUuid,
    val rightRangeId: ParcelUuid,
    val isAvailable: Boolean,
    val effectProvider: TransitionEffectProvider<EffectDrawable>
)
