/*
 * Lazily produces the video trimmer view model. Each call picks a view model store, creation
 * extras and a Koin scope, then hands them to Koin's view model resolution together with the
 * optional qualifier and parameters.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.trimmer

import org.koin.core.parameter.ParametersHolder
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.resolveViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

class TrimmerViewModelProducer(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> VideoTrimmerViewModel {

    override fun invoke(): VideoTrimmerViewModel {
        // The owner supplier is called on every invocation, so the store may belong to an owner
        // other than this fragment.
        val viewModelStore = ownerProducer().viewModelStore
        // If no extras supplier is given, the fragment's default creation extras are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        // Resolves the view model in the owner's store within the fragment's injection scope
        return resolveViewModel(
            VideoTrimmerViewModel::class, viewModelStore, null, extras,
            qualifier, scope, parameters
        )
    }

}
