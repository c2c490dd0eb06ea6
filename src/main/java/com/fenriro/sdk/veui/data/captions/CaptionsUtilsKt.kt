/*
 * Effect end on the timeline: start plus duration, e.g. 1000+500=1500.
 */
@file:JvmName("CaptionsUtilsKt")

package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal fun ObjectEffect.calculateRightCorner() = startOnTimelineMs + effectDurationMs
