/*
 * Implements LoadingDialogProvider by showing at most one EditorLoadingBottomSheet under its TAG
 * in the given fragment manager, adopting an existing one if found. It keeps only a weak reference
 * to the sheet, which publishProgress uses to forward clamped values and hide clears.
 */
package com.fenriro.sdk.veui.ui.loading

import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.domain.LoadingType
import java.lang.ref.WeakReference

class EditorLoadingDialogProvider : LoadingDialogProvider {

    private var loadingScreen: WeakReference<EditorLoadingBottomSheet?>? = null


    override fun publishProgress(progress: Int) {
        // Clamps into 0..100, e.g. 150 becomes 100 and -5 becomes 0; without a live sheet the
        // value is dropped.
        loadingScreen?.get()?.publishProgress(
            progress.coerceIn(0, 100)
        )
    }

    override fun show(
        fragmentManager: FragmentManager,
        loadingType: LoadingType,
        doOnCancel: () -> Unit
    ) {
        // A sheet with this tag that is already attached (e.g. restored with a re-created
        // activity) is not shown again; it takes this call's doOnCancel and the later progress.
        val shownSheet = fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG)
        if (shownSheet == null) {
            loadingScreen = WeakReference(EditorLoadingBottomSheet.newInstance(loadingType))

            loadingScreen?.get()?.let { loadingScreen ->
                loadingScreen.doOnCancel = doOnCancel
                // showNow commits at once, so a later findFragmentByTag in show or hide finds this
                // sheet.
                loadingScreen.showNow(fragmentManager, EditorLoadingBottomSheet.TAG)
            }
        } else if (shownSheet is EditorLoadingBottomSheet) {
            shownSheet.doOnCancel = doOnCancel
            loadingScreen = WeakReference(shownSheet)
        }
    }

    override fun hide(fragmentManager: FragmentManager) {
        // With no fragment under the tag, nothing is dismissed and the weak reference is kept.
        fragmentManager.findFragmentByTag(EditorLoadingBottomSheet.TAG)?.let {
            (it as? EditorLoadingBottomSheet)?.dismiss()
            loadingScreen = null
        }
    }
}
