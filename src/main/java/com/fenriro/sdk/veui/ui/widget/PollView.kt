/*
 * Edits a poll made of a question field and two answer fields, reporting their text as
 * InteractionParams.Poll and filling them from such params. Watchers, a shadow background and
 * gradient text shaders are built lazily on first attach and reused afterwards. Watchers are added
 * on attach and removed on detach, while background and shader stay set. The answer fields switch
 * text size by length through applyTextSize, both from their watchers and when params are set, and
 * finishEdit puts hint text into empty answers.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.Gravity
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionPollBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.createInteractionShadowDrawable
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ext.withRotation
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener
import kotlin.LazyThreadSafetyMode.NONE
import androidx.core.content.ContextCompat

class PollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InteractionOnVideoCallback, ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Degrees by which both answer gradients are turned before being used as text shaders.
         */
        private const val TEXT_GRADIENT_ROTATION_DEGREE = 45F
    }

    /**
     * The poll layout's root is this view, so its children are bound once inflated.
     */
    private val binding by lazy(NONE) { ViewInteractionPollBinding.bind(this) }

    /**
     * lazy(NONE) does no locking, so these values must first be read on a single thread; here that
     * read happens in onAttachedToWindow.
     */
    private val questionWatcher by lazy(NONE) {
        LimitTextWatcher(binding.pollQuestionView, resources.getInteger(R.integer.interaction_question_lines_limit))
    }

    private val positiveWatcher by lazy(NONE) {
        PollAnswerTextWatcher(binding.pollPositiveEditView)
    }

    private val negativeWatcher by lazy(NONE) {
        PollAnswerTextWatcher(binding.pollNegativeEditView)
    }

    /**
     * One drawable instance serves as the background of both answer fields, so any change to its
     * state shows on both.
     */
    private val answerBg by lazy(NONE) {
        binding.pollPositiveEditView.createInteractionShadowDrawable(
            R.color.white,
            R.dimen.interaction_poll_answer_corner_radius,
            R.color.shadow,
            R.dimen.interaction_poll_answer_elevation,
            Gravity.CENTER
        )
    }

    /**
     * Defaults to AUTHOR; nothing in this class reads it.
     */
    override var userRole = InteractionRole.AUTHOR

    /**
     * The field is measured with EXACTLY specs, so its measured size equals the answer width and
     * height dimens whatever the layout does. With a 200 by 100 px box, the gradient runs from
     * (0,0) to (200,100).
     */
    private val positiveGradient by lazy(NONE) {
        binding.pollPositiveEditView.measure(
            makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width),
                EXACTLY
            ),
            makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height),
                EXACTLY
            )
        )

        // The start colour sits at 0 and the end colour at 1; CLAMP repeats the edge colours
        // outside the box.
        LinearGradient(
            0F,
            0F,
            binding.pollPositiveEditView.measuredWidth.toFloat(),
            binding.pollPositiveEditView.measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_start),
                ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_end)
            ),
            floatArrayOf(0F, 1F),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Same construction as positiveGradient, but for the negative field and its colours.
     */
    private val negativeGradient by lazy(LazyThreadSafetyMode.NONE) {
        binding.pollNegativeEditView.measure(
            makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width),
                EXACTLY
            ),
            makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height),
                EXACTLY
            )
        )

        LinearGradient(
            0F,
            0F,
            binding.pollNegativeEditView.measuredWidth.toFloat(),
            binding.pollNegativeEditView.measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.interaction_poll_negative_text_color_start),
                ContextCompat.getColor(context, R.color.interactions_poll_negative_text_color_end)
            ),
            floatArrayOf(0F, 1F),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Each read builds a new Poll from the text shown right now, so any hint text that finishEdit
     * inserted is included.
     */
    override var params: InteractionParams
        get() = InteractionParams.Poll(
            question = binding.pollQuestionView.text.toString(),
            positiveAnswer = binding.pollPositiveEditView.text.toString(),
            negativeAnswer = binding.pollNegativeEditView.text.toString()
        )
        set(value) {
            // Params of any other type are silently ignored.
            if (value is InteractionParams.Poll) {
                setupViewWithParams(value)
            }
        }

    /**
     * This view never reports readiness, so the listener is dropped.
     */
    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        // no action
    }

    /**
     * Every attach adds the watchers again; onDetachedFromWindow removes them, so a view that is
     * detached and attached again has one copy of each, not two.
     */
    override fun onAttachedToWindow() {
        with(binding) {
            super.onAttachedToWindow()
            pollQuestionView.addTextChangedListener(questionWatcher)
            pollPositiveEditView.run {
                addTextChangedListener(positiveWatcher)
                background = answerBg
                // The paint's shader colours the glyphs with the rotated gradient instead of a
                // flat text colour.
                paint.shader = positiveGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
            }
            pollNegativeEditView.run {
                addTextChangedListener(negativeWatcher)
                background = answerBg
                paint.shader = negativeGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
            }
        }
    }

    override fun onDetachedFromWindow() {
        with(binding) {
            super.onDetachedFromWindow()
            pollQuestionView.removeTextChangedListener(questionWatcher)
            pollPositiveEditView.removeTextChangedListener(positiveWatcher)
            pollNegativeEditView.removeTextChangedListener(negativeWatcher)
        }
    }

    /**
     * Always succeeds; doOnFailure is never called.
     */
    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        doOnSuccess()
    }

    override fun startEdit() {
        with(binding) {
            pollPositiveEditView.startEdit()
            pollNegativeEditView.startEdit()
            pollQuestionView.startEdit()
        }
    }

    /**
     * setText on an empty answer fires that field's watcher if it is attached, so the hint is
     * resized like typed text.
     */
    override fun finishEdit() {
        with(binding) {
            if (pollPositiveEditView.text.isNullOrEmpty()) {
                pollPositiveEditView.setText(context.getString(R.string.interaction_poll_positive_hint))
            }

            if (pollNegativeEditView.text.isNullOrEmpty()) {
                pollNegativeEditView.setText(context.getString(R.string.interaction_poll_negative_hint))
            }

            // Runs after the hints are filled, so the fields stop editing with their final text.
            pollQuestionView.finishEdit()
            pollPositiveEditView.finishEdit()
            pollNegativeEditView.finishEdit()
        }
    }

    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        // Calls the default implementation from InteractionOnVideoCallback.
        super<InteractionOnVideoCallback>.setAppearanceParams(params)
    }

    /**
     * Empty values leave the current text as it is. Size is applied directly because the watchers
     * only exist while attached, and params may arrive before that.
     */
    private fun setupViewWithParams(params: InteractionParams.Poll) {
        with(binding) {
            params.run {
                if (question.isNotEmpty()) pollQuestionView.setText(question)
                if (positiveAnswer.isNotEmpty()) {
                    pollPositiveEditView.setText(positiveAnswer)
                    pollPositiveEditView.applyTextSize(positiveAnswer)
                }
                if (negativeAnswer.isNotEmpty()) {
                    pollNegativeEditView.setText(negativeAnswer)
                    pollNegativeEditView.applyTextSize(negativeAnswer)
                }
            }
        }
    }
}
