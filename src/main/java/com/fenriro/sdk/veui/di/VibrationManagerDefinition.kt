/*
 * Binds VibrationManager to an AndroidVibrationManager built over the scope's Android context;
 * androidContext() throws if the Koin application was started without one, so this definition
 * needs a container started with an Android context.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.domain.AndroidVibrationManager
import com.fenriro.sdk.core.domain.VibrationManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// VibrationManager
// -------------------------------------------

internal object VibrationManagerDefinition : Function2<Scope, ParametersHolder, VibrationManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VibrationManager {
        return AndroidVibrationManager(scope.androidContext())
    }

}
