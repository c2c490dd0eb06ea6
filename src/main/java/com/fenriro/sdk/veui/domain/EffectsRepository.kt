/*
 * Defines the contract for an editor's effect store: timed effects held in stacks by category,
 * music effects, and the volumes of the original video and of added audio. Timed effects are
 * looked up and removed by UUID, while music effects use ParcelUuid instead. Observers register
 * and unregister lambdas that receive either the whole Effects value or the current music list.
 * The extension functions at the end expose the properties through get/set-style functions.
 */
package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import java.util.Stack
import java.util.UUID

interface EffectsRepository {

    fun prepare()

    fun findEffect(uuid: UUID): TypedTimedEffect<*>?

    fun visualEffects(): Stack<TypedTimedEffect<*>>

    fun timeEffects(): Stack<TypedTimedEffect<*>>

    fun objectEffects(): Stack<TypedTimedEffect<*>>

    fun maskEffects(): Stack<TypedTimedEffect<*>>

    fun updateEffect(effect: TypedTimedEffect<*>): Boolean

    fun addEffect(effect: TypedTimedEffect<*>)

    fun addEffects(effects: List<TypedTimedEffect<*>>)

    fun removeEffect(uuid: UUID): Boolean

    fun resetEffects()

    fun removeLut(): Boolean

    val effects: Effects

    fun addEffectsCallback(callback: (Effects) -> Unit)

    fun removeEffectsCallback(callback: (Effects) -> Unit)

    fun addMusicEffect(effect: MusicEffect)

    fun removeMusicEffect(uuid: ParcelUuid): Boolean

    fun addMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit)

    fun removeMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit)

    /**
     * Can be replaced as a whole list, alongside the per-item add and remove calls above.
     */
    var musicEffects: List<MusicEffect>

    var originalVideoVolume: Float

    var additionalAudioVolume: Float

    fun resetVolumes()

    fun videoVolumeHasChanged(): Boolean

    fun containsColorEffect(): Boolean
    fun containsTimeEffect(): Boolean
    fun containsVisualEffect(): Boolean
    fun containsTextEffect(): Boolean
    fun containsStickerEffect(): Boolean
    fun containsCaptionsEffect(): Boolean
    fun containsObjectEffect(): Boolean
    fun containsMaskEffect(): Boolean
    fun containsAutoCutEffects(): Boolean

    /**
     * The default answer counts only color, time, visual, object and mask effects, so text,
     * sticker, captions, blur or auto-cut effects alone leave it false.
     */
    fun containsEditorEffects(): Boolean = containsColorEffect()
            || containsTimeEffect()
            || containsVisualEffect()
            || containsObjectEffect()
            || containsMaskEffect()
    fun containsBlurEffect(): Boolean

    var isAutoCutFlagUserForClosedCaptionsProcessing: Boolean

    fun clearAutoCutEffects()
    fun addAutoCutEffects(autocutEffects: List<VisualTimedEffect>)
}

/**
 * Accessor forms of the repository's properties.
 */
fun EffectsRepository.getEffects(): Effects = effects

fun EffectsRepository.getMusicEffects(): List<MusicEffect> = musicEffects

/**
 * Plain assignment to the property, so whatever happens on setting comes from the implementation's
 * setter.
 */
fun EffectsRepository.setMusicEffects(value: List<MusicEffect>) {
    musicEffects = value
}

fun EffectsRepository.getOriginalVideoVolume(): Float = originalVideoVolume

fun EffectsRepository.setOriginalVideoVolume(volume: Float) {
    originalVideoVolume = volume
}

fun EffectsRepository.getAdditionalAudioVolume(): Float = additionalAudioVolume
