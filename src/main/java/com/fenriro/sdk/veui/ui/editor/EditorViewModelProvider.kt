/*
 * Resolves the EditorViewModel through Koin into the view model store of a lazily supplied owner,
 * using the fragment's Koin scope for its dependencies. The owner, the extras and the parameters
 * are all producers, so none of them is evaluated until invoke runs.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EditorViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {

    // Falls back to the fragment's default creation extras when no producer is given or it yields none.
    override fun invoke(): ViewModel {
        // The owner is produced again on each call, so the store used is whichever one the
        // producer returns at that moment.
        return resolveViewModel(
            EditorViewModel::class,
            owner().viewModelStore,
            extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
