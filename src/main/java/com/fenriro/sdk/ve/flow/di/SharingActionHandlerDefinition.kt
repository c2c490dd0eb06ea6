/*
 * Koin definition that wraps the scope's ExportFlowManager in a VideoSharingActionHandler and
 * exposes it as SharingActionHandler, building a new handler on every invoke.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.ve.flow.VideoSharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharingActionHandlerDefinition : Function2<Scope, ParametersHolder, SharingActionHandler> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SharingActionHandler =
        VideoSharingActionHandler(scope.get<ExportFlowManager>())
}
