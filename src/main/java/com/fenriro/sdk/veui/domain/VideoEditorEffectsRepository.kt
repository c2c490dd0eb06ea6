/*
 * Keeps the editor's in-memory effect state (timed effects in the stacks of one Effects instance,
 * a music effect list and two volume values) and notifies registered listeners when it changes.
 * Mutating methods edit a stack or the music list, then call the matching callback set. Adding or
 * removing a speed effect also rebuilds the music effects against the current speed stack. prepare
 * reads session parameters from a file through the session helper and fills only volumes still at
 * their -1 marker. Lookup helpers filter the stacks by numeric drawable type code.
 */
package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.recalculateEffect
import java.util.Stack
import java.util.UUID

internal class VideoEditorEffectsRepository(
    private val sessionHelper: EditorSessionHelper
) : EffectsRepository {

    companion object {
        private const val LOG_TAG = "EditorEffectsRepository"
    }

    /**
     * A set keeps each callback once, and mutableSetOf notifies in registration order; removal
     * needs the same callback object that was added.
     */
    private val effectsCallbacks = mutableSetOf<(Effects) -> Unit>()

    private val musicEffectsCallbacks = mutableSetOf<(List<MusicEffect>) -> Unit>()

    override fun addEffectsCallback(callback: (Effects) -> Unit) {
        effectsCallbacks += callback
    }

    override fun addMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks += callback
    }

    override fun removeEffectsCallback(callback: (Effects) -> Unit) {
        effectsCallbacks -= callback
    }

    override fun removeMusicEffectsCallback(callback: (List<MusicEffect>) -> Unit) {
        musicEffectsCallbacks -= callback
    }

    override var isAutoCutFlagUserForClosedCaptionsProcessing = false

    override val effects = Effects()

    private val internalMusicEffects = mutableListOf<MusicEffect>()

    /**
     * The getter hands out the backing mutable list itself, so callers see later edits. The setter
     * clears before copying, which works here because callers pass fresh lists (map in
     * recalculateMusicEffects, emptyList in resetEffects).
     */
    override var musicEffects: List<MusicEffect>
        get() = internalMusicEffects
        set(value: List<MusicEffect>) {
            internalMusicEffects.clear()
            internalMusicEffects.addAll(value)
            musicEffectsCallbacks.invoke(internalMusicEffects)
        }

    /**
     * -1 means not loaded yet: prepare only overwrites a volume still at -1, and resetVolumes puts
     * it back so the next prepare reloads from the session.
     */
    override var originalVideoVolume = -1f
    override var additionalAudioVolume = -1f

    private fun extractEffectsByType(
        effects: Stack<out TypedTimedEffect<*>>,
        type: Int
    ): Stack<TypedTimedEffect<*>> {
        // Stack iterates from bottom to top, so the result keeps the source's push order and the
        // same element ends up on top.
        val stack = Stack<TypedTimedEffect<*>>()
        val iterator = effects.iterator()
        while (iterator.hasNext()) {
            val it = iterator.next()
            if (it.drawable.type == type) stack.push(it)
        }
        return stack
    }

    private fun Set<((Effects) -> Unit)>.invoke(effects: Effects) = forEach { callback ->
        callback.invoke(effects)
    }

    private fun Set<((List<MusicEffect>) -> Unit)>.invoke(musicEffects: List<MusicEffect>) =
        forEach { callback ->
            callback.invoke(musicEffects)
        }

    private fun recalculateMusicEffects() {
        // Only EditorMusicEffect entries survive; a list of three with one plain MusicEffect
        // becomes two recalculated entries. Assigning through the setter notifies music listeners.
        musicEffects = musicEffects
            .filterIsInstance<EditorMusicEffect>()
            .map { it.recalculateEffect(effects.speedStack) }
    }

    override fun addEffect(effect: TypedTimedEffect<*>) {
        SdkLogger.debug(LOG_TAG, "Add effect = $effect")

        // A new color effect replaces the current LUT
        when (effect.drawable.type) {
            0 -> effects.removeLut()
        }

        // An effect that is neither speed nor visual is not stored, but effect callbacks still
        // fire below.
        when (effect) {
            is SpeedTimedEffect -> {
                effects.speedStack.push(effect)
                recalculateMusicEffects()
            }
            is VisualTimedEffect -> {
                effects.visualStack.push(effect)
            }
        }

        effectsCallbacks.invoke(effects)
    }

    override fun addEffects(effects: List<TypedTimedEffect<*>>) {
        // Unlike addEffect, type 0 does not remove the LUT here; music is recalculated at most
        // once after all pushes, and listeners are notified once.
        effects.forEach {
            when (it) {
                is SpeedTimedEffect -> {
                    this.effects.speedStack.push(it)
                }
                is VisualTimedEffect -> {
                    this.effects.visualStack.push(it)
                }
            }
        }

        // Should notify music
        if (effects.any { it is SpeedTimedEffect }) {
            recalculateMusicEffects()
        }

        effectsCallbacks.invoke(this.effects)
    }

    override fun addMusicEffect(effect: MusicEffect) {
        // Upsert by uuid: the first match is replaced in place, keeping its position; otherwise
        // the effect is appended.
        val index = internalMusicEffects.indexOfFirst { it.uuid == effect.uuid }
        if (index != -1) {
            internalMusicEffects[index] = effect
        } else {
            internalMusicEffects.add(effect)
        }
        musicEffectsCallbacks.invoke(internalMusicEffects)
    }

    override fun containsBlurEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 6 }
    }

    override fun containsCaptionsEffect(): Boolean {
        return effects.visualStack.any { it.drawable.type == 10 }
    }

    override fun containsAutoCutEffects(): Boolean {
        return effects.autocutStack.isNotEmpty()
    }

    override fun containsColorEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 0 }
    }

    override fun containsMaskEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 4 }
    }

    override fun containsObjectEffect(): Boolean {
        // Text, sticker or captions
        return effects.visualStack.toList().any {
            // The cast throws ClassCastException for any drawable that is not a
            // VisualEffectDrawable.
            val type = (it.drawable as VisualEffectDrawable).type
            type == 7 || type == 2 || type == 10
        }
    }

    override fun containsStickerEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 2 }
    }

    override fun containsTextEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 7 }
    }

    override fun containsTimeEffect(): Boolean {
        return effects.speedStack.toList().isNotEmpty()
    }

    override fun containsVisualEffect(): Boolean {
        return effects.visualStack.toList().any { it.drawable.type == 1 }
    }

    override fun addAutoCutEffects(autocutEffects: List<VisualTimedEffect>) {
        // Replaces the autocut list wholesale; neither this nor clearAutoCutEffects notifies
        // listeners.
        effects.autocutStack.clear()
        effects.autocutStack.addAll(autocutEffects)
    }

    override fun clearAutoCutEffects() {
        effects.autocutStack.clear()
    }

    override fun findEffect(uuid: UUID): TypedTimedEffect<*>? {
        return effects.getEffect(uuid)
    }

    override fun maskEffects(): Stack<TypedTimedEffect<*>> {
        return extractEffectsByType(effects.visualStack, 4)
    }

    override fun objectEffects(): Stack<TypedTimedEffect<*>> {
        // Text, sticker, blur and captions
        val stack = Stack<TypedTimedEffect<*>>()
        // The result is grouped by type, not by stack order: visual types [2, 7, 2] give [7, 2,
        // 2], with type 7 at the bottom.
        stack.addAll(extractEffectsByType(effects.visualStack, 7))
        stack.addAll(extractEffectsByType(effects.visualStack, 2))
        stack.addAll(extractEffectsByType(effects.visualStack, 6))
        stack.addAll(extractEffectsByType(effects.visualStack, 10))
        return stack
    }

    override fun prepare() {
        // Only volumes and the flag are taken from the session file; the effect stacks are left
        // untouched. The flag follows the file's autocut effects, not the current autocutStack.
        with(SessionJsonSerializer.deserializeEditorEffects(sessionHelper.getSessionParamsFile())) {
            if (originalVideoVolume == -1f) {
                originalVideoVolume = this.videoVolume
            }
            if (additionalAudioVolume == -1f) {
                additionalAudioVolume = this.additionalSourceVolume
            }
            isAutoCutFlagUserForClosedCaptionsProcessing = autoCutEffects.effects.isNotEmpty()
        }
    }

    override fun removeEffect(uuid: UUID): Boolean {
        var updated = false

        // The type is checked before removal because afterwards getEffect can no longer find the
        // effect.
        val needRecalculateSpeedEffects = effects.getEffect(uuid) is SpeedTimedEffect

        if (effects.removeEffect(uuid)) {
            updated = true
        }

        if (updated) {
            if (needRecalculateSpeedEffects) {
                recalculateMusicEffects()
            }

            effectsCallbacks.invoke(effects)
        }

        return updated
    }

    override fun removeLut(): Boolean {
        if (effects.removeLut()) {
            effectsCallbacks.invoke(effects)
            return true
        }
        return false
    }

    override fun removeMusicEffect(uuid: ParcelUuid): Boolean {
        if (internalMusicEffects.removeAll { it.uuid == uuid }) {
            musicEffectsCallbacks.invoke(internalMusicEffects)
            return true
        }
        return false
    }

    override fun resetEffects() {
        effects.clear()
        // The setter fires music callbacks first, then effect callbacks fire with the emptied
        // stacks.
        musicEffects = emptyList()
        effectsCallbacks.invoke(effects)
    }

    override fun resetVolumes() {
        originalVideoVolume = -1f
        additionalAudioVolume = -1f
    }

    override fun timeEffects(): Stack<TypedTimedEffect<*>> {
        return extractEffectsByType(this.effects.speedStack, 3)
    }

    override fun updateEffect(effect: TypedTimedEffect<*>): Boolean {
        SdkLogger.debug(LOG_TAG, "Update effect = $effect")

        var updated = false

        // The visual stack is searched first; the speed stack is tried only if nothing visual
        // matched. On a match, addEffect pushes the new version on top, so its stack position
        // changes. It also removes the LUT for type 0, recalculates music for speed effects, and
        // notifies. With no match, nothing is added and false is returned.
        if (effects.visualStack.removeAll { it.provideUuid() == effect.provideUuid() }) {
            updated = true
        } else if (effects.speedStack.removeAll { it.provideUuid() == effect.provideUuid() }) {
            updated = true
        }

        if (updated) {
            addEffect(effect)
        }

        return updated
    }

    /**
     * Volumes of 1 and 0.5 give true; only when both equal exactly 1 is the result false.
     */
    override fun videoVolumeHasChanged(): Boolean =
        originalVideoVolume != 1F || additionalAudioVolume != 1F

    override fun visualEffects(): Stack<TypedTimedEffect<*>> {
        return extractEffectsByType(effects.visualStack, 1)
    }
}
