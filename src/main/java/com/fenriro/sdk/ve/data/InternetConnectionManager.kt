/*
 * Tracks whether the device has usable internet and publishes the result as a StateFlow. After
 * startListenConnectionChanges registers a callback, each newly available network that reports
 * internet capability is probed with an HTTP request to probeUrl on an IO coroutine. Only networks
 * whose probe succeeds are added to validNetworks, and a lost network is removed. Every change to
 * that set recomputes the published state through checkValidNetworks. Within this class, the state
 * stays UNDEFINED until a probe succeeds or a network is lost, and stopListenConnectionChanges
 * unregisters the callback.
 */
package com.fenriro.sdk.ve.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.ext.SdkLogger
import java.io.IOException
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

internal class InternetConnectionManager(
    private val context: Context,
    private val probeUrl: String
) : ConnectionManager {

    companion object {
        private const val TAG = "ConnectionManager"
        /**
         * Used for the connect, read, write and whole-call timeouts, in milliseconds, so one probe
         * gives up after about 1.5 s.
         */
        private const val CONNECT_TIMEOUT = 1500L
        const val PROBE_URL = "https://8.8.8.8" // 8.8.8.8 Google
    }

    /*@formatter:off*/
    private val _hasConnection = MutableStateFlow(ConnectionState.UNDEFINED)
    override val hasConnection: StateFlow<ConnectionState>
        get() = _hasConnection
    /*@formatter:on*/

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * The callbacks also lock on this set explicitly, so each add or remove and the state
     * recompute that follows happen as one step.
     */
    internal val validNetworks: MutableSet<Network> = Collections.synchronizedSet(HashSet())

    internal fun checkValidNetworks() {
        SdkLogger.debug(TAG, "checkValidNetworks(); connections = ${validNetworks.size}")
        // With two valid networks, losing one leaves a size of 1, which is still CONNECTED; losing
        // the second gives 0, which is DISCONNECTED.
        _hasConnection.value = if (validNetworks.size > 0) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    }

    private fun createNetworkCallback() = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                val networkCapabilities = connectivityManager?.getNetworkCapabilities(network)

                // This capability check only filters; the HTTP probe below decides whether the
                // network counts.
                val hasInternetCapability =  networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                if (hasInternetCapability){
                    // The probe blocks on network I/O, so it runs off the callback thread.
                    CoroutineScope(Dispatchers.IO).launch {
                        val hasInternet = DoesNetworkHaveInternet.execute(probeUrl)
                        if (hasInternet) {
                            synchronized(validNetworks) {
                                // A network the system no longer reports has already been lost.
                                if (connectivityManager?.getNetworkCapabilities(network) != null) {
                                    validNetworks.add(network)
                                    checkValidNetworks()
                                }
                            }
                        }
                    }
                }
            }

            override fun onLost(network: Network) {
                synchronized(validNetworks) {
                    // Removing a network that was never added, such as one whose probe failed,
                    // still recomputes the state, so a loss can move UNDEFINED to DISCONNECTED.
                    validNetworks.remove(network)
                    checkValidNetworks()
                }
            }
        }

    override fun startListenConnectionChanges() {
        SdkLogger.debug(TAG, "startListenConnectionChanges()")
        networkCallback = createNetworkCallback()

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // The request limits callbacks to networks that declare internet capability.
        networkCallback?.let { connectivityManager?.registerNetworkCallback(networkRequest, it) }
    }

    override fun stopListenConnectionChanges() {
        SdkLogger.debug(TAG, "stopListenConnectionChanges()")
        networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
        // Clearing the field makes a repeated stop do nothing.
        networkCallback = null
    }

    object DoesNetworkHaveInternet {
        private val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .callTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
            .build()

        /**
         * Any IOException, including a timeout or a non-success status turned into one, gives
         * false; true means the server answered with a 2xx status.
         */
        fun execute(url: String): Boolean = try {
            val request = Request.Builder()
                .url(url)
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Unexpected code $response")
            }
            true
        } catch (e: IOException) {
            SdkLogger.warning(TAG, "No internet connection", e)
            false
        }
    }
}
