/*
 * Creates a new SimpleMusicTrackProvider on each call as the Fragment-bound provider of TrackData,
 * ignoring the scope and parameters. MusicTrackProviderAltDefinition builds the same type.
 */
package com.fenriro.sdk.veui.di

import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.SimpleMusicTrackProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicTrackProviderDefinition :
    Function2<Scope, ParametersHolder, ContentFeatureProvider<TrackData, Fragment>> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<TrackData, Fragment> {
        return SimpleMusicTrackProvider()
    }
}
