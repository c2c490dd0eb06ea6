package com.fenriro.sdk.veui.domain.effects

import android.os.ParcelUuid

/**
 * An effect placed on a timeline track: where it starts, how long it lasts, on which track.
 */
interface TimedEffect {
    val uuid: ParcelUuid
    val startOnTimelineMs: Long
    val effectDurationMs: Long
    val timelineIndex: Int
}

/**
 * Returns pretty debugging representation of the [TimedEffect] instance.
 *
 * @return Pretty representation of the effect including class name, start point and duration.
 */
internal fun TimedEffect.debugPretty() = "${this::class.java.simpleName}/(${startOnTimelineMs}-${effectDurationMs})ms"

/**
 * Returns pretty list representation of the list of a [TimedEffect].
 *
 * @return Pretty representation of each effect line by line.
 */
internal fun List<TimedEffect>.debugPretty() = joinToString("\n") { it.debugPretty() }

/**
 * Returns TimedEffect with duration decreased by [effectDurationDiff] value
 * and start point shifted by [startOnTimelineDiff].
 *
 * @return new TimedEffect with start point and duration changed, or the same effect for other types.
 * Original [TimedEffect] object remains unchanged.
 */
internal fun TimedEffect.changeEffectDurationAndPosition(
    effectDurationDiff: Long,
    startOnTimelineDiff: Long
): TimedEffect {
    // The diff is subtracted, so a positive value shortens the effect and a negative one lengthens
    // it. For example, 5000 ms with a diff of 1500 gives 3500 ms. The result is not clamped.
    val newEffectDuration = effectDurationMs - effectDurationDiff
    // The diff is added, so a negative value moves the effect earlier. For example, a start of
    // 2000 ms with a diff of -500 gives 1500 ms.
    val newStartOnTimeline = startOnTimelineMs + startOnTimelineDiff
    // Only the listed types are copied, and any other effect is returned as is, ignoring both
    // diffs. AddAudioButtonEffect is handled here but not in changeTimelineIndex.
    return when (this) {
        is ObjectEffect.BlurEffect -> this.copy(
            effectDurationMs = newEffectDuration,
            startOnTimelineMs = newStartOnTimeline
        )

        is EditorMusicEffect -> this.copy(
            effectDurationMs = newEffectDuration,
            startOnTimelineMs = newStartOnTimeline
        )

        is AddAudioButtonEffect -> this.copy(
            effectDurationMs = newEffectDuration,
            startOnTimelineMs = newStartOnTimeline
        )

        is ObjectEffect.InteractionEffect -> this.copy(
            effectDurationMs = newEffectDuration,
            startOnTimelineMs = newStartOnTimeline
        )

        is ObjectEffect.StickerEffect -> this.copy(
            effectDurationMs = newEffectDuration,
            startOnTimelineMs = newStartOnTimeline
        )

        is ObjectEffect.TextEffect -> this.copy(
            effectDurationMs = newEffectDuration,
            startOnTimelineMs = newStartOnTimeline
        )

        else -> this
    }
}

/**
 * Returns TimedEffect with new [index].
 *
 * @return new TimedEffect with given [index], or the same effect for types without a timeline index.
 * Original [TimedEffect] object remains unchanged.
 */
fun TimedEffect.changeTimelineIndex(index: Int): TimedEffect = when (this) {
    is ObjectEffect.BlurEffect -> this.copy(timelineIndex = index)
    is EditorMusicEffect -> this.copy(timelineIndex = index)
    is ObjectEffect.InteractionEffect -> this.copy(timelineIndex = index)
    is ObjectEffect.StickerEffect -> this.copy(timelineIndex = index)
    is ObjectEffect.TextEffect -> this.copy(timelineIndex = index)
    else -> this
}
