package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.AndroidVibrationManager
import com.fenriro.sdk.core.domain.VibrationManager
import unnamed.AndroidContextResolver
import unnamed.DiParametersHolder
import unnamed.DiScope

// -------------------------------------------
// VibrationManager
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda28 : Function2<DiScope, DiParametersHolder, VibrationManager> {
    /**
     * Vibration is backed by the Android implementation, built from the context resolved through
     * this scope.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): VibrationManager {
        return AndroidVibrationManager(AndroidContextResolver.resolve(scope))
    }

}
