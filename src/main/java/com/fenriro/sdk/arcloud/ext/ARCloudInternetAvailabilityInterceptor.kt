/*
 * OkHttp interceptor that fails each request up front with an IOException unless the active
 * network reports Wi-Fi, cellular, Ethernet or Bluetooth transport. When one of those matches, the
 * request goes down the chain unchanged.
 */
package com.fenriro.sdk.arcloud.ext

import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

internal class ARCloudInternetAvailabilityInterceptor(
    private val connectivityManager: ConnectivityManager
) : Interceptor {

    /**
     * One exception instance is made per interceptor and thrown for every rejected request.
     */
    private val ioException = IOException("Network unavailable")

    override fun intercept(chain: Interceptor.Chain): Response {
        val network = connectivityManager.activeNetwork ?: throw ioException
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: throw ioException
        when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {}
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {}
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> {}
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> {}
            else -> throw ioException
        }
        return chain.proceed(chain.request())
    }
}
