/*
 * Callbacks for the start and end of loading an effect at a path.
 */
package com.fenriro.sdk.ve.render

interface OnEffectLoadingListener {

    fun onEffectLoadingStart(path: String)

    fun onEffectLoaded(path: String)
}
