/*
 * Contract for showing, updating and hiding a loading dialog in a fragment manager; doOnCancel
 * defaults to doing nothing.
 */
package com.fenriro.sdk.veui.ui.loading

import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.domain.LoadingType

interface LoadingDialogProvider {

    fun publishProgress(progress: Int)

    fun show(
        fragmentManager: FragmentManager,
        loadingType: LoadingType,
        doOnCancel: () -> Unit = {}
    )

    fun hide(fragmentManager: FragmentManager)
}
