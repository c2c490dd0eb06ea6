/*
 * Receives the four touch phases; each call passes a java.util.HashMap from a Long key to
 * TouchParams.
 */
package com.fenriro.sdk.core

import com.fenriro.sdk.core.params.TouchParams
import java.util.HashMap

interface EditorInputManager {

    fun onTouchesBegan(touches: HashMap<Long, TouchParams>)

    fun onTouchesEnded(touches: HashMap<Long, TouchParams>)

    fun onTouchesMoved(touches: HashMap<Long, TouchParams>)

    fun onTouchesCancelled(touches: HashMap<Long, TouchParams>)
}
