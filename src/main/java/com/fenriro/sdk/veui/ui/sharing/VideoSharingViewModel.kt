/*
 * Feeds the sharing screen one LiveData of export results, merged from the export flow manager and
 * a fixed Inactive value.
 */
package com.fenriro.sdk.veui.ui.sharing

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult

internal class VideoSharingViewModel(
    private val exportFlowManager: ExportFlowManager
) : ViewModel() {

    private val initExport: MutableLiveData<ExportResult.Inactive> =
        MutableLiveData(ExportResult.Inactive)

    /**
     * initExport is never changed here, so it only supplies Inactive when the mediator becomes
     * active.
     */
    val exportResultData = MediatorLiveData<ExportResult>().apply {
        addSource(exportFlowManager.resultData) { value = it }
        addSource(initExport) { value = it }
    }
}
