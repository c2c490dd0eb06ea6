package com.fenriro.sdk.veui.ui.loading

import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.domain.LoadingType
import java.lang.ref.WeakReference

class EditorLoadingDialogProvider : LoadingDialogProvider {

    private var loadingScreen: WeakReference<EditorLoadingBottomSheet?>? = null


    /**
     * Values are clamped before reaching the sheet, e.g. 120 becomes 100 and -5 becomes 0.
     */
    override fun publishProgress(progress: Int) {
        loadingScreen?.get()?.publishProgress(
            progress.coerceIn(0, 100)
        )
    }

    override fun show(
        fragmentManager: FragmentManager,
        loadingType: LoadingType,
        doOnCancel: () -> Unit
    ) {
        // When a sheet with this tag is already attached, the call does nothing.
        if (fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG) == null) {
            loadingScreen = WeakReference(EditorLoadingBottomSheet.newInstance(loadingType))

            loadingScreen?.get()?.let { loadingScreen ->
                loadingScreen.doOnCancel = doOnCancel
                loadingScreen.showNow(fragmentManager, EditorLoadingBottomSheet.TAG)
            }
        }
    }

    override fun hide(fragmentManager: FragmentManager) {
        // Nothing is dismissed unless a tagged sheet is attached; clearing the reference makes
        // later progress calls no-ops.
        fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG)?.let {
            (it as? EditorLoadingBottomSheet)?.dismiss()
            loadingScreen = null
        }
    }
}
