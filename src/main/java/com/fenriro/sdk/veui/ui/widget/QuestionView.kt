/*
 * A LinearLayout that shows a question, or an answer field, over a video and tells a listener
 * whether the active field holds text. userRole picks the EditText that editableView returns. The
 * text watcher, startEdit, finishEdit and validate all act on that field. Setting params writes
 * the question text, reports readiness and applies colours. setAppearanceParams applies colours
 * behind a shrink-and-grow animation. The watcher is added on attach and removed on detach, and
 * detach also drops the listener, so setOnInteractionReadyListener must be called again after a
 * reattach.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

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

internal class QuestionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttrs),
    InteractionOnVideoCallback {
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionQuestionBinding.bind(this) } // the layout's own root
    /**
     * Built on first use from the editableView of that moment and then cached, so its target field
     * is fixed by userRole at that time; the line limit comes from an integer resource.
     */
    private val limitedTextWatcher by lazy {
        object : LimitTextWatcher(
            editableView,
            context.resources.getInteger(R.integer.interaction_question_lines_limit)
        ) {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                super.onTextChanged(s, start, before, count)
                // Readiness follows the field after every edit, so deleting the last character
                // reports false and typing one character reports true.
                sendViewReadyCallback(!s.isNullOrEmpty())
            }
        }
    }
    private var interactionReadyListener: OnInteractionReadyListener? = null
    private var appearanceParams: InteractionOnVideoAppearanceParams? = null
    /**
     * userRole decides which EditText editableView returns, and so which field is edited, watched
     * and validated.
     */
    override var userRole: InteractionRole = InteractionRole.AUTHOR

    private val editableView: EditText get() = when (userRole) {
        InteractionRole.AUTHOR -> binding.questionEditView
        InteractionRole.WATCHER -> binding.answerEditView
    }

    /**
     * The getter always reads questionEditView, whatever the role, and pairs it with the last
     * appearance applied by changeParams, which is null until then. The setter ignores every
     * subtype other than Question.
     */
    override var params: InteractionParams
        get() = InteractionParams.Question(
            binding.questionEditView.text.toString(),
            appearanceParams
        )
        set(value) {
            if (value is InteractionParams.Question) {
                setupViewWithParams(value)
            }
        }

    internal fun sendViewReadyCallback(isReady: Boolean) {
        interactionReadyListener?.onInteractionReady(isReady)
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    override fun startEdit() {
        editableView.startEdit()
    }

    override fun finishEdit() {
        editableView.finishEdit()
    }

    /**
     * Checks the field chosen by the role, so a watcher is judged on the answer field. An empty
     * field fails with the localized missing-question message.
     */
    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (message: String) -> Unit) {
        if (editableView.text.isNullOrEmpty()) {
            doOnFailure.invoke(context.getString(R.string.interaction_err_no_question))
        } else {
            doOnSuccess.invoke()
        }
    }

    private fun setupViewWithParams(params: InteractionParams.Question) {
        binding.questionEditView.setText(params.question)
        // Readiness comes from the given question, so setting an empty question reports false.
        sendViewReadyCallback(params.question.isNotEmpty())
        // A null appearance leaves the current colours and the stored appearanceParams as they
        // were.
        params.appearanceParams?.let { changeParams(it) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        editableView.addTextChangedListener(limitedTextWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        editableView.removeTextChangedListener(limitedTextWatcher)
        clearAnimation()
        // After detach, nothing reaches the old listener until a new one is set.
        interactionReadyListener = null
    }

    override fun setAppearanceParams(params: InteractionOnVideoAppearanceParams) {
        // Clears any running view animation, so a new appearance change starts from a clean state.
        clearAnimation()

        // Shrink the view, apply the new appearance, then scale it back up
        arrayOf(scaleAnimator(0.9f)).animate(
            duration = 150,
            onAnimationEnd = {
                changeParams(params)

                arrayOf(scaleAnimator(1f)).animate()
            }
        )
    }

    /**
     * Recolours the card background, the question text and hint, and the answer field background
     * and hint. It then records the params.
     */
    private fun changeParams(params: InteractionOnVideoAppearanceParams) {
        val colors = when(params.bgType) {
            is Background.Gradient -> Pair(
                params.bgType.startColorResId,
                params.bgType.endColorResId
            )
            is Background.Solid -> {
                val color = params.bgType.colorResId
                // A solid background repeats one colour at both gradient ends, so the two-colour
                // GradientDrawable renders flat.
                Pair(color,color)
            }
        }
        (background.mutate() as GradientDrawable).setColors(
            intArrayOf(
                ContextCompat.getColor(context, colors.first),
                ContextCompat.getColor(context, colors.second)
            )
        )

        binding.questionEditView.setTextColor(
            ContextCompat.getColor(
                context,
                params.textColor
            )
        )

        binding.questionEditView.setHintTextColor(
            ContextCompat.getColor(
                context,
                params.hintTextColor
            )
        )

        (binding.answerEditView.background.mutate() as GradientDrawable).setColor(
            ContextCompat.getColor(
                context,
                params.answerBgColor
            )
        )

        // The answer hint reuses the question's hintTextColor.
        binding.answerEditView.setHintTextColor(
            ContextCompat.getColor(
                context,
                params.hintTextColor
            )
        )

        // Stored only after every colour is applied, so the params getter returns it.
        appearanceParams = params
    }
}
