package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.ve.flow.VideoCreationActivity.ViewState

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ViewStateObserver(
    initialValue: ViewState?,
    private val activity: VideoCreationActivity
) : ObservableProperty<ViewState?>(initialValue) {
    /**
     * newValue decides the effect and null does nothing. The import sheet opens on the first import
     * state, whatever its progress (a posted 0 may be overwritten by a later value), and shows it.
     */
    override fun afterChange(property: KProperty<*>, oldValue: ViewState?, newValue: ViewState?) =
        when (newValue) {
            is ViewState.Normal -> {
                activity.binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(false)
                activity.viewModel.loadingDialogProvider.hide(activity.supportFragmentManager)
            }

            is ViewState.ExportVideo -> if (newValue.progress == 0 || oldValue !is ViewState.ExportVideo)
                activity.showExportLoadingScreen()
            else
                activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)

            is ViewState.ExportDraft -> activity.showExportDraftLoadingScreen()
            is ViewState.ImportVideo -> {
                if (oldValue !is ViewState.ImportVideo) activity.showImportLoadingScreen()
                activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)
            }

            else -> {}
        }
}
