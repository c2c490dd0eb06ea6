/*
 * Shows a two-action options popup just below an anchor view and returns it so the caller can
 * dismiss it. The popup is half the screen width. Each button dismisses the popup first and then
 * runs its own callback.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.LayoutDraftsPopupBinding

class DraftOptionsDialogProvider : PopUpDialogProvider {

    override fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow {

        val popupBinding = LayoutDraftsPopupBinding.inflate(LayoutInflater.from(parent.context), null, false)

        val popupWindow = PopupWindow(anchor.context)
        // The transparent background, together with isOutsideTouchable, lets a touch outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.contentView = popupBinding.root
        popupWindow.isOutsideTouchable = true

        popupBinding.draftOptionsEditButton.setOneFirePerIntervalClickListener {
            // Dismissing before the callback means the popup is already closed when the action
            // runs.
            popupWindow.dismiss()
            doOnFirstAction()
        }
        popupBinding.draftOptionsDeleteButton.setOneFirePerIntervalClickListener {
            popupWindow.dismiss()
            doOnSecondAction()
        }

        // The width comes from the whole display, not from the parent. For example, a 1080 px wide
        // screen gives 1080 × 0.5 = 540 px.
        popupWindow.width = (Resources.getSystem().displayMetrics.widthPixels * (DEFAULT_SCREEN_WIDTH_PERCENT / 100f)).toInt()

        val location = IntArray(2).also { anchor.getLocationOnScreen(it) }
        // Adding the anchor's height puts the popup's top-left corner at the anchor's bottom-left
        // corner in screen coordinates.
        val anchorPoint = Point(location[0], location[1] + anchor.height)
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, anchorPoint.x, anchorPoint.y)

        return popupWindow
    }

    companion object {
        /**
         * Percentage of the display width the popup takes.
         */
        private const val DEFAULT_SCREEN_WIDTH_PERCENT = 50f
    }
}
