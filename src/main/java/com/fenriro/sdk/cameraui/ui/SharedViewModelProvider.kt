package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import unnamed.CreationExtras
import unnamed.KoinHolder
import unnamed.Qualifier
import unnamed.ViewModel
import unnamed.ViewModelResolver
import unnamed.ViewModelStoreOwner

class SharedViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: (() -> Any?)?
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        // The store comes from owner on every call, so it can belong to another owner than this
        // fragment.
        val viewModelStore = owner().viewModelStore
        // Falls back to the fragment's default extras when there is no producer or it yields null
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // Always resolves CameraViewModel, whatever the declared ViewModel return type.
        return ViewModelResolver.resolveViewModel(
            CameraViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            KoinHolder.koinOf(fragment),
            parameters
        )
    }
}
