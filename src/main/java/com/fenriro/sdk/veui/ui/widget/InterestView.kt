/*
 * Editor for an interest interaction: a FrameLayout whose text field holds the interest and which
 * implements InteractionOnVideoCallback. A text watcher is added on attach and removed on detach.
 * On each change it resizes the field, toggles the hint, sends the text to interestQueryListener
 * and reports readiness (non-empty text) to interactionReadyListener. params reads the field back
 * as InteractionParams.Interest and writes only that subtype. Detaching clears both listeners, so
 * they must be set again after each reattach.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionInterestBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InterestQueryListener
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener

internal class InterestView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) : FrameLayout(context, attributeSet, defStyleAttrs), InteractionOnVideoCallback {

    override var userRole: InteractionRole = InteractionRole.AUTHOR
    internal var interestQueryListener: InterestQueryListener? = null

    /**
     * Binds rather than inflates, so the field must already exist among this view's children when
     * binding is first read.
     */
    internal val binding by lazy(LazyThreadSafetyMode.NONE) { ViewInteractionInterestBinding.bind(this) } // the layout's own root

    /**
     * Captured on first attach, because updateHint later replaces the field's hint with an empty
     * string.
     */
    private lateinit var initialHint: CharSequence
    private var interactionReadyListener: OnInteractionReadyListener? = null

    /**
     * Created once, so the same instance is added on attach and removed on detach.
     */
    private val textWatcher by lazy(LazyThreadSafetyMode.NONE) {
        object : LimitTextWatcher(binding.interestEditView) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                binding.interestEditView.applySize(s)
                updateHint()
                // A null text is sent as an empty query.
                interestQueryListener?.sendQuery(s?.toString().orEmpty())
                // Ready exactly when the field is non-empty, the same test validate uses.
                sendViewReadyCallback(!s.isNullOrEmpty())
            }
        }
    }

    override fun finishEdit() {
        binding.interestEditView.finishEdit()
    }

    override fun startEdit() {
        binding.interestEditView.startEdit()
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (String) -> Unit) {
        // An empty field fails with the interaction_interest_err message; any other text passes.
        if (binding.interestEditView.text.isNullOrEmpty()) {
            doOnFailure(context.getString(R.string.interaction_interest_err))
        } else {
            doOnSuccess()
        }
    }

    /**
     * The getter reads the live field text on each call; the setter ignores any params that are
     * not InteractionParams.Interest.
     */
    override var params: InteractionParams
        get() = InteractionParams.Interest(InterestData(binding.interestEditView.text.toString()))
        set(value) {
            if (value is InteractionParams.Interest) {
                setupWithParams(value)
            }
        }

    private fun setupWithParams(interest: InteractionParams.Interest) {
        with(binding.interestEditView) {
            // When the view is attached, setText also fires textWatcher, which resizes, updates
            // the hint and notifies both listeners. When it is detached, only the explicit
            // applySize runs.
            setText(interest.interestData.interest)
            applySize(interest.interestData.interest)
            invalidate()
        }
    }

    private fun sendViewReadyCallback(ready: Boolean) {
        interactionReadyListener?.onInteractionReady(ready)
    }

    private fun updateHint() {
        binding.interestEditView.hint = if (binding.interestEditView.text.isNullOrEmpty()) {
            initialHint
        } else {
            ""
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Guarded so that a reattach does not capture the emptied hint left by updateHint.
        if (!::initialHint.isInitialized) initialHint = binding.interestEditView.hint
        updateHint()
        binding.interestEditView.addTextChangedListener(textWatcher)
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.interestEditView.removeTextChangedListener(textWatcher)
        interestQueryListener = null
        interactionReadyListener = null
    }

    fun setQueryListener(listener: InterestQueryListener) {
        interestQueryListener = listener
    }


}
