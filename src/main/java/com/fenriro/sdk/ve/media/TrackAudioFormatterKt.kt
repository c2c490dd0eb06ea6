/*
 * Builds audio formatters per track UUID, using either fade-in and fade-out filters or atempo
 * filters for speed effects that overlap a track. Each builder yields FormatterInfo entries
 * holding a track-relative start and end in seconds and a filter spec. create then groups the
 * entries by UUID and wraps each start-sorted group in an AudioFormatterInternal.
 */
@file:JvmName("TrackAudioFormatterKt")

package com.fenriro.sdk.ve.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Sorting by startSec orders a track's filter windows; for example, a fade-in at 0 s comes before
 * a fade-out at 8 s.
 */
private fun List<FormatterInfo>.create() =
    this
        .groupBy { it.uuid }
        .filterValues { it.isNotEmpty() }
        .mapValues { (_, infos) ->
            AudioFormatterInternal(infos.sortedBy { it.startSec })
        }

internal fun List<MusicEffect>.getFormatters(): Map<ParcelUuid, TrackAudioFormatter> =
    flatMap { effect ->
        buildList {
            val fadeInDuration = effect.fadeEffect.fadeInDurationMs
            if (fadeInDuration != 0L) {
                add(
                    FormatterInfo(
                        uuid = effect.uuid,
                        startSec = Rational(0),
                        endSec = Rational(fadeInDuration, 1000),
                        filterSpec = "afade=t=in:d=${fadeInDuration}ms",
                    )
                )
            }
            val fadeOutDuration = effect.fadeEffect.fadeOutDurationMs
            if (fadeOutDuration != 0L) {
                // The fade-out starts that many ms before the normal-speed duration ends; for
                // example, 10000 − 2000 gives 8000 ms, and its window runs to Long.MAX_VALUE
                // seconds.
                val fadeOutStartMs = effect.normalSpeedEffectDurationMs - fadeOutDuration
                add(
                    FormatterInfo(
                        uuid = effect.uuid,
                        startSec = Rational(fadeOutStartMs, 1000),
                        endSec = Rational(Long.MAX_VALUE),
                        filterSpec = "afade=t=out:st=${fadeOutStartMs}ms:d=${fadeOutDuration}ms",
                    )
                )
            }
        }
    }.create()

private fun SpeedTimedEffect.getFormatters(
    audios: List<MusicEffect>,
): List<FormatterInfo> = audios.mapNotNull { audio ->
    val audioEndMs = audio.startOnTimelineMs + audio.normalSpeedEffectDurationMs
    // Tracks the effect doesn't overlap are skipped; otherwise the effect's span is clipped to the
    // track. For example, an effect at 3000–7000 ms on a track starting at 5000 ms that lasts
    // 10000 ms gives 0 to 2 s.
    if (endTotal < audio.startOnTimelineMs || audioEndMs < startTotal) null else FormatterInfo(
        uuid = audio.uuid,
        startSec = Rational(
            (startTotal - audio.startOnTimelineMs).coerceAtLeast(0),
            1000
        ),
        endSec = Rational(
            (endTotal - audio.startOnTimelineMs).coerceAtMost(audio.normalSpeedEffectDurationMs),
            1000
        ),
        filterSpec = "atempo=$speedValue"
    )
}

internal fun List<MusicEffect>.getFormatters(
    speedEffects: Iterable<SpeedTimedEffect>
): Map<ParcelUuid, TrackAudioFormatter> =
    speedEffects.sortedBy { it.startTotal }.flatMap { speedEffect ->
        speedEffect.getFormatters(this)
    }.create()
