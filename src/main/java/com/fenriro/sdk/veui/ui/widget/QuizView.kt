/*
 * Shows a quiz question with a list of answers that an author can edit or a watcher can answer.
 * Setting params fills the question field and the QuizAdapter, and the adapter callbacks and the
 * question text watcher then report readiness to the listener. The params getter reads back the
 * question and the valid answers. When no answers are given, default placeholders are shown and a
 * hint popup opens above the first row once the third row has animated in, then closes after a
 * delay. The lazy values use no locking, so the view must be used from one thread.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.animateAlpha
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.core.ui.ext.translateYAnimator
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionQuizBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.IdProvider
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.Background
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener
import com.fenriro.sdk.veui.ui.interaction.QuizAdapter
import com.fenriro.sdk.veui.ui.interaction.QuizParams
import com.fenriro.sdk.veui.ui.interaction.toQuizData
import java.util.concurrent.atomic.AtomicLong
import kotlin.LazyThreadSafetyMode
import kotlin.collections.lastOrNull
import androidx.core.view.get
import androidx.core.content.ContextCompat

class QuizView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttrs), InteractionOnVideoCallback {

    /**
     * Read by startEdit: AUTHOR makes the question editable, WATCHER disables it.
     */
    override var userRole: InteractionRole = InteractionRole.AUTHOR

    private val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionQuizBinding.bind(this) }

    private var interactionReadyListener: OnInteractionReadyListener? = null

    private var appearanceParams: InteractionOnVideoAppearanceParams? = null

    /**
     * Set only when default answers are loaded and cleared by showPopup, so the hint appears at
     * most once per such setup.
     */
    private var shouldShowPopUp = false

    /**
     * First read during setupDefaultAnswers, while the list is still empty, or during
     * onListChanged after the list is committed. An empty list starts at -1, so the first id is 0.
     * If the last answer has id 4, the next id is 5.
     */
    private val quizIdProvider: IdProvider by lazy(LazyThreadSafetyMode.NONE) {
        QuizIdProvider(quizAdapter.currentList.lastOrNull()?.id ?: -1L)
    }

    private val quizAdapter: QuizAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // The adapter gets the answer limit, and its callbacks keep readiness and the popup in
        // step with the rows.
        QuizAdapter(
            resources.getInteger(R.integer.interaction_quiz_max_answers),
            onListChanged = {
                if (quizAdapter.hasNoEmptyAnswers() && quizAdapter.itemCount < resources.getInteger(R.integer.interaction_quiz_max_answers)) {
                    quizAdapter.addEmptyAnswer(
                        QuizParams(
                            id = quizIdProvider.provideId(),
                            text = context.getString(R.string.interaction_quiz_empty_answer),
                            isPlaceholder = true,
                        )
                    )
                }
                sendViewReadyCallback()
            },
            onInputStarted = {
                popup.dismiss()
            },
            onSelectItem = {
                sendViewReadyCallback()
            }
        )
    }

    private val limitedTextWatcher by lazy(LazyThreadSafetyMode.NONE) {
        object : LimitTextWatcher(
            binding.quizQuestionEditView,
            context.resources.getInteger(
                R.integer.interaction_question_lines_limit
            )
        ) {
            /**
             * Runs the base line-limit handling first, then re-reports readiness on every question
             * edit.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                sendViewReadyCallback()
            }
        }
    }

    /**
     * Pushes the popup down by the row's margin plus padding, used as part of the y offset in
     * showPopup.
     */
    private val additionalVerticalOffset: Int by lazy(LazyThreadSafetyMode.NONE) {
        resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_margin_vertical) +
                resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_padding_vertical)
    }

    /**
     * Shifts the popup sideways: with a 24px icon and 8px padding this gives (24 - 8) * 2 = 32px.
     */
    private val additionalHorizontalOffset: Int by lazy(LazyThreadSafetyMode.NONE) {
        (resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_check_icon_size) - resources.getDimensionPixelSize(R.dimen.interaction_small_padding)) * 2
    }

    private val popup: PopupWindow by lazy(LazyThreadSafetyMode.NONE) {
        PopupWindow(context).apply {
            contentView = context.layoutInflater.inflate(R.layout.layout_quiz_popup, null, false)
            width = resources.getDimensionPixelSize(R.dimen.interaction_quiz_popup_width)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Measured up front with an exact width and an unbounded height, so showPopup can read
            // measuredHeight before the popup is ever shown.
            contentView.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            )
            animationStyle = R.style.QuizPopupAnimationStyle
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * A single instance, so the same runnable can be removed in onDetachedFromWindow.
     */
    private val closePopupRunnable = Runnable { popup.dismiss() }

    private fun applyParams(params: InteractionOnVideoAppearanceParams) {
        with(binding) {
            (quizQuestionEditView.background.mutate() as GradientDrawable).apply {
                val (startColor, endColor) = when (val bgType = params.bgType) {
                    is Background.Gradient -> {
                        bgType.startColorResId to bgType.endColorResId
                    }
                    is Background.Solid -> {
                        // A solid background uses the same color at both ends, which gives a flat
                        // fill.
                        bgType.colorResId to bgType.colorResId
                    }
                }
                colors = intArrayOf(
                    ContextCompat.getColor(context, startColor),
                    ContextCompat.getColor(context, endColor)
                )
            }
            quizQuestionEditView.run {
                setTextColor(ContextCompat.getColor(context, params.textColor))
                setHintTextColor(ContextCompat.getColor(context, params.hintTextColor))
            }
        }
        // Kept so the params getter can return the appearance that was last applied.
        appearanceParams = params
    }

    private fun prepareViewToEdit() {
        binding.quizQuestionEditView.startEdit()
    }

    private fun prepareViewToQuiz() {
        binding.quizQuestionEditView.isEnabled = false
    }

    /**
     * Ready means the adapter does not report too few answers and the question is not empty.
     */
    internal fun sendViewReadyCallback() {
        interactionReadyListener?.onInteractionReady(
            !quizAdapter.hasSmallCount() && !binding.quizQuestionEditView.text.isNullOrEmpty()
        )
    }

    private fun setupDefaultAnswers(): List<QuizParams> {
        // Each default string becomes a placeholder with its own fresh id.
        return resources.getStringArray(R.array.interaction_quiz_default_answers).map {
            QuizParams(id = quizIdProvider.provideId(), text = it, isPlaceholder = true)
        }
    }

    private fun setupViewWithParams(params: InteractionParams.Quiz) {
        with(binding) {
            params.appearanceParams?.also { applyParams(it) }
            when {
                params.answers.isEmpty() -> {
                    // Only an empty answer list arms the hint popup.
                    shouldShowPopUp = true
                    quizAdapter.submitList(setupDefaultAnswers())
                }
                else -> {
                    quizAdapter.submitList(params.answers.map {
                        // Restored answers keep their ids and selection, and are not marked as
                        // placeholders.
                        QuizParams(id = it.id, text = it.text, isSelected = it.isSelected)
                    })
                }
            }
            answersRecyclerView.run {
                layoutManager = LinearLayoutManager(context)
                overScrollMode = OVER_SCROLL_NEVER
                adapter = quizAdapter
                itemAnimator = QuizItemAnimator()
                // Keeps no recycled views of type 0 in the pool, so those rows are inflated fresh
                // instead of reused from the pool.
                recycledViewPool.setMaxRecycledViews(0, 0)
            }
            if (params.question.isEmpty()) {
                quizQuestionEditView.hint = context.getString(R.string.interaction_quiz_hint)
            } else {
                quizQuestionEditView.setText(params.question)
            }

            sendViewReadyCallback()
        }
    }

    /**
     * showAsDropDown places the popup below the anchor, so subtracting the row height and the
     * popup height moves it above the row. With a 120px row, an 80px popup and a 20px offset, the
     * y offset is -120 - 80 + 20 = -180. The delayed dismissal uses POPUP_DURATION.
     */
    private fun showPopup() {
        shouldShowPopUp = false
        // Places the popup above the first answer
        popup.showAsDropDown(
            binding.answersRecyclerView[0],
            additionalHorizontalOffset,
            -binding.answersRecyclerView[0].height - popup.contentView.measuredHeight + additionalVerticalOffset
        )
        handler.postDelayed(closePopupRunnable, POPUP_DURATION)
    }

    override fun finishEdit() {
        // Ends editing on the question and, through the adapter, on the answer rows.
        binding.quizQuestionEditView.finishEdit()
        quizAdapter.finishEdit(binding.answersRecyclerView)
    }

    override var params: InteractionParams
        get() {
            return InteractionParams.Quiz(
                question = binding.quizQuestionEditView.text.toString(),
                answers = quizAdapter.validAnswers.map {
                    it.toQuizData()
                },
                appearance = appearanceParams
            )
        }
        set(value) {
            // Values of any other interaction type are ignored without any effect.
            if (value !is InteractionParams.Quiz) return
            setupViewWithParams(value)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so the watcher is attached only while
        // the view is in a window.
        binding.quizQuestionEditView.addTextChangedListener(limitedTextWatcher)
    }

    override fun onDetachedFromWindow() {
        // Cancels the pending auto-dismiss and closes the popup before detaching. The listener is
        // dropped, so it must be set again after the view is reattached.
        handler.removeCallbacks(closePopupRunnable)
        popup.dismiss()
        binding.quizQuestionEditView.removeTextChangedListener(limitedTextWatcher)
        super.onDetachedFromWindow()
        interactionReadyListener = null
    }

    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        // Shrinks the view to 0.9 over 150 ms, swaps the colors while it is small, then scales it
        // back to 1.0. clearAnimation stops any view animation still running.
        clearAnimation()
        val animator = scaleAnimator(0.9F)
        animate(
            animator,
            duration = 150L,
            doOnEnd = {
                applyParams(params)
                animate(
                    scaleAnimator(1.0F),
                    duration = 150L
                )
            }
        )
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    override fun startEdit() {
        when (userRole) {
            InteractionRole.AUTHOR -> prepareViewToEdit()
            InteractionRole.WATCHER -> prepareViewToQuiz()
            else -> {}
        }
    }

    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (errorMessage: String) -> Unit) {
        with(binding) {
            // Checks run in order: missing question, then too few answers, then empty answers.
            // Only the first failure is reported.
            when {
                quizQuestionEditView.text.isNullOrEmpty() -> {
                    doOnFailure(context.getString(R.string.interaction_err_no_question))
                }
                quizAdapter.hasSmallCount() -> {
                    doOnFailure(context.getString(R.string.interaction_quiz_err_small_count))
                }
                quizAdapter.hasEmptyAnswer() -> {
                    // Empty answers are dropped by resubmitting validAnswers with no item
                    // animator, so rows vanish without animation. Success is posted after the list
                    // commit, so callers see the trimmed list.
                    answersRecyclerView.itemAnimator = null
                    quizAdapter.submitList(quizAdapter.validAnswers) {
                        post { doOnSuccess() }
                    }
                }
                else -> doOnSuccess()
            }
        }
    }

    inner class QuizItemAnimator : DefaultItemAnimator() {
        /**
         * Each added row starts transparent and shifted up by the translate dimension, then fades
         * in and slides to rest over 250 ms before reporting the add finished. Returning false
         * means there is no pending work for runPendingAnimations.
         */
        override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
            val translationY = holder.itemView.resources.getDimension(R.dimen.interaction_animation_vertical_translate)
            with(holder.itemView) {
                this.alpha = 0F
                this.translationY = translationY * -1
            }
            animate(
                arrayOf(holder.itemView.translateYAnimator(translationY),
                holder.itemView.animateAlpha(1.0F)),
                duration = 250L,
                onEnd = { dispatchAddFinished(holder) }
            )
            return false
        }

        override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
            // The popup is shown once the third answer has appeared, while the quiz is still on the
            // screen (Done closes it as the row comes in)
            if (viewHolder.adapterPosition == 2 && shouldShowPopUp && isAttachedToWindow) {
                // The isAttachedToWindow check makes sure the view has a handler for the delayed
                // dismissal, and clearing the flag stops later animations at position 2 from
                // showing the popup again.
                showPopup()
            }
        }
    }

    /**
     * incrementAndGet returns the value after adding one, so each call yields an id one above the
     * previous.
     */
    class QuizIdProvider(initialValue: Long = -1L) : IdProvider {
        private val id = AtomicLong(initialValue)

        override fun provideId(): Long = id.incrementAndGet()
    }

    companion object {
        /**
         * The popup closes on its own after 5000 ms unless it is dismissed earlier.
         */
        private const val POPUP_DURATION = 5000L
    }
}
