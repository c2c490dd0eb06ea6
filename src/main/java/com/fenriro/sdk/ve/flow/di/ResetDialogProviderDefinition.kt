package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.cameraui.ui.alert.CameraResetDialogProvider
import com.fenriro.sdk.cameraui.ui.alert.ResetDialogProvider
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * Unlike the session and drafts definitions, this one looks up the context directly as a Context
 * binding.
 */
internal val resetDialogProviderDefinition: Function2<DiScope, DiParametersHolder, ResetDialogProvider> = { scope, _ ->
    CameraResetDialogProvider(
        context = scope.get(Context::class, null, null),
    )
}
