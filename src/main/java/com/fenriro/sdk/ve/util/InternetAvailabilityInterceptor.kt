package com.fenriro.sdk.ve.util

import android.net.ConnectivityManager
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import com.fenriro.sdk.core.ext.isInternetAvailable
import okhttp3.Interceptor
import okhttp3.Response

class InternetAvailabilityInterceptor(private val connectivityManager: ConnectivityManager) :
    Interceptor {

    /**
     * One shared instance is thrown on every failure.
     */
    private val ioException = VideoEditorNetworkUnavailableException()

    /**
     * Fails with VideoEditorNetworkUnavailableException (an IOException) when offline, and an
     * IllegalStateException from the check or the chain is rethrown as that same exception.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            if (connectivityManager.isInternetAvailable().not()) {
                throw ioException
            } else {
                chain.proceed(chain.request())
            }
        } catch (e: IllegalStateException) {
            throw ioException
        }

    }
}
