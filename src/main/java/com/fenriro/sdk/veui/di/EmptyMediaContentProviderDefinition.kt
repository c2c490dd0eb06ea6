/*
 * Builds a fresh EmptyMediaContentProvider on each call, as a Koin-style definition for a
 * Fragment-bound provider of URI lists. The scope and parameters go unused, and the cast fixes the
 * declared type arguments.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import androidx.fragment.app.Fragment
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.EmptyMediaContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyMediaContentProviderDefinition : Function2<Scope, ParametersHolder, ContentFeatureProvider<List<Uri>, Fragment>> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<List<Uri>, Fragment> {
        return EmptyMediaContentProvider() as ContentFeatureProvider<List<Uri>, Fragment>
    }
}
