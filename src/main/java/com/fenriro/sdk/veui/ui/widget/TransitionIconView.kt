/*
 * Wraps one image view showing a transition icon, sized square.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.fenriro.sdk.veui.databinding.ViewTransitionIconBinding

class TransitionIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val binding = ViewTransitionIconBinding.inflate(LayoutInflater.from(context), this)

    fun setIcon(iconRes: Int) = with(binding.transitionIconView) {
        setImageResource(iconRes)
        // The resource id is kept in the tag so the icon currently shown can be read back from the
        // view.
        tag = iconRes
    }

    fun setIconSize(iconSize: Int) {
        // The same params object is assigned back so the view applies the new size.
        binding.transitionIconView.layoutParams.apply {
            width = iconSize
            height = iconSize
        }.also { params ->
            binding.transitionIconView.layoutParams = params
        }
    }
}
