/*
 * Shows a question interaction over video: the author types a question, a watcher types an answer,
 * and userRole picks which edit field is live. Setting params fills the question text and
 * appearance, while reading params packs the current question text with the last applied
 * appearance. A length-limiting text watcher on the live field reports readiness to the registered
 * listener whenever its text becomes empty or non-empty, and setting params reports it too. The
 * watcher is added and removed as the view attaches and detaches, and detaching also drops the
 * listener. Appearance changes recolor the background gradient, text, hints and answer field
 * during a brief shrink-and-regrow animation.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionQuestionBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener
import androidx.core.content.ContextCompat

class QuestionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttrs),
    InteractionOnVideoCallback {

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionQuestionBinding.bind(this) }

    private var interactionReadyListener: OnInteractionReadyListener? = null

    private var appearanceParams: InteractionOnVideoAppearanceParams? = null

    override var userRole: InteractionRole = InteractionRole.AUTHOR

    /**
     * Built on first attach, so it holds the editable view chosen by the role at that moment; the
     * same instance is removed again on detach.
     */
    private val limitedTextWatcher: LimitTextWatcher by lazy {
        object : LimitTextWatcher(
            owner = getEditableView(),
            limit = context.resources.getInteger(R.integer.interaction_question_lines_limit)
        ) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                sendViewReadyCallback(!s.isNullOrEmpty())
            }
        }
    }

    /**
     * Reading always takes the question field's text, even for a watcher; setting ignores any
     * value that isn't a Question.
     */
    override var params: InteractionParams
        get() = InteractionParams.Question(binding.questionEditView.text.toString(), appearanceParams)
        set(value) {
            (value as? InteractionParams.Question)?.let(::setupViewWithParams)
        }

    /**
     * Checks the role's editable field, so a watcher fails on an empty answer and an author on an
     * empty question.
     */
    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        val text = getEditableView().text

        when {
            text.isNullOrEmpty() -> {
                val errorMsg = context.getString(R.string.interaction_err_no_question)
                doOnFailure(errorMsg)
            }

            else -> doOnSuccess()
        }
    }

    // The author edits the question, a watcher edits the answer.
    private fun getEditableView() = when (userRole) {
        InteractionRole.AUTHOR -> binding.questionEditView
        InteractionRole.WATCHER -> binding.answerEditView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getEditableView().addTextChangedListener(limitedTextWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        getEditableView().removeTextChangedListener(limitedTextWatcher)

        clearAnimation()
        // With the listener cleared, nothing reports readiness after reattaching until
        // setOnInteractionReadyListener is called again.
        interactionReadyListener = null
    }

    internal fun sendViewReadyCallback(isViewReady: Boolean) {
        interactionReadyListener?.onInteractionReady(isViewReady)
    }

    private fun setupViewWithParams(params: InteractionParams.Question) {
        binding.questionEditView.setText(params.question)
        // Readiness here follows the question text whatever the role, so an empty question reports
        // false.
        sendViewReadyCallback(isViewReady = params.question.isNotEmpty())

        params.appearanceParams?.let(::changeParams)
    }

    private fun changeParams(params: InteractionOnVideoAppearanceParams) {
        // A Solid background gives both gradient stops the same color, so it renders flat.
        val (colorTopId, colorBottomId) = when (val bgType = params.bgType) {
            is Background.Gradient -> bgType.startColorResId to bgType.endColorResId
            is Background.Solid -> bgType.colorResId to bgType.colorResId
        }
        (background.mutate() as GradientDrawable).apply {
            colors = intArrayOf(
                ContextCompat.getColor(context, colorTopId),
                ContextCompat.getColor(context, colorBottomId)
            )
        }

        binding.questionEditView.setTextColor(ContextCompat.getColor(context, params.textColor))
        binding.questionEditView.setHintTextColor(ContextCompat.getColor(context, params.hintTextColor))

        (binding.answerEditView.background.mutate() as GradientDrawable).apply {
            setColor(ContextCompat.getColor(context, params.answerBgColor))
        }
        binding.answerEditView.setHintTextColor(ContextCompat.getColor(context, params.hintTextColor))

        // Stored only after every color is applied, so the params getter returns the appearance
        // now shown.
        appearanceParams = params
    }

    // Shrinks the view, applies the new appearance, then scales it back.
    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        clearAnimation()
        // Shrinks to 90% over 150 ms, swaps colors while small, then regrows to full size over
        // another 150 ms, 300 ms in total.
        scaleAnimator(targetScale = 0.9f).animate(
            duration = 150,
            doOnStart = { },
            doOnCancel = { },
            doOnEnd = {
                changeParams(params)
                this.scaleAnimator(1f).animate(duration = 150, doOnStart = {}, doOnCancel = {}, doOnEnd = {})
            },
        )
    }

    override fun startEdit() = getEditableView().startEdit()

    override fun finishEdit() = getEditableView().finishEdit()

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        this.interactionReadyListener = listener
    }
}
