package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.veui.data.CameraSessionSerializer
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.koin.core.scope.Scope as DiScope
import org.koin.core.parameter.ParametersHolder as DiParametersHolder

// -------------------------------------------
// SessionSerializer
// -------------------------------------------

internal object VeUiSdkKoinModuleModule1Lambda31 : Function2<DiScope, DiParametersHolder, SessionSerializer> {
    /**
     * Sessions are serialized by CameraSessionSerializer, which takes the EditorSessionHelper
     * resolved from this scope.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): SessionSerializer {
        return CameraSessionSerializer(scope.get<EditorSessionHelper>())
    }

}
