/*
 * A zero-argument supplier that yields the host activity of the fragment when it is invoked.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlin.jvm.internal.Lambda

/**
 * Supplies the activity hosting the given fragment.
 */
class CameraFragmentRequireActivity(
    private val fragment: Fragment,
) : Lambda<FragmentActivity>(0), () -> FragmentActivity {
    override fun invoke(): FragmentActivity {
        // requireActivity throws IllegalStateException if the fragment is not attached at call
        // time.
        return fragment.requireActivity()
    }
}
