/*
 * Turns in-memory editor session state into flat serializable parameter objects for the session
 * JSON: timed visual and speed effects, video ranges, music tracks and object overlays. Each
 * function maps one collection on its own, and no state is shared between them. Timed effects
 * store a start time and a duration worked out from start and end. Music keeps only editor tracks.
 * Object effects first save their bitmaps through EditorSessionHelper, and any effect whose save
 * returns null is dropped.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.BlurEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.StickerEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect.TextEffect

internal object SessionJsonSerializerHelper {

    /**
     * Maps every timed effect with no type filtering, unlike prepareTimedEffectsForSerialization.
     * The duration is endTotal minus startTotal, so an effect running from 1000 to 3500 is stored
     * with start 1000 and duration 2500.
     */
    fun prepareTimedEffectForSerialization(effects: List<TypedTimedEffect<*>>): List<SerializableTimedEffectParams> {

        return effects.map {
            // Only a VisualMaskEffectDrawable contributes its effectUri; every other drawable gets
            // an empty string in that slot. The drawable's class simple name is recorded next to
            // its numeric type.
            SerializableTimedEffectParams(
                it.drawable.javaClass.simpleName,
                it.startTotal.toLong(),
                (it.endTotal - it.startTotal).toLong(),
                it.drawable.type,
                when (it.drawable) {
                    is VisualMaskEffectDrawable -> (it.drawable as VisualMaskEffectDrawable).effectUri.toString()
                    else -> ""
                }
            )
        }
    }

    /**
     * Speed effects are appended after the filter, so the type exclusion applies only to
     * visualStack entries. The output lists visual effects first and then speed effects, each in
     * its stack's iteration order.
     */
    fun prepareTimedEffectsForSerialization(effects: Effects): List<SerializableTimedEffectParams> {
        // Visual effects with drawable types 7, 2, 0 and 10 are not serialized
        return effects.visualStack.toList()
            .filterNot {
                it.drawable.type == 7 ||
                    it.drawable.type == 2 ||
                    it.drawable.type == 0 ||
                    it.drawable.type == 10
            }
            .plus(effects.speedStack)
            .map {
                // Uses the same field mapping as the single-list variant: start, end minus start
                // as duration, type, and the mask URI only for VisualMaskEffectDrawable.
                SerializableTimedEffectParams(
                    it.drawable.javaClass.simpleName,
                    it.startTotal.toLong(),
                    (it.endTotal - it.startTotal).toLong(),
                    it.drawable.type,
                    when (it.drawable) {
                        is VisualMaskEffectDrawable -> (it.drawable as VisualMaskEffectDrawable).effectUri.toString()
                        else -> ""
                    }
                )
            }
    }

    /**
     * Copies each VideoRecordRange one-to-one into a source-params entry, keeping list order and
     * count.
     */
    fun prepareVideoRangesForSerialization(videos: List<VideoRecordRange>): List<SerializableVideoParams.SerializableVideoSourceParams> {

        return videos.map {
            SerializableVideoParams.SerializableVideoSourceParams(
                it.sourceUri,
                it.playFromMs,
                it.playToMs,
                it.durationMs,
                it.rotation,
                it.type,
                it.pipApplied,
                it.additionalAudioSourceUri,
                it.containsAudio
            )
        }
    }

    fun prepareMusicEffectsForSerialization(sourceEffects: Iterable<MusicEffect>): List<SerializableMusicEffectParams> {
        // filterIsInstance skips any MusicEffect that is not an EditorMusicEffect, so the result
        // can be shorter than the input.
        return sourceEffects
            .filterIsInstance<EditorMusicEffect>()
            .map {
                // A track with no equalizer gets a null filterGraph instead of causing an error.
                SerializableMusicEffectParams(
                    it.uuid,
                    it.sourceUri,
                    it.playUri,
                    it.equalizerEffect?.filterGraph,
                    it.effectDurationMs,
                    it.startOnSourceMs,
                    it.startOnTimelineMs,
                    it.volume,
                    it.timelineIndex,
                    it.sourceTitle,
                    it.sourceDurationMs,
                    it.type,
                    it.normalSpeedEffectDurationMs,
                    it.initialUri,
                    it.sourceArtist,
                    it.fadeEffect,
                    it.coverUrl,
                    it.sourceTrackUrl,
                    it.subtitle
                )
            }
    }

    fun prepareObjectEffectsForSerialization(
        sourceEffects: Iterable<ObjectEffect>,
        sessionHelper: EditorSessionHelper,
    ): List<SerializableObjectEffectParams> {
        // mapNotNull drops every effect for which the single-effect function returns null. A
        // failed bitmap save or an unsupported subclass therefore removes only that effect and
        // does not abort the whole list.
        return sourceEffects.mapNotNull {
            prepareObjectEffectForSerialization(it, sessionHelper)
        }
    }

    /**
     * Returns null for any ObjectEffect subclass other than TextEffect, StickerEffect and
     * BlurEffect.
     */
    fun prepareObjectEffectForSerialization(
        effect: ObjectEffect,
        sessionHelper: EditorSessionHelper
    ): SerializableObjectEffectParams? {
        return when (effect) {
            is TextEffect -> {
                // The text bitmap is written through the session helper before the params are
                // built. A null path causes the whole text effect to be omitted.
                val bitmapPath = sessionHelper.saveTextBitmap(effect.uuid, effect.bitmap, false) ?: return null
                SerializableObjectEffectParams.Text(
                    effect.uuid,
                    effect.coordinatesParams,
                    effect.startOnTimelineMs,
                    effect.effectDurationMs,
                    effect.timelineIndex,
                    effect.creationTimestampMs,
                    bitmapPath,
                    effect.appearanceParams,
                )
            }
            is StickerEffect -> {
                // Stickers need no file write and keep their uri and hi-res fields as they are, so
                // this branch never drops one.
                SerializableObjectEffectParams.Sticker(
                    effect.uuid,
                    effect.coordinatesParams,
                    effect.startOnTimelineMs,
                    effect.effectDurationMs,
                    effect.timelineIndex,
                    effect.creationTimestampMs,
                    effect.uri,
                    effect.title,
                    effect.isHiRes,
                    effect.hiResUrl
                )
            }
            is BlurEffect -> {
                // Applies the same save-or-skip rule as text, but to the mask bitmap. The blur
                // type is stored as its toString() text.
                val maskBitmapPath = sessionHelper.saveBlurMaskBitmap(effect.uuid, effect.maskBitmap, true) ?: return null
                SerializableObjectEffectParams.Blur(
                    effect.uuid,
                    effect.coordinatesParams,
                    effect.startOnTimelineMs,
                    effect.effectDurationMs,
                    effect.timelineIndex,
                    effect.creationTimestampMs,
                    effect.title,
                    effect.titleIndex,
                    effect.type.toString(),
                    maskBitmapPath,
                    effect.squareSize
                )
            }
            else -> null
        }
    }
}
