/*
 * Shows editable quiz answer rows in a RecyclerView and keeps their state in mutable QuizParams
 * items that the view holders change in place as the user types, selects or deletes. Adding,
 * deleting and finishing go through submitList, and each committed list reports back through
 * onListChanged. Selection changes instead mutate the items, force a full rebind and then call
 * onSelectItem. A placeholder is a row with no typed text; it cannot be selected or deleted, and
 * finishEdit strips every placeholder and hides the edit controls.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.startEdit
import android.graphics.PorterDuff
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemQuizBinding
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ui.LimitTextWatcher

/**
 * Adapter for quiz answers.
 */
internal class QuizAdapter(
    private val maxSize: Int,
    internal val onInputStarted: () -> Unit,
    private val onSelectItem: () -> Unit,
    private val onListChanged: () -> Unit
) : ListAdapter<QuizParams, AbstractViewHolder<QuizParams>>(DIFF_CALLBACK) {

    /**
     * Only non-placeholder rows count as answers for the counts and checks below.
     */
    val validAnswers: List<QuizParams>
        get() = currentList.filter { !it.isPlaceholder }

    /**
     * With maxSize 4, rows [A, B, placeholder] give size 3 > 2 and 2 valid < 4, so deletion is
     * allowed. Rows [A, B] give false, and the delete button then clears the text instead of
     * removing the row.
     */
    internal val allowedToDelete: Boolean
        get() = currentList.size > 2 && validAnswers.size < maxSize

    fun hasNoSelectedAnswers(): Boolean =
        currentList.none { it.isSelected }

    /**
     * True while fewer than two rows hold typed text.
     */
    fun hasSmallCount(): Boolean = validAnswers.size < 2

    fun hasNoEmptyAnswers(): Boolean =
        currentList.none { it.isPlaceholder }

    fun hasEmptyAnswer(): Boolean =
        currentList.any { it.isPlaceholder }

    /**
     * Removes empty answers, finishes editing and submits the list.
     */
    fun finishEdit(recyclerView: RecyclerView) {
        // Submits only the filled rows, then hides the controls of every holder found for the
        // adapter positions.
        submitList(validAnswers)
        for (i in 0 until currentList.size) {
            // findViewHolderForAdapterPosition returns null for positions not currently laid out,
            // and the safe cast skips those rows.
            val holder = recyclerView.findViewHolderForAdapterPosition(i) as? QuizViewHolder
            holder?.finishEdit()
        }
    }

    fun addEmptyAnswer(emptyAnswer: QuizParams) {
        // Concatenation builds a new list instance, so ListAdapter diffs it and adds the row.
        submitList(currentList + emptyAnswer)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<QuizParams> {
        return QuizViewHolder(
            ItemQuizBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<QuizParams>, position: Int) {
        holder.onBind(getItem(position))
    }

    override fun onCurrentListChanged(
        previousList: MutableList<QuizParams>,
        currentList: MutableList<QuizParams>
    ) {
        // Runs after each submitted list is committed, including removals made by finishEdit and
        // deleteAnswer.
        onListChanged()
    }

    internal fun changeSelection(position: Int) {
        // Items are changed in place, so DiffUtil would see no difference; notifyDataSetChanged
        // forces the rebind. A position of -1 leaves every item unselected.
        currentList.forEachIndexed { index, item ->
            item.isSelected = index == position
        }
        notifyDataSetChanged()
        onSelectItem()
    }

    internal fun deleteAnswer(position: Int) {
        if (allowedToDelete) {
            // Removes the first element equal to the item at that position, and only while
            // allowedToDelete holds.
            submitList(currentList - getItem(position))
        }
    }

    inner class QuizViewHolder(
        private val itemViewBinding: ItemQuizBinding
    ) : AbstractViewHolder<QuizParams>(itemViewBinding.root) {

        /**
         * Each holder has one watcher, capped at the line count from the integer resource. It is
         * detached and reattached around programmatic text changes.
         */
        private val limitTextWatcher =
            object :
                LimitTextWatcher(
                    itemViewBinding.answerEditView,
                    itemViewBinding.root.context.resources.getInteger(R.integer.interaction_quiz_answer_lines_limit)
                ) {
                override fun afterTextChanged(editable: Editable?) {
                    // Writes the typed text back into the item at the holder's current position.
                    getItem(adapterPosition).text = editable?.toString().orEmpty()
                }

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    super.onTextChanged(text, start, before, count)

                    // Clearing the text turns the row back into a placeholder. Any typed text
                    // makes it a real answer, may auto-select it and reports that input started.
                    if (text.isNullOrEmpty()) {
                        deactivateHolder()
                    } else {
                        activateHolder()
                        autoSelectIfNeeded()
                        onInputStarted()
                    }
                }
            }

        internal fun activateHolder() {
            getItem(adapterPosition).isPlaceholder = false
            setupDeleteBtnAppearance(false)
        }

        internal fun deactivateHolder() {
            getItem(adapterPosition).isPlaceholder = true
            setupDeleteBtnAppearance(true)
        }

        internal fun autoSelectIfNeeded() {
            // Example: rows [A, B] and the user finishes typing B. That gives two valid answers,
            // no placeholder and nothing selected, so B becomes selected.
            if (validAnswers.size == 2 && hasNoEmptyAnswers() && hasNoSelectedAnswers()) {
                getItem(adapterPosition).isSelected = true
                itemViewBinding.answerSelectionView.isActivated = true
            }
        }

        /**
         * Performs cleaning operations on holder.
         */
        fun finishEdit() {
            itemViewBinding.deleteImageView.visibility = View.GONE
            itemViewBinding.answerSelectionView.visibility = View.GONE
            itemViewBinding.answerEditView.removeTextChangedListener(limitTextWatcher)
            itemViewBinding.answerEditView.finishEdit()
        }

        override fun onBind(data: QuizParams) {
            val interaction = this@QuizAdapter

            // Removing before adding keeps a recycled holder from stacking several watchers on the
            // same EditText.
            itemViewBinding.answerEditView.removeTextChangedListener(limitTextWatcher)
            itemViewBinding.answerEditView.addTextChangedListener(limitTextWatcher)

            // The listener uses the data captured at bind time, so a row that was a placeholder
            // when bound ignores taps.
            itemViewBinding.answerSelectionView.setOneFirePerIntervalClickListener {
                if (!data.isPlaceholder) {
                    interaction.changeSelection(adapterPosition)
                }
            }
            itemViewBinding.answerSelectionView.isActivated = data.isSelected

            setAnswerText(data.isPlaceholder, data.text)

            setupDeleteBtnAppearance(data.isPlaceholder)
            itemViewBinding.deleteImageView.setOneFirePerIntervalClickListener {
                if (data.isPlaceholder) {
                    return@setOneFirePerIntervalClickListener
                }

                // When removal is allowed the row is dropped. Otherwise its text is cleared so
                // that it becomes a placeholder. In both cases, a selected row hands its selection
                // to the first filled, unselected row, or to none (-1).
                if (interaction.allowedToDelete) {
                    interaction.deleteAnswer(adapterPosition)
                    if (data.isSelected) {
                        val newSelection = interaction.currentList.indexOfFirst { item ->
                            !item.isPlaceholder && !item.isSelected
                        }
                        interaction.changeSelection(newSelection)
                    }
                } else {
                    // The watcher is still attached here, so clearing also stores "" in the item
                    // before deactivateHolder runs.
                    itemViewBinding.answerEditView.setText("")
                    deactivateHolder()
                    if (data.isSelected) {
                        val newSelection = interaction.currentList.indexOfFirst { item ->
                            !item.isPlaceholder && !item.isSelected
                        }
                        interaction.changeSelection(newSelection)
                    }
                }
            }
        }

        private fun setupDeleteBtnAppearance(isPlaceholder: Boolean) {
            // Placeholder rows tint the delete icon with the gradient color and filled rows tint
            // it black. SRC_IN keeps the icon's shape and replaces its color.
            val tint = if (isPlaceholder) {
                R.color.editor_gradient_color
            } else {
                R.color.black
            }

            itemViewBinding.deleteImageView.run {
                setColorFilter(
                    ContextCompat.getColor(context, tint),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        private fun setAnswerText(isPlaceholder: Boolean, text: String) {
            // The watcher is detached while the field is cleared, so the programmatic empty text
            // does not run deactivateHolder or overwrite the stored text. Any stored text is shown
            // as the hint; otherwise the default empty-answer string is shown.
            if (isPlaceholder) {
                itemViewBinding.answerEditView.removeTextChangedListener(limitTextWatcher)
                itemViewBinding.answerEditView.setText("")
                itemViewBinding.answerEditView.addTextChangedListener(limitTextWatcher)
                itemViewBinding.answerEditView.hint = if (text.isNotEmpty()) {
                    text
                } else {
                    itemViewBinding.answerEditView.context.getString(R.string.interaction_quiz_empty_answer)
                }
            } else {
                // The watcher is attached at this point, so setting non-empty text runs its
                // onTextChanged logic, including onInputStarted.
                itemViewBinding.answerEditView.setText(text)
            }
        }
    }
}

/**
 * Rows match by id and count as unchanged when their items are equal under ==.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<QuizParams>() {
    override fun areItemsTheSame(oldItem: QuizParams, newItem: QuizParams): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: QuizParams, newItem: QuizParams): Boolean {
        return oldItem == newItem
    }
}
