/*
 * Debounces text edits: each change cancels the pending callback and each finished edit posts it
 * again on the view, so the callback gets the final text only after typing pauses for the delay.
 * The posted runnable lives on the view's message queue and is cancelled when the view detaches
 * from its window.
 */
package com.fenriro.sdk.core.ext

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

class DelayedTextListener(
    private val delayMs: Long,
    private val callback: (String) -> Unit,
    private val textView: TextView
) : TextWatcher {

    private val inputFinishedCallback = Runnable {
        callback.invoke(textView.text.toString())
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        textView.removeCallbacks(inputFinishedCallback)
    }

    /**
     * Removing before adding keeps only one attach listener registered, and puts it back after a
     * detach has removed it.
     */
    override fun afterTextChanged(editable: Editable?) {
        textView.removeOnAttachStateChangeListener(onAttachStateChangeListener)
        textView.addOnAttachStateChangeListener(onAttachStateChangeListener)
        textView.postDelayed(inputFinishedCallback, delayMs)
    }

    private fun onDetachedFromWindow() {
        textView.removeCallbacks(inputFinishedCallback)
        textView.removeOnAttachStateChangeListener(onAttachStateChangeListener)
    }

    private val onAttachStateChangeListener =
        object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(view: View) {}

            override fun onViewDetachedFromWindow(view: View) {
                onDetachedFromWindow()
            }
        }

    init {
        textView.addOnAttachStateChangeListener(onAttachStateChangeListener)
    }
}
