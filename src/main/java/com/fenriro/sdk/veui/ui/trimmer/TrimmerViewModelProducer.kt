package com.fenriro.sdk.veui.ui.trimmer

import androidx.fragment.app.Fragment
import unnamed.c59
import unnamed.m73
import unnamed.sa1
import unnamed.ue
import unnamed.uh6

class TrimmerViewModelProducer(
    private val fragment: Fragment,
    private val qualifier: uh6?,
    private val ownerProducer: () -> c59,
    private val extrasProducer: (() -> sa1)?,
    private val parameters: (() -> Any)?
) : () -> VideoTrimmerViewModel {

    override fun invoke(): VideoTrimmerViewModel {
        // The owner is produced on every call, so its store is looked up each time.
        val viewModelStore = ownerProducer().viewModelStore
        // Without an extras producer, the fragment's default creation extras are used.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = ue.a(fragment)
        // Resolves the view model in the owner's store within the fragment's injection scope
        return m73.b(
            VideoTrimmerViewModel::class, viewModelStore, null, extras,
            qualifier, scope, parameters
        )
    }

}
