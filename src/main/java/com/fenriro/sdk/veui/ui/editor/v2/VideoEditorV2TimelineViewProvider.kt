/*
 * Supplies the timeline with one view per timed effect. Text and blur effects get a themed text
 * view, stickers an image, music a sound view, the add-audio effect a button, and anything else a
 * plain View. Each view's width is the effect duration multiplied by timeMsPerPixel, and its
 * background colour comes from the effect's type with an alpha chosen by the caller. When an
 * effect changes, updateViewIfNeeded refreshes text and music views in place, but only if the
 * fields they display differ. Text effects with a link get a tinted link icon drawn before their
 * text.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import androidx.core.graphics.ColorUtils
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.ext.applyColor
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.getVectorDrawable
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.getExtendedName
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.ui.widget.AddSoundButtonView
import com.fenriro.sdk.veui.ui.widget.SoundEffectView
import kotlin.math.roundToInt

class VideoEditorV2TimelineViewProvider : TimelineViewProvider {

    /**
     * Prepends two spaces and turns the first one into an ImageSpan holding the link icon, which
     * leaves the second space as a gap before the text. Because it rewrites view.text, it must run
     * after the text is set, as both callers do.
     */
    @SuppressLint("ResourceType")
    private fun applyIconToTextView(view: TextView) {
        val textColor = view.context
            .obtainStyledAttributes(R.attr.timelineTextViewStyle, intArrayOf(android.R.attr.textColor))
            .let {
                // If the style has no textColor, this falls back to opaque white. A TypedArray must
                // be recycled after reading.
                val color = it.getInt(0, Color.WHITE)
                it.recycle()
                color
            }

        // The icon is tinted with the style's text colour so it matches the label.
        val icon = view.context
            .getVectorDrawable(com.fenriro.sdk.core.ui.R.drawable.ic_link_small)
            ?.also { it.applyColor(textColor) }

        SpannableStringBuilder("  ${view.text}").also {
            icon?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }
            // The span covers index 0 to 1, which is the first space only; the icon bounds are its
            // intrinsic size.
            it.setSpan(ImageSpan(icon!!, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            view.text = it
        }
    }

    /**
     * Branches are tried in order, so the caption check runs before the TextEffect type test. A
     * caption therefore gets the caption colour even if a later branch would also match. Unmatched
     * types get the unknown colour.
     */
    private fun Context.findColor(timedEffect: TimedEffect) = when {
        timedEffect.isCaptionEffect() -> ContextCompat.getColor(this, R.color.effectCaption)
        timedEffect is ObjectEffect.TextEffect -> ContextCompat.getColor(this, R.color.effectText)
        timedEffect is ObjectEffect.StickerEffect -> ContextCompat.getColor(this, R.color.tickle_me_pink)
        timedEffect is ObjectEffect.BlurEffect -> ContextCompat.getColor(this, R.color.effectPixelation)
        timedEffect is EditorMusicEffect -> ContextCompat.getColor(this, R.color.effectAudio)
        timedEffect is AddAudioButtonEffect -> ContextCompat.getColor(this, R.color.effectAudioButton)
        else -> ContextCompat.getColor(this, R.color.effectUnknown)
    }

    /**
     * The type colour keeps its RGB and takes the given alpha, which ColorUtils.setAlphaComponent
     * requires to be 0 to 255. For example, alpha 128 on opaque 0xFFFF0000 gives 0x80FF0000.
     */
    override fun provideBackgroundColor(context: Context, timedEffect: TimedEffect, alpha: Int): Int =
        context.findColor(timedEffect).mutateColor(alpha)

    override fun provideBackgroundOutlineResource(view: View): Int =
        R.drawable.bg_selectable_videoediting_effect

    override fun provideView(context: Context, info: TimedEffect, timeMsPerPixel: Double): View {
        // Text, blur, sound and button views are built with a ContextThemeWrapper over the style
        // named by a theme attribute, so their look comes from the host theme.
        val root = when (info) {
            is ObjectEffect.TextEffect -> TextView(
                ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.timelineTextViewStyle))
            ).also {
                it.text = info.appearanceParams.text
                // Only whether a link exists matters here; the link's value is not shown.
                if (info.appearanceParams.link != null) {
                    applyIconToTextView(it)
                }
            }

            is ObjectEffect.StickerEffect -> ImageView(context).also {
                it.scaleType = ImageView.ScaleType.FIT_START
                it.contentDescription = info.title
                it.setImageURI(info.uri)
            }

            is ObjectEffect.BlurEffect -> TextView(
                ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.timelineTextViewStyle))
            ).also {
                it.text = info.title
            }

            is EditorMusicEffect -> SoundEffectView(
                ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.timelineSoundEffectStyle))
            ).also {
                it.setDescriptionText(info.getExtendedName())
                it.setSoundData(
                    info.waveData,
                    info.sourceDurationMs,
                    info.effectDurationMs,
                    info.startOnSourceMs,
                    info.getExtendedName()
                )
            }

            is AddAudioButtonEffect -> AddSoundButtonView(
                ContextThemeWrapper(context, context.getResIdFromAttr(R.attr.timelineSoundEffectStyle))
            ).also {
                it.setDescriptionText(info.sourceTitle)
            }

            else -> View(context)
        }
        // Width is the duration times timeMsPerPixel, rounded: 3000 ms at 0.05 gives 150 px.
        // Height wraps the content.
        root.layoutParams = ViewGroup.LayoutParams(
            (info.effectDurationMs * timeMsPerPixel).roundToInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return root
    }

    override fun updateViewIfNeeded(
        view: View,
        newEffect: TimedEffect,
        previousEffect: TimedEffect,
        timeMsPerPixel: Double
    ) {
        // Only text and music effects are refreshed; any other type leaves the view as it was.
        when (newEffect) {
            is ObjectEffect.TextEffect -> {
                // require throws IllegalArgumentException if the view or the previous effect is
                // not the type provideView builds for this effect.
                require(view is TextView)
                require(previousEffect is ObjectEffect.TextEffect)

                // Refreshes when the text, the duration or the presence of a link changes.
                // Resetting the text drops any old icon span, so the icon is added back when a
                // link is present.
                if (newEffect.appearanceParams.text != previousEffect.appearanceParams.text ||
                    newEffect.effectDurationMs != previousEffect.effectDurationMs ||
                    (newEffect.appearanceParams.link != null) != (previousEffect.appearanceParams.link != null)
                ) {
                    view.text = newEffect.appearanceParams.text
                    if (newEffect.appearanceParams.link != null) {
                        applyIconToTextView(view)
                    }
                }
            }

            is EditorMusicEffect -> {
                require(view is SoundEffectView)
                require(previousEffect is EditorMusicEffect)

                // sourceDurationMs and startOnSourceMs are not compared, so a change to only those
                // fields does not refresh the view.
                if (newEffect.waveData != previousEffect.waveData ||
                    newEffect.effectDurationMs != previousEffect.effectDurationMs ||
                    newEffect.getExtendedName() != previousEffect.getExtendedName()
                ) {
                    // Inverts the width formula: a blockWidth of 50 at timeMsPerPixel 0.05 gives
                    // 1000 ms.
                    view.blockDurationMs = view.blockWidth / timeMsPerPixel.toFloat()
                    view.setSoundData(
                        newEffect.waveData,
                        newEffect.sourceDurationMs,
                        newEffect.effectDurationMs,
                        newEffect.startOnSourceMs,
                        newEffect.getExtendedName()
                    )
                }
            }
        }
    }
}

// The colour with its alpha channel replaced.
private fun Int.mutateColor(alpha: Int): Int = ColorUtils.setAlphaComponent(this, alpha)
