package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.AndroidVibrationManager
import com.fenriro.sdk.core.domain.VibrationManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// VibrationManager
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda28 : Function2<DiScope, DiParametersHolder, VibrationManager> {
    /**
     * Vibration is backed by the Android implementation, built from the context resolved through
     * this scope.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): VibrationManager {
        return AndroidVibrationManager(scope.androidContext())
    }

}
