package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * True when the camera configuration does not support multiple records.
 */
internal val multiRecordsUnsupportedDefinition: Function2<Scope, ParametersHolder, Boolean> = { scope, _ ->
    scope.get<CameraConfig>(CameraConfig::class, null, null).supportsMultiRecords.not()
}
