package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import org.koin.core.parameter.ParametersHolder as DiParametersHolder
import org.koin.core.scope.Scope as DiScope

/**
 * True when the camera configuration does not support multiple records.
 */
internal val multiRecordsUnsupportedDefinition: Function2<DiScope, DiParametersHolder, Boolean> = { scope, _ ->
    scope.get<CameraConfig>(CameraConfig::class, null, null).supportsMultiRecords.not()
}
