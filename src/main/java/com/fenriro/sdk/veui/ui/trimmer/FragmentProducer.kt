/*
 * Wraps an existing fragment as a no-argument producer that returns that same fragment.
 */
package com.fenriro.sdk.veui.ui.trimmer

import androidx.fragment.app.Fragment

internal class FragmentProducer(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
