package com.fenriro.sdk.audiobrowser.mubert

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import unnamed.ml5
import unnamed.rv3
import unnamed.t75
import unnamed.v37

class MubertApiService(
    private val networkAvailabilityInterceptor: rv3
) {
    /**
     * Initialized without locking, so the first read must not race with another thread.
     */
    private val mubertRetrofit: v37 by lazy(LazyThreadSafetyMode.NONE) {
        provideMubertRetrofit()
    }

    val mubertApi: MubertApi by lazy(LazyThreadSafetyMode.NONE) {
        mubertRetrofit.b(MubertApi::class.java)
    }

    private fun provideMubertOkHttpClientBuilder(): ml5.a {
        // The same 10-second limit applies to all three timeout settings.
        return ml5().F()
            .a(networkAvailabilityInterceptor)
            .f(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .S(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .W(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideMubertRetrofit(): v37 {
        return v37.b()
            .f(provideMubertOkHttpClientBuilder().c())
            .c(MUBERT_ENDPOINT)
            .a(t75.f())
            .d()
    }

    companion object {
        private const val DEFAULT_TIMEOUT = 10L
        private const val MUBERT_ENDPOINT = "https://api-b2b.mubert.com/v2/"
    }

}
