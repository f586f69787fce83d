/*
 * PollView is a ConstraintLayout for editing a poll made of a question and a positive and a
 * negative answer, each in its own EditText. The params setter copies an InteractionParams.Poll
 * into the fields, and the getter reads the current texts back into a new one. Attaching to a
 * window adds text watchers and gives both answer fields the shared shadow background and gradient
 * text shaders; detaching removes the watchers again. The binding, watchers and drawables are lazy
 * and built on first use.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionPollBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.createInteractionShadowDrawable
import com.fenriro.sdk.veui.ext.setTextSizePx
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ext.withRotation
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InteractionOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

/**
 * Answers of this many characters or fewer get the larger poll text size.
 */
private const val ANSWER_LENGTH_BORDER = 4

internal fun EditText.applyTextSize(sequence: CharSequence?) {
    // For example, "Yes" has length 3, which is at most 4, so it gets the max size; "Maybe" has
    // length 5 and a null sequence has none, so both get the min size.
    val textSizeResId = if (sequence != null && sequence.length <= ANSWER_LENGTH_BORDER) {
        R.dimen.interaction_poll_max_text_size
    } else {
        R.dimen.interaction_poll_min_text_size
    }

    // If the context or resources chain yields null, the size falls back to 0 px.
    val textSize = context?.resources?.getDimensionPixelSize(textSizeResId) ?: 0
    setTextSizePx(textSize.toFloat())
}

class PollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), InteractionOnVideoCallback {

    /**
     * The binding is created on first access, so the child views must already be inflated by then;
     * NONE skips locking, so access stays on the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionPollBinding.bind(this) } // the layout's own root

    override var userRole = InteractionRole.AUTHOR

    /**
     * Caps the question at the line count from the resource integer.
     */
    private val questionWatcher by lazy(LazyThreadSafetyMode.NONE) {
        LimitTextWatcher(
            binding.pollQuestionView,
            resources.getInteger(R.integer.interaction_question_lines_limit)
        )
    }

    private val positiveWatcher by lazy(LazyThreadSafetyMode.NONE) {
        PollAnswerTextWatcher(binding.pollPositiveEditView)
    }
    private val negativeWatcher by lazy(LazyThreadSafetyMode.NONE) {
        PollAnswerTextWatcher(binding.pollNegativeEditView)
    }
    /**
     * A single drawable instance is assigned as the background of both answer fields.
     */
    private val answerBg by lazy(LazyThreadSafetyMode.NONE) {
        binding.pollPositiveEditView.createInteractionShadowDrawable(
            R.color.white,
            R.dimen.interaction_poll_answer_corner_radius,
            R.color.shadow,
            R.dimen.interaction_poll_answer_elevation,
            17
        )
    }

    private val positiveGradient by lazy(LazyThreadSafetyMode.NONE) {
        // Measuring with EXACTLY specs from the answer dimens fills measuredWidth and
        // measuredHeight before any layout pass. The gradient then runs from the field's top-left
        // corner to its bottom-right corner. It is computed once, so later size changes do not
        // update it.
        binding.pollPositiveEditView.measure(
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height),
                View.MeasureSpec.EXACTLY
            )
        )
        LinearGradient(
            0f,
            0f,
            binding.pollPositiveEditView.measuredWidth.toFloat(),
            binding.pollPositiveEditView.measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_start),
                ContextCompat.getColor(context, R.color.interaction_poll_positive_text_color_end)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }
    /**
     * Same as the positive gradient, measured on the negative field and using the negative colour
     * pair.
     */
    private val negativeGradient by lazy(LazyThreadSafetyMode.NONE) {
        binding.pollNegativeEditView.measure(
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_width),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                context.resources.getDimensionPixelSize(R.dimen.interaction_poll_answer_height),
                View.MeasureSpec.EXACTLY
            )
        )
        LinearGradient(
            0f,
            0f,
            binding.pollNegativeEditView.measuredWidth.toFloat(),
            binding.pollNegativeEditView.measuredHeight.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.interaction_poll_negative_text_color_start),
                ContextCompat.getColor(context, R.color.interactions_poll_negative_text_color_end)
            ),
            floatArrayOf(0f, 1f),
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Puts both answer fields and the question into edit mode through the ext startEdit helper.
     */
    override fun startEdit() {
        binding.pollPositiveEditView.startEdit()
        binding.pollNegativeEditView.startEdit()
        binding.pollQuestionView.startEdit()
    }

    override fun finishEdit() {
        // An answer left empty gets the hint string as real text, so the params getter then reads
        // the hint instead of an empty answer.
        if (binding.pollPositiveEditView.text.isNullOrEmpty()) {
            binding.pollPositiveEditView.setText(context.getString(R.string.interaction_poll_positive_hint))
        }
        if (binding.pollNegativeEditView.text.isNullOrEmpty()) {
            binding.pollNegativeEditView.setText(context.getString(R.string.interaction_poll_negative_hint))
        }
        binding.pollQuestionView.finishEdit()
        binding.pollPositiveEditView.finishEdit()
        binding.pollNegativeEditView.finishEdit()
    }

    /**
     * Reading builds a new Poll from the current texts; writing ignores any params that are not a
     * Poll.
     */
    override var params: InteractionParams
        get() = InteractionParams.Poll(
            binding.pollQuestionView.text.toString(),
            binding.pollPositiveEditView.text.toString(),
            binding.pollNegativeEditView.text.toString()
        )
        set(value) {
            (value as? InteractionParams.Poll)?.let {
                setupViewWithParams(it)
            }
        }

    private fun setupViewWithParams(currentPollParams: InteractionParams.Poll) {
        // Empty values are skipped, so a Poll with blank fields leaves the existing text in place
        // instead of clearing it.
        if (currentPollParams.question.isNotEmpty()) {
            binding.pollQuestionView.setText(currentPollParams.question)
        }
        if (currentPollParams.positiveAnswer.isNotEmpty()) {
            binding.pollPositiveEditView.also {
                it.setText(currentPollParams.positiveAnswer)
                // The size is chosen from the given answer text using the 4-character border
                // above.
                it.applyTextSize(currentPollParams.positiveAnswer)
            }
        }
        if (currentPollParams.negativeAnswer.isNotEmpty()) {
            binding.pollNegativeEditView.also {
                it.setText(currentPollParams.negativeAnswer)
                it.applyTextSize(currentPollParams.negativeAnswer)
            }
        }
    }

    /**
     * The listener is ignored, so nothing is ever notified through it.
     */
    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) = Unit

    /**
     * Validation always succeeds; doOnFailure is never called.
     */
    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit)  {
        doOnSuccess.invoke()
    }

    /**
     * Watchers added here are removed in onDetachedFromWindow, so repeated attach and detach
     * cycles do not stack duplicate listeners.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.pollQuestionView.addTextChangedListener(questionWatcher)
        binding.pollPositiveEditView.also {
            it.addTextChangedListener(positiveWatcher)
            it.background = answerBg
            // First access to the lazy gradient measures the field; the shader is then rotated by
            // the companion constant.
            it.paint.shader = positiveGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
        }
        binding.pollNegativeEditView.also {
            it.addTextChangedListener(negativeWatcher)
            it.background = answerBg
            it.paint.shader = negativeGradient.withRotation(TEXT_GRADIENT_ROTATION_DEGREE)
        }
    }

    /**
     * Mirrors the three watcher registrations from onAttachedToWindow.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.pollQuestionView.removeTextChangedListener(questionWatcher)
        binding.pollPositiveEditView.removeTextChangedListener(positiveWatcher)
        binding.pollNegativeEditView.removeTextChangedListener(negativeWatcher)
    }

    /**
     * Only forwards to the interface's default implementation.
     */
    override fun setAppearanceParams(params : InteractionOnVideoAppearanceParams) {
        super.setAppearanceParams(params)
    }

    companion object {
        /**
         * Rotation in degrees applied to both answer text gradients.
         */
        private const val TEXT_GRADIENT_ROTATION_DEGREE = 45F
    }
}
