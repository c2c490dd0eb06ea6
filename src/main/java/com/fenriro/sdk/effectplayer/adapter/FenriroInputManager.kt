/*
 * Adapts the SDK's touch callbacks to the Fenriro effect player InputManager. It converts each
 * touch map before forwarding it and does nothing when no InputManager was supplied.
 */
package com.fenriro.sdk.effectplayer.adapter

import com.fenriro.sdk.core.EditorInputManager
import com.fenriro.sdk.core.params.TouchParams
import com.fenriro.sdk.effect_player.InputManager
import com.fenriro.sdk.types.Touch

/**
 * This class implements [EditorInputManager] and is used for dispatching touches events
 * to the effect player [InputManager] (if there is one).
 */
internal class FenriroInputManager(private val inputManager: InputManager?) : EditorInputManager {

    /**
     * Builds a new map with the same touch ids as keys and converts each TouchParams through
     * FenriroClassFactory; an empty input yields an empty map.
     */
    private fun HashMap<Long, TouchParams>.asFenriroTouchesMap(): HashMap<Long, Touch> {
        val touchMap = HashMap<Long, Touch>()
        entries.forEach { touchMap.put(it.key, FenriroClassFactory.createBunubaTouch(it.value)) }
        return touchMap
    }

    /**
     * With a null inputManager the safe call also skips the argument, so no map is converted.
     */
    override fun onTouchesBegan(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesBegan(touches.asFenriroTouchesMap())
    }

    override fun onTouchesCancelled(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesCancelled(touches.asFenriroTouchesMap())
    }

    override fun onTouchesEnded(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesEnded(touches.asFenriroTouchesMap())
    }

    override fun onTouchesMoved(touches: HashMap<Long, TouchParams>) {
        inputManager?.onTouchesMoved(touches.asFenriroTouchesMap())
    }
}
