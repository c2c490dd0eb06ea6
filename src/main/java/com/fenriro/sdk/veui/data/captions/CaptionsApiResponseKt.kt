/*
 * text joins segment words with single spaces; totalDurationMs runs from the first start to the
 * last end and is 0 when the list is empty.
 */
@file:JvmName("CaptionsApiResponseKt")

package com.fenriro.sdk.veui.data.captions

fun List<Segment>.text(): String {
    return joinToString(" ") { it.word }
}

fun List<Segment>.totalDurationMs(): Long {
    if (isEmpty()) return 0L
    return last().endMs - first().startMs
}
