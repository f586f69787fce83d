/*
 * A LinearLayout that edits or shows a quiz: a question text field above a RecyclerView of answers
 * fed by QuizAdapter. Assigning params applies colors, submits the answers (with defaults when
 * there are none) and wires up the RecyclerView, and reading params builds a Quiz from the current
 * text and the adapter's valid answers. Question edits, list changes and answer selections all
 * lead to sendViewReadyCallback, which tells the listener whether the quiz can be published. When
 * default answers were used, a hint popup is shown once the third row finishes animating in. It
 * closes after POPUP_DURATION, on answer input or on detach.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.get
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

class QuizView : LinearLayout, InteractionOnVideoCallback {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionQuizBinding.bind(this) } // the layout's own root

    /**
     * Read only by startEdit: AUTHOR makes the question editable, WATCHER disables it.
     */
    override var userRole = InteractionRole.AUTHOR

    /**
     * Lazy, so the seed is read from the list at first use. Ids continue from the largest listed
     * answer id; with an empty list the first id is 0.
     */
    private val quizIdProvider: IdProvider by lazy {
        // On first setup with no answers, setupDefaultAnswers asks for ids before anything is
        // submitted, so the seed comes from the adapter's still-empty list and the defaults get
        // ids 0, 1, 2 and so on. With given answers, the first use happens later in onListChanged,
        // so the seed is the largest submitted id.
        val initial = quizAdapter.currentList.maxOfOrNull { it.id } ?: -1L
        QuizIdProvider(initial)
    }

    private var interactionReadyListener: OnInteractionReadyListener? = null
    private var appearanceParams: InteractionOnVideoAppearanceParams? = null
    /**
     * Set only when default answers were generated, checked by QuizItemAnimator and cleared by
     * showPopup, so the popup shows once for each such setup.
     */
    private var shouldShowPopUp = false

    internal val quizAdapter: QuizAdapter by lazy {
        // After each list change, if the adapter reports no empty answers and holds fewer than the
        // configured maximum, a placeholder answer with a fresh id is appended, so there is always
        // a free row to type into. For example, with a maximum of 4 and three answers, a fourth
        // placeholder is added; at four answers nothing is added.
        QuizAdapter(
            maxSize = resources.getInteger(R.integer.interaction_quiz_max_answers),
            onListChanged = {
                if (quizAdapter.hasNoEmptyAnswers()
                    && quizAdapter.itemCount < resources.getInteger(R.integer.interaction_quiz_max_answers)
                ) {
                    quizAdapter.addEmptyAnswer(
                        QuizParams(
                            id = quizIdProvider.provideId(),
                            text = context.getString(R.string.interaction_quiz_empty_answer),
                            isPlaceholder = true
                        )
                    )
                }
                sendViewReadyCallback()
            },
            onInputStarted = { popup.dismiss() },
            onSelectItem = { sendViewReadyCallback() },
        )
    }

    /**
     * Runs the base watcher's line limit first and then recomputes readiness on every keystroke.
     * It is added on attach and removed on detach, so it is never registered twice.
     */
    private val limitedTextWatcher: LimitTextWatcher by lazy {
        object : LimitTextWatcher(
            binding.quizQuestionEditView,
            context.resources.getInteger(R.integer.interaction_question_lines_limit)
        ) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                sendViewReadyCallback()
            }
        }
    }

    /**
     * Added to the popup's y offset, which moves it back down by the answer row's margin and
     * padding.
     */
    private val additionalVerticalOffset: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_margin_vertical) +
                resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_padding_vertical)
    }

    /**
     * Twice the gap between the check icon size and the small padding. For example, an icon of
     * 24px and a padding of 8px give a 32px x offset.
     */
    private val additionalHorizontalOffset: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.interaction_quiz_answer_check_icon_size)
            .minus(resources.getDimensionPixelSize(R.dimen.interaction_small_padding))
            .times(2)
    }

    private val popup: PopupWindow by lazy {
        PopupWindow(context).apply {
            contentView = context.layoutInflater.inflate(R.layout.layout_quiz_popup, null, false)
            width = resources.getDimensionPixelSize(R.dimen.interaction_quiz_popup_width)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Measuring now, with an exact width and unbounded height, gives
            // contentView.measuredHeight a value before the popup is first shown; showPopup needs
            // it to place the popup above the first row.
            contentView.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            )
            animationStyle = R.style.QuizPopupAnimationStyle
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Posted with a delay by showPopup, and removed on detach so it cannot run after the view is
     * gone.
     */
    private val closePopupRunnable = Runnable {
        popup.dismiss()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttrs: Int
    ) : super(context, attributeSet, defStyleAttrs)

    override var params: InteractionParams
        get() {
            // appearance stays null here unless applyParams has run.
            val question = binding.quizQuestionEditView.text.toString()
            val answers = quizAdapter.validAnswers

            return InteractionParams.Quiz(
                question = question,
                answers = answers.map { it.toQuizData() },
                appearance = appearanceParams
            )
        }
        set(value) {
            // Any params other than a Quiz are ignored.
            if (value is InteractionParams.Quiz) {
                setupViewWithParams(value)
            }
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.quizQuestionEditView.addTextChangedListener(limitedTextWatcher)
    }

    override fun onDetachedFromWindow() {
        // This runs before super.onDetachedFromWindow while the view is still attached, so handler
        // is still available to cancel the pending dismissal.
        handler.removeCallbacks(closePopupRunnable)
        popup.dismiss()
        binding.quizQuestionEditView.removeTextChangedListener(limitedTextWatcher)

        super.onDetachedFromWindow()
        // Cleared so later adapter or text callbacks report to no one.
        interactionReadyListener = null
    }

    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        clearAnimation()
        val smallScale = scaleAnimator(0.9f)
        // Shrinks to 0.9 over 150 ms, swaps the colors while small, then scales back to 1.0 over
        // another 150 ms.
        arrayOf(smallScale).animate(
            onAnimationEnd = {
                applyParams(params)
                val returnScale = scaleAnimator(1.0f)
                arrayOf(returnScale).animate(duration = 150L)
            }, duration = 150L
        )
    }

    private fun applyParams(appearanceParams: InteractionOnVideoAppearanceParams) {
        with(binding) {
            // A solid background becomes a two-stop gradient of the same color, so one
            // GradientDrawable handles both cases.
            val (startColor, endColor) = when (val bgType = appearanceParams.bgType) {
                is Background.Gradient -> bgType.startColorResId to bgType.endColorResId
                is Background.Solid -> bgType.colorResId to bgType.colorResId
            }
            // mutate gives this view its own drawable state, so recoloring does not alter other
            // users of the same resource. The cast requires the field's background to be a
            // GradientDrawable.
            val gb = quizQuestionEditView.background.mutate() as GradientDrawable
            gb.colors = intArrayOf(
                ContextCompat.getColor(context, startColor),
                ContextCompat.getColor(context, endColor)
            )
            quizQuestionEditView.setTextColor(
                ContextCompat.getColor(
                    context, appearanceParams.textColor
                )
            )
            quizQuestionEditView.setHintTextColor(
                ContextCompat.getColor(
                    context, appearanceParams.hintTextColor
                )
            )
        }
        // Stored so the params getter returns the last applied appearance.
        this.appearanceParams = appearanceParams
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    override fun startEdit() {
        when (userRole) {
            InteractionRole.AUTHOR -> prepareViewToEdit()
            InteractionRole.WATCHER -> prepareViewToQuiz()
            else -> Unit
        }
    }

    private fun prepareViewToEdit() {
        with(binding) {
            quizQuestionEditView.startEdit()
        }
    }

    private fun prepareViewToQuiz() {
        with(binding) {
            quizQuestionEditView.isEnabled = false
        }
    }

    override fun finishEdit() {
        with(binding) {
            quizQuestionEditView.finishEdit()
            quizAdapter.finishEdit(answersRecyclerView)
        }
    }

    /**
     * Checks run in order and only the first failing one is reported: an empty question, then too
     * few answers. With empty answers present, the list is cut down to validAnswers before success
     * is reported.
     */
    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        binding.quizQuestionEditView.text.let { text ->
            when {
                text.isNullOrEmpty() -> {
                    doOnFailure(context.getString(R.string.interaction_err_no_question))
                }

                quizAdapter.hasSmallCount() -> {
                    doOnFailure(context.getString(R.string.interaction_quiz_err_small_count))
                }

                quizAdapter.hasEmptyAnswer() -> {
                    // Removing the item animator makes the trimmed rows disappear without the add
                    // and remove animations.
                    binding.answersRecyclerView.itemAnimator = null
                    // The commit callback runs once the trimmed list is applied, and post defers
                    // doOnSuccess to a later main-thread message after that change.
                    quizAdapter.submitList(quizAdapter.validAnswers) {
                        post {
                            doOnSuccess()
                        }
                    }
                }

                else -> {
                    doOnSuccess()
                }
            }
        }
    }

    private fun setupViewWithParams(quiz: InteractionParams.Quiz) {
        with(binding) {
            quiz.appearance?.let(::applyParams)

            var answers = quiz.answers.map {
                QuizParams(
                    id = it.id, text = it.text, isSelected = it.isSelected
                )
            }

            if (answers.isEmpty()) {
                // The generated defaults also arm the one-time popup.
                answers = setupDefaultAnswers()
                shouldShowPopUp = true
            }

            quizAdapter.submitList(answers)

            answersRecyclerView.layoutManager = LinearLayoutManager(context)
            answersRecyclerView.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
            answersRecyclerView.adapter = quizAdapter
            answersRecyclerView.itemAnimator = QuizItemAnimator()
            // Pool size 0 for view type 0 means removed answer holders are discarded instead of
            // reused for new rows.
            answersRecyclerView.recycledViewPool.setMaxRecycledViews(0, 0)

            // An empty question leaves the text blank and shows the hint instead.
            if (quiz.question.isEmpty()) {
                quizQuestionEditView.hint = context.getString(R.string.interaction_quiz_hint)
            } else {
                quizQuestionEditView.setText(quiz.question)
            }

            sendViewReadyCallback()
        }
    }

    private fun showPopup() {
        shouldShowPopUp = false
        with(binding) {
            // showAsDropDown puts the popup below its anchor. Shifting it up by the row height
            // plus the popup height puts its bottom at the row's top, and the vertical offset then
            // moves it back down. For example, a 120px row, a 200px popup and a 30px offset give
            // -290.
            popup.showAsDropDown(
                answersRecyclerView[0],
                additionalHorizontalOffset,
                (-answersRecyclerView[0].height) - popup.contentView.measuredHeight + additionalVerticalOffset
            )
            handler.postDelayed(closePopupRunnable, POPUP_DURATION)
        }
    }

    private fun sendViewReadyCallback() {
        // Only the number of answers and the question text are checked here. Empty answers are
        // removed later by validate.
        interactionReadyListener?.onInteractionReady(
            isReady = !quizAdapter.hasSmallCount() && !binding.quizQuestionEditView.text.isNullOrEmpty()
        )
    }

    private fun setupDefaultAnswers(): List<QuizParams> {
        val defaultAnswers = resources.getStringArray(R.array.interaction_quiz_default_answers)
        val result = ArrayList<QuizParams>(defaultAnswers.size)
        // Each default string gets the next provider id and is not a placeholder.
        defaultAnswers.forEach {
            val id = quizIdProvider.provideId()
            result.add(QuizParams(id, it))
        }
        return result
    }

    inner class QuizItemAnimator : DefaultItemAnimator() {
        override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
            // Each new row starts invisible and raised by distance, then slides down to its place
            // while fading in over 250 ms.
            val distance =
                holder.itemView.resources.getDimension(R.dimen.interaction_animation_vertical_translate)
            holder.itemView.apply {
                alpha = 0f
                translationY = -1 * distance
                arrayOf(
                    translateYAnimator(yShift = distance), animateAlpha(1f)
                ).animate(
                    duration = 250L,
                    onAnimationEnd = { dispatchAddFinished(holder) }
                )
            }
            // Returning false tells the base animator there is nothing to batch in
            // runPendingAnimations, since this animation has already started and reports its own
            // end through dispatchAddFinished.
            return false
        }

        override fun onAnimationFinished(viewHolder: RecyclerView.ViewHolder) {
            // Position 2 is the third row. Showing the popup there waits until the first rows have
            // finished animating in and are laid out.
            if (viewHolder.adapterPosition == 2 && shouldShowPopUp) {
                showPopup()
            }
        }
    }

    /**
     * incrementAndGet makes the first id initialValue + 1, so the default of -1 starts at 0 and
     * ids never repeat within one provider.
     */
    class QuizIdProvider(initialValue: Long = -1L) : IdProvider {
        private val id = AtomicLong(initialValue)

        override fun provideId(): Long {
            return id.incrementAndGet()
        }
    }

    companion object {
        /**
         * Milliseconds before the hint popup closes itself.
         */
        private const val POPUP_DURATION = 5000L
    }
}
