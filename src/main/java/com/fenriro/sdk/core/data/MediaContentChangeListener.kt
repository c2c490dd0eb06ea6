package com.fenriro.sdk.core.data

interface MediaContentChangeListener {
    /**
     * The device's media changed, so cached media lists are stale.
     */
    fun onMediaContentChanged()
}
