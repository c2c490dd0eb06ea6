package com.fenriro.sdk.core

interface OnEffectActivatedListener {
    /**
     * Called once the effect at [path] is loaded and active.
     */
    fun onEffectActivated(path: String)
}
