/*
 * Builds a focusable popup with two buttons, each showing text and an icon from the given
 * resources and sized by the popup_width and popup_height dimensions. Each button runs its own
 * callback and then dismisses the window. The caller shows the returned window.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.res.Resources
import android.view.LayoutInflater
import android.widget.PopupWindow
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.BasePopupWindowLayoutBinding

fun createBasePopupWindow(
    resources: Resources,
    inflater: LayoutInflater,
    @StringRes firstTextRes: Int,
    @DrawableRes firstIconRes: Int,
    @StringRes secondTextRes: Int,
    @DrawableRes secondIconRes: Int,
    firstCallback: () -> Unit,
    secondCallback: () -> Unit,
): PopupWindow {
    val popupBinding = BasePopupWindowLayoutBinding.inflate(inflater).apply {
        firstTextView.setText(firstTextRes)
        firstIcon.setImageResource(firstIconRes)
        secondTextView.setText(secondTextRes)
        secondIcon.setImageResource(secondIconRes)
    }
    // The last argument makes the popup focusable, so it takes input while shown.
    val window = PopupWindow(
        popupBinding.root,
        resources.getDimensionPixelSize(R.dimen.popup_width),
        resources.getDimensionPixelSize(R.dimen.popup_height),
        true
    )

    // The listener captures the window created above, so it can close the popup after the callback
    // returns.
    popupBinding.firstButton.setOneFirePerIntervalClickListener {
        firstCallback()
        window.dismiss()
    }
    popupBinding.secondButton.setOneFirePerIntervalClickListener {
        secondCallback()
        window.dismiss()
    }

    return window
}
