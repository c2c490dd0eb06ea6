/*
 * Deletes every caption through the view model, then closes the sheet.
 */
package com.fenriro.sdk.veui.ui.editor.v2

internal class DeleteAllCaptionsHandler(private val sheet: VideoCaptionsV2BottomSheet) : Function0<Unit> {
    override fun invoke() = sheet.viewModel.deleteAllCaptions().run {
        sheet.close()
    }
}
