/*
 * Resolves the captions view model through Koin into the view model store of whatever owner()
 * returns, using the fragment's Koin scope, an optional qualifier and lazily supplied parameters.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.fenriro.sdk.veui.ui.editor.v2

import org.koin.core.parameter.ParametersHolder
import androidx.fragment.app.Fragment
import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.qualifier.Qualifier
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

internal class CaptionsViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> Any,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<CaptionsViewModel> {
    /**
     * owner() must return a ViewModelStoreOwner or the cast throws; when no extras producer is
     * given, the fragment's default creation extras are used.
     */
    override fun invoke(): CaptionsViewModel =
        resolveViewModel(
            CaptionsViewModel::class,
            (owner() as ViewModelStoreOwner).viewModelStore,
            extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
}
