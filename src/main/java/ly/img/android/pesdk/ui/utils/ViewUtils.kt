/*
 * Hides the soft keyboard using the view's window token.
 */
package ly.img.android.pesdk.ui.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object ViewUtils {
    /**
     * If the system service is not an InputMethodManager, the as? cast yields null and nothing
     * happens.
     */
    @JvmStatic
    fun hideKeyboard(view: View) {
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
