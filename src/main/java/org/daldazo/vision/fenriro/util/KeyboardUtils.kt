/*
 * Shows or hides the soft keyboard for a view, through the input method service of the view's
 * context.
 */
package org.daldazo.vision.fenriro.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    fun showKeyboard(view: View) {
        // The input method shows only for the focused view, so focus is taken first.
        view.requestFocus()
        manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        manager(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun manager(view: View) =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
