/*
 * Supplies the drafts content provider as a ContentFeatureProvider of drafts for a
 * FragmentActivity, so consumers depend on that interface; it needs nothing from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import androidx.fragment.app.FragmentActivity
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.ve.flow.provider.DraftsContentProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val draftsContentProviderDefinition: Function2<Scope, ParametersHolder, ContentFeatureProvider<Draft, FragmentActivity>> = { _, _ ->
    DraftsContentProvider()
}
