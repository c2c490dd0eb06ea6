package com.fenriro.sdk.ve.data.autocut

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import unnamed.ij3
import unnamed.ml5
import unnamed.rv3
import unnamed.t75
import unnamed.v37

class AutoCutApiService(
    private val networkAvailabilityInterceptor: rv3,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT
) {

    /**
     * Built once on first access; later reads reuse the same client and interface.
     */
    val autoCutApi : AutoCutApi by lazy {
        getRetrofit().b(AutoCutApi::class.java)
    }

    /**
     * Unsynchronized; it is only reached via getOkHttpClient, which runs inside the synchronized
     * autoCutApi initializer.
     */
    private val loggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        ij3().apply {
            b(ij3.a.BODY)
        }
    }

    private fun getOkHttpClient(): ml5.a {
        val builder = ml5().F()
            .a(networkAvailabilityInterceptor)
            .f(connectTimeout, TimeUnit.SECONDS)
            .S(readTimeout, TimeUnit.SECONDS)
            .W(writeTimeout, TimeUnit.SECONDS)

        // When logging is disabled, the lazy interceptor is never created.
        if (isLoggingEnabled) {
            builder.a(loggingInterceptor)
        }

        return builder
    }

    private fun getRetrofit(): v37 {
        return v37.b()
            .f(getOkHttpClient().c())
            .c("http://localhost/")
            .a(t75.f())
            .d()
    }

    companion object {
        /**
         * Used for the connect, read and write timeouts, in seconds.
         */
        private const val DEFAULT_TIMEOUT = 60L
    }
}
