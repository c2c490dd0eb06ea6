/*
 * Resolves the CameraViewModel through Koin, storing it in the ViewModelStore of a lazily supplied
 * owner, so later calls that reach the same store get the instance it already holds. Each invoke
 * first reads the owner's store, then picks creation extras, then calls resolveViewModel with the
 * fragment's Koin scope.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class SharedViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: ParametersDefinition?
) : () -> CameraViewModel {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): CameraViewModel {
        // The owner lambda runs on every invoke, so the store comes from whatever owner it returns
        // at that moment.
        val viewModelStore = owner().viewModelStore
        // Falls back to the fragment's default extras when there is no producer or it yields null
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // The key argument is null, so Koin's default keying picks the store entry.
        return resolveViewModel(
            CameraViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
