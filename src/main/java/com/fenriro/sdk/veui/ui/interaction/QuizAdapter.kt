/*
 * Backs an editable list of quiz answers, where each row holds answer text, a selection toggle and
 * a delete button. Typing and selection change the QuizParams objects in place. Adding, deleting
 * and the final trim go through submitList, which reports back through onListChanged. Empty rows
 * are flagged as placeholders: they are left out of validAnswers, cannot be selected, and delete
 * ignores them. finishEdit ends editing by keeping only real answers and locking the visible rows.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.graphics.PorterDuff
import android.text.Editable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemQuizBinding
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import androidx.core.content.ContextCompat

/**
 * Rows match by id, and their contents are compared with data-class equality over id, text,
 * selection and the placeholder flag.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<QuizParams>() {
    override fun areItemsTheSame(oldItem: QuizParams, newItem: QuizParams) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: QuizParams, newItem: QuizParams) = oldItem == newItem
}

internal class QuizAdapter(private val maxSize: Int, private val onInputStarted: () -> Unit, private val onSelectItem: () -> Unit, private val onListChanged: () -> Unit) :
    ListAdapter<QuizParams, AbstractViewHolder<QuizParams>>(DIFF_CALLBACK) {


    /**
     * Only real answers: every row flagged as placeholder is dropped.
     */
    val validAnswers: List<QuizParams>
        get() = currentList.filterNot { it.isPlaceholder }

    fun hasSmallCount() = validAnswers.size < 2

    fun hasNoEmptyAnswers() = currentList.none { it.isPlaceholder }

    fun hasNoSelectedAnswers() = currentList.none { it.isSelected }

    fun hasEmptyAnswer() = currentList.any { it.isPlaceholder }

    /**
     * Example with maxSize 4: three real answers give 3 > 2 and 3 < 4, so deletion is allowed.
     * With four real answers it is not, and a list of only two rows never allows it.
     */
    val allowedToDelete
        get() = currentList.size > 2 && validAnswers.size < maxSize

    /**
     * Runs after each submitted list is committed, so in-place edits from typing or selection do
     * not trigger it.
     */
    override fun onCurrentListChanged(previousList: MutableList<QuizParams>, currentList: MutableList<QuizParams>) {
        onListChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<QuizParams> {
        return QuizViewHolder(ItemQuizBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<QuizParams>, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * Selects only the row at position and clears all others, so a position of -1 clears every
     * selection. No new list is submitted, so notifyDataSetChanged is what redraws the rows.
     */
    fun changeSelection(position: Int) {
        currentList.forEachIndexed { index, quizParams ->
            quizParams.isSelected = index == position
        }
        notifyDataSetChanged()
        onSelectItem()
    }

    fun addEmptyAnswer(emptyAnswer: QuizParams) {
        submitList(currentList.plus(emptyAnswer))
    }

    /**
     * Removes the first row equal to the item at position when allowedToDelete permits, and
     * otherwise does nothing.
     */
    fun deleteAnswer(position: Int) {
        if (allowedToDelete) {
            val item = getItem(position)
            submitList(currentList.minus(item))
        }
    }

    /**
     * Keeps only real answers, then locks each row that currently has a view holder. Rows without
     * a bound holder are skipped.
     */
    fun finishEdit(recyclerView: RecyclerView) {
        submitList(validAnswers)
        currentList.indices.forEach indexing@{ index ->
            val holder = (recyclerView.findViewHolderForAdapterPosition(index) as? QuizViewHolder) ?: return@indexing
            holder.finishEdit()
        }
    }

    inner class QuizViewHolder(private val itemViewBinding: ItemQuizBinding) : AbstractViewHolder<QuizParams>(itemViewBinding.root) {
        /**
         * Writes typed text straight into the bound QuizParams and switches its placeholder flag
         * as the field empties or fills.
         */
        private val limitTextWatcher = object : LimitTextWatcher(
            itemViewBinding.answerEditView,
            itemViewBinding.root.context.resources.getInteger(R.integer.interaction_quiz_answer_lines_limit)
        ) {
            override fun afterTextChanged(s: Editable?) {
                getItem(adapterPosition).text = s?.toString() ?: ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (s.isNullOrEmpty()) {
                    deactivateHolder()
                } else {
                    activateHolder()
                    autoSelectIfNeeded()
                    onInputStarted()
                }
            }
        }

        /**
         * Selects this row when exactly two real answers exist, no row is empty and none is
         * selected yet, so a complete two-answer quiz gets a selection.
         */
        private fun autoSelectIfNeeded() {
            if (validAnswers.size == 2 && hasNoEmptyAnswers() && hasNoSelectedAnswers()) {
                getItem(adapterPosition).isSelected = true
                itemViewBinding.answerSelectionView.isActivated = true
            }
        }

        private fun activateHolder() {
            getItem(adapterPosition).isPlaceholder = false
            setupDeleteBtnAppearance(false)
        }

        private fun deactivateHolder() {
            getItem(adapterPosition).isPlaceholder = true
            setupDeleteBtnAppearance(true)
        }

        override fun onBind(data: QuizParams) {
            with(itemViewBinding) {
                // Detaching the watcher first keeps the setText calls below from writing back into
                // the item or changing its placeholder and selection state.
                answerEditView.removeTextChangedListener(limitTextWatcher)
                // Placeholder rows cannot be selected.
                answerSelectionView.setOneFirePerIntervalClickListener {
                    if (!data.isPlaceholder) {
                        changeSelection(adapterPosition)
                    }
                }
                answerSelectionView.isActivated = data.isSelected
                setAnswerText(data.isPlaceholder, data.text)
                answerEditView.addTextChangedListener(limitTextWatcher)
                setupDeleteBtnAppearance(data.isPlaceholder)

                // Removes the answer if allowed, otherwise only clears it; a deleted selection moves to the next valid answer
                deleteImageView.setOneFirePerIntervalClickListener {
                    when {
                        data.isPlaceholder -> {}
                        allowedToDelete -> {
                            deleteAnswer(adapterPosition)
                            if (data.isSelected) {
                                // Picks the first real, unselected answer. If none exists,
                                // indexOfFirst gives -1 and changeSelection clears every
                                // selection.
                                changeSelection(currentList.indexOfFirst { quizParams -> !quizParams.isPlaceholder && !quizParams.isSelected })
                            }
                        }
                        else -> {
                            // The row stays in the list and becomes an empty placeholder instead.
                            answerEditView.setText("")
                            deactivateHolder()
                            if (data.isSelected) {
                                changeSelection(currentList.indexOfFirst { quizParams -> !quizParams.isPlaceholder && !quizParams.isSelected })
                            }
                        }
                    }
                }
            }
        }

        /**
         * Placeholder rows show empty text with the stored text as hint, and fall back to the
         * default empty-answer string when that text is empty.
         */
        private fun setAnswerText(isPlaceHolder: Boolean, text: String) {
            with(itemViewBinding) {
                if (isPlaceHolder) {
                    answerEditView.setText("")
                    answerEditView.hint = text.ifEmpty {
                        itemViewBinding.answerEditView.context.getString(R.string.interaction_quiz_empty_answer)
                    }
                } else {
                    answerEditView.setText(text)
                }
            }
        }

        /**
         * Tints the delete icon with the gradient color for placeholder rows and black for filled
         * ones.
         */
        private fun setupDeleteBtnAppearance(isPlaceHolder: Boolean) {
            val colorResId = if (isPlaceHolder) {
                R.color.editor_gradient_color
            } else {
                R.color.black
            }
            itemViewBinding.deleteImageView.setColorFilter(
                ContextCompat.getColor(itemViewBinding.deleteImageView.context, colorResId),
                PorterDuff.Mode.SRC_IN
            )
        }

        /**
         * Hides the selection and delete controls and detaches the watcher, so later text changes
         * no longer update the item.
         */
        fun finishEdit() {
            with(itemViewBinding) {
                deleteImageView.isVisible = false
                answerSelectionView.isVisible = false
                answerEditView.removeTextChangedListener(limitTextWatcher)
                answerEditView.finishEdit()
            }
        }

    }
}
