/*
 * Shows a popup under an anchor view with two buttons, each of which closes the popup and then
 * runs its own callback. The popup is a fixed share of the screen width. It is placed at the
 * anchor's screen position, moved down by the anchor's height plus a margin. The PopupWindow is
 * returned so the caller can close it later.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.LayoutEditorBackPopupBinding

class EditorBackDialogProvider : PopUpDialogProvider {

    override fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow {
        val binding =
            LayoutEditorBackPopupBinding.inflate(LayoutInflater.from(parent.context), null, false)
        val popupWindow = PopupWindow(anchor.context).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            contentView = binding.root
            isOutsideTouchable = true
        }
        binding.run {
            // Each button dismisses the window first, so its callback runs after the popup has
            // closed.
            editorDiscardChangesButton.setOneFirePerIntervalClickListener {
                popupWindow.dismiss()
                doOnFirstAction()
            }
            editorUpdateDraftButton.setOneFirePerIntervalClickListener {
                popupWindow.dismiss()
                doOnSecondAction()
            }
        }
        // Resources.getSystem() gives the whole display's width; for example, 1080 px × 0.65 gives
        // 702 px.
        popupWindow.width =
            (Resources.getSystem().displayMetrics.widthPixels * (DEFAULT_SCREEN_WIDTH_PERCENT / 100)).toInt()
        val coordinates = IntArray(2).apply {
            anchor.getLocationOnScreen(this)
        }
        val offsetX = coordinates[0].toInt()
        // For example, an anchor at y 200 and 48 px tall, with an 8 px margin, gives y 256, just
        // below the anchor with the left edges aligned.
        val offsetY = coordinates[1].toInt() + anchor.height +
                anchor.context.resources.getDimensionPixelSize(R.dimen.editor_back_dialog_margin)

        popupWindow.showAtLocation(
            parent,
            Gravity.NO_GRAVITY,
            offsetX,
            offsetY
        )

        return popupWindow
    }

    companion object {
       private const val DEFAULT_SCREEN_WIDTH_PERCENT: Float = 65f
    }
}
