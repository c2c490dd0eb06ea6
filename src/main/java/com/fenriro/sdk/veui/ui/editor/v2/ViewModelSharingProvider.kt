/*
 * Resolves the editor view model through Koin and stores it in the store of whichever owner the
 * lambda returns. Any caller that passes the same owner gets the same instance. Creation extras
 * come from the optional producer or from the fragment's defaults.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor.v2

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * @see VideoEditorV2Fragment.viewModel
 */
private class ViewModelSharingProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // The owner is evaluated on each call, so it can point at a store other than this
        // fragment's own.
        val store = owner().viewModelStore
        // Falls back to the fragment's default creation extras when no producer is given.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val koinScope = fragment.getKoinScope()
        // No explicit key is passed. The result is typed only as ViewModel, so callers must cast
        // it to the editor view model.
        return resolveViewModel(
            VideoEditorV2ViewModel::class,
            store,
            null,
            extras,
            qualifier,
            koinScope,
            parameters,
        )
    }
}
