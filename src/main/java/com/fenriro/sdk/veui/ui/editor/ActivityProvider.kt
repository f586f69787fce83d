/*
 * Supplies the fragment's host activity on demand; requireActivity throws when the fragment is not
 * attached.
 */
package com.fenriro.sdk.veui.ui.editor

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal class ActivityProvider(
    private val fragment: Fragment,
) : () -> FragmentActivity {
    override fun invoke() = fragment.requireActivity()
}
