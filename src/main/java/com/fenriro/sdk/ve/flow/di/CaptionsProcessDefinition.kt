/*
 * Builds a captions process from the scope's editor session helper and captions processor.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Both are looked up by class with no qualifier or parameters, so creation fails if either has no
 * definition in the scope.
 */
internal val captionsProcessDefinition: Function2<Scope, ParametersHolder, CaptionsProcess> = { scope, _ ->
    CaptionsProcess(
        sessionHelper = scope.get(EditorSessionHelper::class, null, null),
        captionsProcessor = scope.get(CaptionsProcessor::class, null, null),
    )
}
