package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.ve.flow.VideoSharingActionHandler
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

internal object SharingActionHandlerDefinition : Function2<DiScope, DiParametersHolder, SharingActionHandler> {

    /**
     * Sharing is handled through the export flow manager, which must already be bound in the
     * scope.
     */
    override fun invoke(scope: DiScope, parameters: DiParametersHolder): SharingActionHandler =
        VideoSharingActionHandler(scope.get<ExportFlowManager>())
}
