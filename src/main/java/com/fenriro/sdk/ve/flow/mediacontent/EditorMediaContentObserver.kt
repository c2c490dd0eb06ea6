/*
 * A single ContentObserver is registered for both the image and the video collections. Because the
 * same instance is used for both, one unregister call detaches it from both. Its callback only
 * forwards to the listener, so register and unregister are the only calls a caller makes.
 */
package com.fenriro.sdk.ve.flow.mediacontent

import android.content.Context
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.fenriro.sdk.core.data.MediaContentChangeListener

/**
 * Tells [listener] when pictures or videos on the device change, on the main thread.
 */
internal class EditorMediaContentObserver(
    private val context: Context,
    private val listener: MediaContentChangeListener
) : MediaContentObserver {

    /**
     * The main-looper Handler is what makes onChange, and so the listener call, run on the main
     * thread.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = listener.onMediaContentChanged()
    }

    override fun registerContentObservers() {
        // notifyForDescendants is true, so a change to any item URI under either collection also
        // fires the observer.
        listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).forEach {
            context.contentResolver.registerContentObserver(it, true, observer)
        }
    }

    override fun unregisterContentObservers() = context.contentResolver.unregisterContentObserver(observer)
}
