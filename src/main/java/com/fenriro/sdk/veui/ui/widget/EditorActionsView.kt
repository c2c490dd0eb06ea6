/*
 * Shows the editor's row of effect buttons and keeps each one's visibility and active look in step
 * with the editor state. The constructor gives every button its off and on icons from this view's
 * styled attributes, places a guideline from the icon size in the action-button style, and aligns
 * the icon container by that style's description position. After construction, the host hides
 * unsupported features through the setSupports methods and passes each new
 * EditorViewModel.AppliedEffectsState to applyEffectsState.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ui.R as CoreUiR
import com.fenriro.sdk.core.ui.ext.getDimensionFromOuterStyle
import com.fenriro.sdk.core.ui.ext.getIntFromOuterStyle
import com.fenriro.sdk.core.ui.widget.TitledImageView.DescriptionPosition
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewEditorActionsBinding
import com.fenriro.sdk.veui.ui.editor.EditorViewModel

internal class EditorActionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as parent and declared before the init block, so it already exists
     * when init sets icons and constraints.
     */
    val binding = ViewEditorActionsBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Maps the applied-effects state onto the buttons. While an auto cut is applied, the captions,
     * music and time buttons are disabled instead of marked active or inactive. Caption visibility
     * is set only here, from state.showCaptions, and not through a setSupports method.
     */
    fun applyEffectsState(state: EditorViewModel.AppliedEffectsState) {
        binding.apply {
            val autoCutApplied = state.containsAutoCutState
            if (autoCutApplied) {
                editorCaptionsBtn.disable()
                editorMusicBtn.disable()
                editorTimeEffectsBtn.disable()
            }
            else {
                editorCaptionsBtn.setActive(state.containsCaptions)
                editorMusicBtn.setActive(state.containsMusic)
                editorTimeEffectsBtn.setActive(state.containsTime)
            }

            editorCaptionsBtn.isVisible = state.showCaptions
            // The auto cut button shows as active exactly when those three buttons are disabled.
            editorAutoCutBtn.setActive(autoCutApplied)
            editorLutsEffectsBtn.setActive(state.containsColor)
            editorVisualEffectsBtn.setActive(state.containsVisual)
            editorMaskEffectsBtn.setActive(state.containsMask)
            editorTextBtn.setActive(state.containsText)
            editorStickersBtn.setActive(state.containsSticker)
            editorInteractionsBtn.setActive(state.containsInteraction)
            editorBlurEffectsBtn.setActive(state.containsBlur)
        }
    }

    /**
     * The setSupports methods only show or hide one button each; applyEffectsState changes no
     * visibility except the captions button's, so a button hidden here stays hidden whatever state
     * is applied.
     */
    fun setSupportsAutoCut(value: Boolean) {
        binding.editorAutoCutBtn.isVisible = value
    }

    fun setSupportsBlurEffects(value: Boolean) {
        binding.editorBlurEffectsBtn.isVisible = value
    }

    fun setSupportsColorEffects(value: Boolean) {
        binding.editorLutsEffectsBtn.isVisible = value
    }

    fun setSupportsConfigView(value: Boolean) {
        binding.editorViewConfigBtn.isVisible = value
    }

    fun setSupportsInteractions(value: Boolean) {
        binding.editorInteractionsBtn.isVisible = value
    }

    fun setSupportsMaskEffects(value: Boolean) {
        binding.editorMaskEffectsBtn.isVisible = value
    }

    fun setSupportsMusicMixer(value: Boolean) {
        binding.editorMusicBtn.isVisible = value
    }

    fun setSupportsStickers(value: Boolean) {
        binding.editorStickersBtn.isVisible = value
    }

    fun setSupportsTextOnVideo(value: Boolean) {
        binding.editorTextBtn.isVisible = value
    }

    fun setSupportsTimeEffects(value: Boolean) {
        binding.editorTimeEffectsBtn.isVisible = value
    }

    fun setSupportsVisualEffects(value: Boolean) {
        binding.editorVisualEffectsBtn.isVisible = value
    }

    /**
     * Returns the drawable given for the attribute at index, or the core ic_default drawable when
     * the attribute is absent, so each button still gets an icon.
     */
    private fun getIconOrDefault(attrs: TypedArray, index: Int) =
        attrs.getResourceId(index, CoreUiR.drawable.ic_default)

    /**
     * Positions iconsContainer against guidelineLeft. clone copies the layout's current
     * constraints first, so applyTo changes only the connections added here.
     */
    private fun alignIcons(descriptionPosition: DescriptionPosition) {
        with(binding) {
            when (descriptionPosition) {
                DescriptionPosition.BOTTOM -> {
                    // Center the icons container on the guideline
                    iconsContainer.gravity = Gravity.CENTER
                    // Tying both the start and end of the container to the same guideline centers
                    // the container on that line.
                    ConstraintSet().apply {
                        clone(this@EditorActionsView)
                        connect(
                            iconsContainer.id,
                            ConstraintSet.END,
                            guidelineLeft.id,
                            ConstraintSet.END
                        )
                        connect(
                            iconsContainer.id,
                            ConstraintSet.START,
                            guidelineLeft.id,
                            ConstraintSet.START
                        )
                        applyTo(this@EditorActionsView)
                    }
                }
                else -> {
                    // Every other position, including the NONE default, only pins the container's
                    // start to the guideline and left-aligns its contents.
                    iconsContainer.gravity = Gravity.START
                    ConstraintSet().apply {
                        clone(this@EditorActionsView)
                        connect(
                            iconsContainer.id,
                            ConstraintSet.START,
                            guidelineLeft.id,
                            ConstraintSet.START
                        )
                        applyTo(this@EditorActionsView)
                    }
                }
            }
        }
    }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.EditorActionsView).apply {
            binding.editorLutsEffectsBtn.initStateIcons(
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_color_effect_off
                ),
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_color_effect_on
                )
            )
            binding.editorVisualEffectsBtn.initStateIcons(
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_visual_effect_off
                ),
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_visual_effect_on
                )
            )
            // The third argument is the disabled icon, used when applyEffectsState disables this
            // button during an auto cut.
            binding.editorTimeEffectsBtn.initStateIcons(
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_time_effect_off
                ),
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_time_effect_on
                ),
                R.drawable.ic_time_disabled
            )
            binding.editorMusicBtn.initStateIcons(
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_music_effect_off
                ),
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_music_effect_on
                ),
                R.drawable.ic_music_disabled
            )
            binding.editorTextBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_text_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_text_on)
            )
            // Captions icons are fixed drawables, not styled attributes, so this view's attributes
            // cannot change them.
            binding.editorCaptionsBtn.initStateIcons(
                R.drawable.ic_captions_off,
                R.drawable.ic_captions_on,
                R.drawable.ic_captions_disabled
            )
            binding.editorStickersBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_sticker_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_sticker_on)
            )
            binding.editorInteractionsBtn.initStateIcons(
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_interactions_off
                ),
                getIconOrDefault(
                    this,
                    R.styleable.EditorActionsView_editor_act_icon_interactions_on
                )
            )
            binding.editorMaskEffectsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_masks_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_masks_on)
            )
            binding.editorBlurEffectsBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_blur_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_blur_on)
            )
            binding.editorAutoCutBtn.initStateIcons(
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_auto_cut_off),
                getIconOrDefault(this, R.styleable.EditorActionsView_editor_act_icon_auto_cut_on)
            )

            // Icon width is read from the iconWidth value inside the style that
            // editorActionButtonStyle points to, falling back to the action_icon_size dimension.
            val iconSize = context.getDimensionFromOuterStyle(
                R.attr.editorActionButtonStyle,
                com.fenriro.sdk.core.ui.R.attr.iconWidth,
                context.resources.getDimensionPixelSize(com.fenriro.sdk.core.ui.R.dimen.action_icon_size))

            val margin = context.resources.getDimensionPixelSize(com.fenriro.sdk.core.ui.R.dimen.editor_action_icon_start_margin)
            // The guideline sits half an icon width past the start margin, at the horizontal
            // center of an icon starting there; a 16 px margin and 40 px icons put it at 36 px.
            binding.guidelineLeft.setGuidelineBegin(
                margin + iconSize / 2
            )

            // Read from the same outer style, defaulting to NONE.id, which alignIcons treats like
            // any non-bottom position.
            val descriptionPositionId =
                context.getIntFromOuterStyle(
                    R.attr.editorActionButtonStyle,
                    com.fenriro.sdk.core.ui.R.attr.descriptionPosition,
                    DescriptionPosition.NONE.id
                )
            alignIcons(DescriptionPosition.getFromId(descriptionPositionId))
            // Recycled only after the last read from this TypedArray; it must not be used after
            // this call.
            recycle()
        }
    }
}
