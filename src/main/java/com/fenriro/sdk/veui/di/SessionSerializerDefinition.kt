/*
 * Koin factory body for the SessionSerializer binding: each call resolves EditorSessionHelper from
 * the given scope and wraps it in a new CameraSessionSerializer, leaving the parameters holder
 * unused.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.veui.data.CameraSessionSerializer
import com.fenriro.sdk.veui.data.EditorSessionHelper
import org.koin.core.scope.Scope
import org.koin.core.parameter.ParametersHolder

// -------------------------------------------
// SessionSerializer
// -------------------------------------------

internal object SessionSerializerDefinition : Function2<Scope, ParametersHolder, SessionSerializer> {
    /**
     * Sessions are serialized by CameraSessionSerializer, which takes the EditorSessionHelper
     * resolved from this scope.
     */
    override fun invoke(scope: Scope, parameters: ParametersHolder): SessionSerializer {
        // scope.get throws if no EditorSessionHelper can be resolved, so that binding must exist
        // before a serializer is requested.
        return CameraSessionSerializer(scope.get<EditorSessionHelper>())
    }

}
