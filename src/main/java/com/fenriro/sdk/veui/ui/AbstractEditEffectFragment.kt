/*
 * Base fragment that watches layout passes of the activity's decor view to track how far the
 * on-screen keyboard covers the fragment's view. The listener is added in onViewCreated and
 * removed in onDestroyView. Each pass runs doBeforeOnGlobalLayout, then calls
 * doAfterOnGlobalLayout only when the measured height differs from the last one.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import com.fenriro.sdk.core.ui.SdkBaseFragment

abstract class AbstractEditEffectFragment : SdkBaseFragment() {

    companion object {
        const val EXTRA_EFFECT_UUID = "EXTRA_EFFECT_UUID"
    }

    abstract fun onDoneClickInternal()

    open val doBeforeOnGlobalLayout: (() -> Unit) = {}
    open val doAfterOnGlobalLayout: ((keyboardHeight: Int) -> Unit) = {}

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

        private var previousValue = 0
        private val keyboardHeight: Int
            get() {
                view ?.let {
                    val rect = Rect()
                    it.getWindowVisibleDisplayFrame(rect)
                    // The height is the part of the fragment's view below the bottom of the
                    // visible window frame. For example, a 2000 px view with a visible bottom of
                    // 1400 gives 600. It is 0 while there is no view.
                    return it.height - rect.bottom
                }

                return 0
            }

        override fun onGlobalLayout() {
            doBeforeOnGlobalLayout.invoke()
            // Passes with an unchanged height are filtered out, so subclasses see each change
            // once, including the drop back to 0 when the keyboard closes.
            keyboardHeight
                .takeIf { it != previousValue }
                ?.also {
                    previousValue = it
                    doAfterOnGlobalLayout.invoke(it)
                }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity
            ?.window
            ?.decorView
            ?.viewTreeObserver
            ?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDestroyView() {
        activity
            ?.window
            ?.decorView
            ?.viewTreeObserver
            ?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
    }

}
