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
     * Only newValue decides the effect; oldValue is ignored and null does nothing.
     */
    override fun afterChange(property: KProperty<*>, oldValue: ViewState?, newValue: ViewState?) =
        when (newValue) {
            is ViewState.Normal -> {
                activity.binding.videoCreationBlurView.setVisibleOrGoneWithAlpha(false)
                activity.viewModel.loadingDialogProvider.hide(activity.supportFragmentManager)
            }

            is ViewState.ExportVideo -> if (newValue.progress == 0)
                activity.showExportLoadingScreen()
            else
                activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)

            is ViewState.ExportDraft -> activity.showExportDraftLoadingScreen()
            is ViewState.ImportVideo -> if (newValue.progress == 0)
                activity.showImportLoadingScreen()
            else
                activity.viewModel.loadingDialogProvider.publishProgress(newValue.progress)

            else -> {}
        }
}
