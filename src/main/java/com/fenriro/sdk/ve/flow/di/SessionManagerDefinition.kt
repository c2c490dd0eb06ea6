/*
 * Wires the SessionManager with its session collaborators: the camera and editor session helpers,
 * the camera, editor and video trimmer session providers, the session parameters provider, the
 * draft manager and the application context. Each dependency except the context is resolved from
 * the scope by class with no qualifier or parameters, so a missing definition for any of them
 * makes creation fail.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.cameraui.session.CameraSessionProvider
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.ve.flow.session.SessionManager
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The context comes from androidContext() rather than a lookup by class, unlike the other
 * arguments.
 */
internal val sessionManagerDefinition: Function2<Scope, ParametersHolder, SessionManager> = { scope, _ ->
    SessionManager(
        cameraSessionHelper = scope.get(CameraSessionHelper::class, null, null),
        sessionParamsProvider = scope.get(SessionParamsProvider::class, null, null),
        editorSessionProvider = scope.get(EditorSessionProvider::class, null, null),
        videoTrimmerSessionProvider = scope.get(VideoTrimmerSessionProvider::class, null, null),
        cameraSessionProvider = scope.get(CameraSessionProvider::class, null, null),
        editorSessionHelper = scope.get(EditorSessionHelper::class, null, null),
        context = scope.androidContext(),
        draftManager = scope.get(DraftManager::class, null, null),
    )
}
