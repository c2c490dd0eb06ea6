package com.fenriro.sdk.cameraui.session

import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.session.SessionProvider

internal class CameraSessionProvider(
    sessionParamsProvider: SessionParamsProvider
) : SessionProvider<CameraSession>(sessionParamsProvider) {

    /**
     * One session for the provider's whole lifetime; getCurrentSession always returns this same
     * instance.
     */
    override val currentSession = CameraSession()

    /**
     * Has no effect, because updateCurrentSessionData does nothing for a camera session.
     */
    init {
        updateCurrentSessionData()
    }

    override fun updateCurrentSessionData() {
        // no parameters for Camera session
    }

    override fun clearSession() {
        // no parameters to clear for Camera session
    }
}
