/*
 * Builds a vertical or horizontal LinearLayout that shows an icon next to a description and an
 * optional subtitle. All of it is styled from XML attributes while the view is constructed. The
 * init block reads the TypedArray and sizes the icon. It then places the text container before,
 * after or below the icon by changing the orientation and the order of the children, and styles
 * both texts. Later, callers register icon resource ids through initStateIcons, and setActive or
 * disable swap the drawable and the description color. The stored descriptionPosition decides
 * whether setDescription and setSubtitle show their text, so the position has to be set before the
 * text.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewControlBinding
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat.getFont

open class TitledImageView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    /**
     * Read by setDescription and setSubtitle. While it is NONE, both texts stay hidden even if
     * they are not empty. Changing it later does not refresh the visibility of text that is
     * already set.
     */
    private var descriptionPosition: DescriptionPosition = DescriptionPosition.NONE

    /**
     * Passing this as the parent makes the inflated views children of this layout, which
     * reverseChildren relies on. It is declared above init, so it is inflated before init touches
     * the binding.
     */
    val binding = ViewControlBinding.inflate(LayoutInflater.from(context), this)

    /**
     * The three state icon ids stay null until initStateIcons runs. A null id makes setActive or
     * disable log a warning and keep the current drawable.
     */
    private var disabledStateIcon: Int? = null
    private var activeStateIcon: Int? = null
    private var nonActiveStateIcon: Int? = null
    /**
     * When true, the fixed content description set in init is kept, because
     * setContentDescription(Int) ignores its calls.
     */
    private var usePermanentIcon: Boolean = false

    var subtitleAvailable = false

    init {
        orientation = VERTICAL

        //Read attributes and style TitledImageView
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.TitledImageView)
        usePermanentIcon = typedArray.getBoolean(R.styleable.TitledImageView_alwaysPermanentIcon, false)
        val permanentIcon = typedArray.getDrawable(R.styleable.TitledImageView_permanentIcon)
        // getDimensionPixelOffset truncates to whole pixels, and these values replace whatever
        // size the inflated layout gave the icon.
        val iconWidth = typedArray.getDimensionPixelOffset(R.styleable.TitledImageView_iconWidth, 0)
        val iconHeight = typedArray.getDimensionPixelOffset(R.styleable.TitledImageView_iconHeight, 0)
        binding.titledImageImage.updateLayoutParams {
            width = iconWidth
            height = iconHeight
        }
        if (permanentIcon != null) {
            binding.titledImageImage.setImageDrawable(permanentIcon)
        }
        binding.titledImageImage.setPermanentState(usePermanentIcon)
        if (usePermanentIcon) {
            contentDescription = context.getString(R.string.titled_image_icon_cd_permanent)
        }


        val descMarginEnd =
            typedArray.getDimensionPixelSize(R.styleable.TitledImageView_descriptionMarginEnd, 0)
        val descMarginStart =
            typedArray.getDimensionPixelSize(R.styleable.TitledImageView_descriptionMarginStart, 0)

        // getFromId throws if the XML supplies an int that is not an id of DescriptionPosition. An
        // absent attribute falls back to NONE.
        val descPosition = DescriptionPosition.getFromId(
            typedArray.getInt(
                R.styleable.TitledImageView_descriptionPosition,
                DescriptionPosition.NONE.id
            )
        )
        // This must run before setDescription and setSubtitle below, because their visibility
        // checks read the stored position.
        setDescriptionPosition(descPosition, descMarginStart, descMarginEnd)

        val description = typedArray.getString(R.styleable.TitledImageView_description).orEmpty()
        setDescription(description)

        val descTextSize = typedArray.getDimensionPixelSize(R.styleable.TitledImageView_descriptionSize, 0)
        // The size is passed as COMPLEX_UNIT_PX because getDimensionPixelSize has already
        // converted it to pixels.
        binding.titledImageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTextSize.toFloat())

        // A missing color attribute falls back to plain white for every state.
        val descColor = typedArray.getColorStateList(R.styleable.TitledImageView_descriptionColor)
            ?: ColorStateList.valueOf(Color.WHITE)
        binding.titledImageText.setTextColor(descColor)

        val descTypeface = typedArray.getResourceId(R.styleable.TitledImageView_descriptionTypeface, 0)
        // Resource id 0 means the attribute is absent, so the layout's own typeface is kept.
        if (descTypeface != 0) {
            binding.titledImageText.typeface = getFont(context, descTypeface)
        }

        val applyShadow = typedArray.getBoolean(R.styleable.TitledImageView_descriptionApplyShadow, false)
        if (applyShadow) {
            binding.titledImageText.setShadowLayer(
                DEFAULT_SHADOW_RADIUS,
                DEFAULT_SHADOW_DX,
                DEFAULT_SHADOW_DY,
                Color.parseColor(DEFAULT_SHADOW_COLOR)
            )
        }

        val marqueeEnabled =
            typedArray.getBoolean(R.styleable.TitledImageView_descriptionApplyMarquee, false)
        if (marqueeEnabled) {
            // A marquee only scrolls on a single-line TextView that is selected, so setting
            // isSelected = true starts it without focus. Edges fade over DEFAULT_TICKER_FADE_PX
            // pixels.
            with(binding.titledImageText) {
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                setHorizontalFadingEdgeEnabled(true)
                setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                isSelected = true
            }
        }

        val descAlignment = typedArray.getInteger(R.styleable.TitledImageView_descriptionAlignment, View.TEXT_ALIGNMENT_INHERIT)
        binding.titledImageText.textAlignment = descAlignment


        val subtitle = typedArray.getString(R.styleable.TitledImageView_subtitle).orEmpty()
        setSubtitle(subtitle)

        subtitleAvailable = typedArray.getBoolean(R.styleable.TitledImageView_subtitleAvailable, false)


        val subtitleTextSize =
            typedArray.getDimensionPixelSize(R.styleable.TitledImageView_subtitleSize, 0)

        binding.titledImageTextSubtitle.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            subtitleTextSize.toFloat()
        )

        val subtitleColor = typedArray.getColorStateList(R.styleable.TitledImageView_subtitleColor)
            ?: ColorStateList.valueOf(Color.WHITE)
        binding.titledImageTextSubtitle.setTextColor(subtitleColor)

        val subtitleTypeface = typedArray.getResourceId(R.styleable.TitledImageView_subtitleTypeface, 0)
        if (subtitleTypeface != 0) {
            binding.titledImageTextSubtitle.typeface = getFont(context, subtitleTypeface)
        }

        val subtitleApplyShadow = typedArray.getBoolean(R.styleable.TitledImageView_subtitleApplyShadow, false)
        if (subtitleApplyShadow) {
            binding.titledImageTextSubtitle.setShadowLayer(
                DEFAULT_SHADOW_RADIUS,
                DEFAULT_SHADOW_DX,
                DEFAULT_SHADOW_DY,
                Color.parseColor(DEFAULT_SHADOW_COLOR)
            )
        }

        val marqueeSubtitleEnabled =
            typedArray.getBoolean(R.styleable.TitledImageView_subtitleApplyMarquee, false)
        if (marqueeSubtitleEnabled) {
            with(binding.titledImageTextSubtitle) {
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.MARQUEE
                marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                setHorizontalFadingEdgeEnabled(true)
                setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                isSelected = true
            }
        }

        // Recycle only after the last read; reading from a recycled TypedArray throws.
        typedArray.recycle()
    }


    private fun reverseChildren(needToReverseOrder: Boolean) {
        // This is true when the text container is not the first child, meaning the icon currently
        // leads.
        val reversingRequiredNow = getChildAt(0) != binding.titledImageTextContainer
        // If the requested order is already in place, it returns early, so repeated calls are
        // harmless.
        if (needToReverseOrder != reversingRequiredNow) {
            return
        }
        // rearrange children
        for (i in (childCount - 1) downTo 0) {
            val child = getChildAt(i)
            removeViewAt(i)
            addView(child)
        }
    }

    /**
     * Sets a fixed white60 text color. The color read from XML is not restored here, and setActive
     * applies plain white instead.
     */
    fun disable() {
        if (disabledStateIcon != null) {
            setImageResource(disabledStateIcon!!)
        } else {
            SdkLogger.warning(TAG, "disabledStateIcon not found")
        }
        isEnabled = false
        binding.titledImageText.setTextColor(ContextCompat.getColor(context, R.color.white60))
    }

    fun getDescription(): CharSequence {
        return binding.titledImageText.text
    }

    fun getImageView(): ImageView {
        return binding.titledImageImage
    }

    /**
     * Only stores the ids and does not change the drawable, so call setActive or disable
     * afterwards to show an icon.
     */
    fun initStateIcons(
        nonActiveStateIcon: Int,
        activeStateIcon: Int,
        disabledStateIcon: Int? = null
    ) {
        this.nonActiveStateIcon = nonActiveStateIcon
        this.activeStateIcon = activeStateIcon
        this.disabledStateIcon = disabledStateIcon
    }

    /**
     * Re-enables the view after disable() and sets isActivated, so state-list drawables and colors
     * react before the icon is swapped.
     */
    fun setActive(isActive: Boolean) {
        isEnabled = true
        isActivated = isActive
        binding.titledImageText.setTextColor(ContextCompat.getColor(context, R.color.white))
        if (isActive) {
            if (activeStateIcon != null) {
                setImageResource(activeStateIcon!!)
            } else {
                SdkLogger.warning(TAG, "activeStateIcon not found")
            }
        } else {
            if (nonActiveStateIcon != null) {
                setImageResource(nonActiveStateIcon!!)
            } else {
                SdkLogger.warning(TAG, "nonActiveStateIcon not found")
            }
        }
    }

    /**
     * Takes a string resource id rather than text. It does nothing when usePermanentIcon is set,
     * so the permanent description cannot be replaced through it.
     */
    fun setContentDescription(descResId: Int) {
        if (!usePermanentIcon) {
            contentDescription = context.getString(descResId)
        }
    }
    
    fun setDescription(descriptionText: String) {
        // The description is shown only if it is not empty and the position is not NONE. An empty
        // string hides it but still clears the text.
        binding.titledImageText.isVisible = descriptionPosition != DescriptionPosition.NONE && descriptionText.isNotEmpty()
        binding.titledImageText.text = descriptionText
    }

    fun setDescriptionGravity(gravity: Int) {
        binding.titledImageTextContainer.gravity = gravity
    }

    fun setDescriptionPosition(
        descriptionPosition: DescriptionPosition,
        descriptionMarginStart: Int,
        descriptionMarginEnd: Int
    ) {
        this.descriptionPosition = descriptionPosition
        // NONE reaches the else branch. The position is stored, so texts stay hidden, but the
        // orientation, child order and padding are left as they were.
        when (descriptionPosition) {
            DescriptionPosition.START -> {

                orientation = HORIZONTAL
                // START needs the container first, so the children are reversed if the icon leads.
                reverseChildren(needToReverseOrder = true)
                binding.titledImageTextContainer.setPadding(descriptionMarginStart, 0, descriptionMarginEnd, 0)
                // The container supplies horizontal spacing through its padding, and the icon is
                // centred against the text height.
                binding.titledImageImage.updateLayoutParams<LayoutParams> {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }

            DescriptionPosition.END -> {
                orientation = HORIZONTAL
                reverseChildren(needToReverseOrder = false)
                binding.titledImageTextContainer.setPaddingRelative(
                    descriptionMarginStart,
                    0,
                    descriptionMarginEnd,
                    0
                )
                binding.titledImageImage.updateLayoutParams<LayoutParams> {
                    gravity = Gravity.CENTER_VERTICAL
                }
            }

            DescriptionPosition.BOTTOM -> {
                orientation = VERTICAL
                reverseChildren(needToReverseOrder = false)
                // Below the icon, the start and end margins become top and bottom padding on the
                // container.
                binding.titledImageTextContainer.setPaddingRelative(
                    0,
                    descriptionMarginStart,
                    0,
                    descriptionMarginEnd
                )
            }

            else -> {
                SdkLogger.warning(
                    TAG,
                    "setDescriptionPosition: unhandled state - $descriptionPosition"
                )
            }
        }
    }

    fun setDescriptionVisibility(isVisible: Boolean) {
        // Hides the whole container and both texts, whatever the per-text visibility set by
        // setDescription or setSubtitle.
        binding.titledImageTextContainer.isVisible = isVisible
    }

    fun setImageBackgroundResource(resId: Int) {
        binding.titledImageImage.setBackgroundResource(resId)
    }

    fun setImageResource(resId: Int) {
        binding.titledImageImage.setImageResource(resId)
    }
    
    @Suppress("SetTextI18n")
    fun setSubtitle(subtitleText: String) {
        // The subtitle follows the same rule as the description: it is hidden when empty or when
        // the position is NONE.
        binding.titledImageTextSubtitle.isVisible = descriptionPosition != DescriptionPosition.NONE && subtitleText.isNotEmpty()
        binding.titledImageTextSubtitle.text = subtitleText
    }

    /**
     * The ids are the integers read from the descriptionPosition XML attribute.
     */
    enum class DescriptionPosition(val id: Int) {
        START(0),
        BOTTOM(1),
        END(2),
        NONE(3);

        companion object {
            fun getFromId(id: Int): DescriptionPosition {
                // first throws NoSuchElementException when no entry has the given id.
                return values().first { it.id == id }
            }
        }
    }

    companion object {
        private const val TAG = "TitledImageView"
        /**
         * A repeat limit of -1 makes the marquee repeat indefinitely.
         */
        const val DEFAULT_TICKER_REPEAT_LIMIT = -1
        const val DEFAULT_TICKER_FADE_PX = 16
        const val DEFAULT_SHADOW_RADIUS = 2f
        const val DEFAULT_SHADOW_DX = 1f
        const val DEFAULT_SHADOW_DY = 1f
        const val DEFAULT_SHADOW_COLOR = "#4c000000"
    }
}
