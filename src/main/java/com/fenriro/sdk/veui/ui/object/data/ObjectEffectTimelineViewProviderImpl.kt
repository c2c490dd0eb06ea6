/*
 * Builds and refreshes the views that draw object effects on the editing timeline, and picks their
 * background colors. provideView chooses a view by effect subtype and sizes its width from the
 * effect duration; text views for linked effects get a tinted link icon before the text.
 * updateViewIfNeeded touches only text views, so it expects the view and effect types that
 * provideView produced.
 */
package com.fenriro.sdk.veui.ui.`object`.data

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.VectorDrawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.getVectorDrawable
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import androidx.core.content.ContextCompat
import android.view.ContextThemeWrapper
import kotlin.math.roundToInt

internal class ObjectEffectTimelineViewProviderImpl : TimelineViewProvider {

    @SuppressLint("ResourceType")
    private fun applyIconToTextView(view: TextView) {
        // Reads the text color from the timeline text style so the icon matches the text, falling
        // back to white.
        val color = view.context.obtainStyledAttributes(R.attr.timelineTextViewStyle, intArrayOf(android.R.attr.textColor)).let { ta ->
            val color = ta.getInt(0, Color.WHITE)
            ta.recycle()
            color
        }
        var linkDrawable: VectorDrawable? = view.context.getVectorDrawable(com.fenriro.sdk.core.ui.R.drawable.ic_link_small)
        linkDrawable?.applyColor(color)
        // Two leading spaces: the first character is replaced by the icon span, the second keeps a
        // gap before the text.
        val str = "  ${view.text}"
        SpannableStringBuilder(str).apply {
            // ImageSpan needs bounds; the drawable's intrinsic size is used.
            linkDrawable?.setBounds(0, 0, linkDrawable?.intrinsicWidth ?: 0, linkDrawable?.intrinsicHeight ?: 0)
            setSpan(ImageSpan(linkDrawable as Drawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        }.let {
            view.text = it
        }
    }

    private fun Context.findColor(timedEffect: TimedEffect): Int {
        // Caption text is checked before plain text because a caption is also a TextEffect;
        // swapping the branches would color captions as text.
        return when {
            (timedEffect is ObjectEffect.TextEffect && timedEffect.isCaptionEffect()) -> ContextCompat.getColor(this, R.color.effectCaption)

            timedEffect is ObjectEffect.TextEffect -> ContextCompat.getColor(this, R.color.effectText)

            timedEffect is ObjectEffect.StickerEffect -> ContextCompat.getColor(this, R.color.effectStickers)

            timedEffect is ObjectEffect.BlurEffect -> ContextCompat.getColor(this, R.color.effectPixelation)

            else -> {
                ContextCompat.getColor(this, R.color.effectUnknown)
            }
        }
    }

    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int {
        // The category color is passed with the caller's alpha to mutateColor.
        return mutateColor(context.findColor(timedEffect), alpha)
    }

    override fun provideBackgroundOutlineResource(view: View): Int {
        return R.drawable.bg_selectable_object_effect
    }

    override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double) : View {
        require(info is ObjectEffect)
        val view = when (info) {
            is ObjectEffect.TextEffect -> {
                // Wrapping the context in the style from the theme attribute gives text views the
                // timeline text appearance.
                val textView = TextView(ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.timelineTextViewStyle)))
                // The link icon is added only when the effect has a link; the text is set first
                // because the icon is prepended to it.
                info.appearanceParams.link?.let {
                    textView.text = info.appearanceParams.text
                    applyIconToTextView(textView)
                } ?: run { textView.text = info.appearanceParams.text }
                textView
            }

            is ObjectEffect.StickerEffect -> ImageView(context).also { imageView ->
                imageView.scaleType = ImageView.ScaleType.FIT_START
                imageView.contentDescription = info.title
                imageView.setImageURI(info.uri)
            }

            is ObjectEffect.BlurEffect -> {
                val textView = TextView(ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.timelineTextViewStyle)))
                textView.text = info.title
                textView
            }

            else -> View(context)
        }
        // Width is duration times timeMsPerPixel, rounded; for example 2000 ms with 0.1 gives 200
        // pixels. Height wraps content.
        val width = (info.effectDurationMs * timeMsPerPixel).roundToInt()
        view.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        return view
    }

    override fun updateViewIfNeeded(view: View, newEffect: TimedEffect, previousEffect: TimedEffect, timeMsPerPixel: Double) {
        if (newEffect is ObjectEffect.TextEffect) {
            require(view is TextView)
            require(previousEffect is ObjectEffect.TextEffect)
            // Text is rewritten only when the text or duration changed; resetting the text drops
            // any icon, so it is added back for linked effects.
            if (newEffect.appearanceParams.text != previousEffect.appearanceParams.text
                || newEffect.effectDurationMs != previousEffect.effectDurationMs
            ) {
                view.text = newEffect.appearanceParams.text
                newEffect.appearanceParams.link?.let { applyIconToTextView(view) }
            }
        }
    }
}
