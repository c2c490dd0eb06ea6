package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The host is passed as a weak reference so the provider does not keep it alive.
 */
interface ContentFeatureProvider<T, V> {

    /**
     * RequestUi hands the caller an intent to launch; Content may still carry a null value.
     */
    sealed class Result<T> {
        data class RequestUi<T>(val intent: Intent): Result<T>()
        data class Content<T>(val content: T?): Result<T>()
    }

    /**
     * Initializes the content feature
     */
    fun init(hostComponent: WeakReference<V>) {}

    /**
     * Requests the content feature if it can be provided
     * @return Content if it can be provided by returning [Result.Content]
     *         OR
     *         [Result.RequestUi] containing [Intent] if UI request is required
     *         OR
     *         Null if the content can't be provided
     * When the result contains [Result.RequestUi] containing [Intent]
     * - it is caller's responsibility to use the [Intent]
     */
    fun requestContent(context: Context, extras: Bundle): Result<T>?

    /**
     * Handles feature UI result
     */
    fun handleResult(hostComponent: WeakReference<V>, intent: Intent, block: (T?) -> Unit)
}
