package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraRecordingModesProvider
import com.fenriro.sdk.cameraui.ui.RecordMode
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Default recording modes provider that starts with the video and photo modes.
 */
internal val cameraRecordingModesProviderDefinition: Function2<Scope, ParametersHolder, CameraRecordingModesProvider> = { _, _ ->
    object : CameraRecordingModesProvider {
        // Declared as var, so the mode set can be replaced after creation. setOf keeps insertion
        // order, with Video before Photo.
        override var availableModes: Set<RecordMode> = setOf(RecordMode.Video, RecordMode.Photo)
    }
}
