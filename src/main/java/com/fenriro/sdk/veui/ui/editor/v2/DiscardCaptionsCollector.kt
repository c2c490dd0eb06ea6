/*
 * For each discard event, closes the whole captions screen when asked, otherwise only dismisses
 * the sheet's dialog, doing nothing if there is none.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.ui.captions.data.DiscardCaptionsEvent
import kotlinx.coroutines.flow.FlowCollector

internal class DiscardCaptionsCollector(private val sheet: VideoCaptionsV2BottomSheet) :
    FlowCollector<DiscardCaptionsEvent> {

    override suspend fun emit(value: DiscardCaptionsEvent) {
        sheet.run {
            if (value.closeCaptionsScreen) close() else dialog?.dismiss()
        }
    }
}
