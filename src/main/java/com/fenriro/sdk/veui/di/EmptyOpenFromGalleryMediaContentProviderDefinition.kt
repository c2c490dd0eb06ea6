/*
 * Supplies a FragmentActivity-bound provider of URI lists as a Koin-style definition. It creates a
 * new EmptyOpenFromGalleryMediaContentProvider on each call and casts it to the declared type
 * arguments. Neither the scope nor the parameters are read.
 */
package com.fenriro.sdk.veui.di

import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.EmptyOpenFromGalleryMediaContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyOpenFromGalleryMediaContentProviderDefinition : Function2<Scope, ParametersHolder, ContentFeatureProvider<List<Uri>, FragmentActivity>> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): ContentFeatureProvider<List<Uri>, FragmentActivity> {
        return EmptyOpenFromGalleryMediaContentProvider() as ContentFeatureProvider<List<Uri>, FragmentActivity>
    }
}
