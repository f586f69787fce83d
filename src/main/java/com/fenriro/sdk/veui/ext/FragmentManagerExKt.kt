/*
 * Looks up, pops and removes fragments on a FragmentManager.
 */
package com.fenriro.sdk.veui.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenriro.sdk.veui.ui.editor.EditorFragment

fun <T : Fragment> FragmentManager.findFragmentBy(tag: String, klass: Class<T>): T? =
    findFragmentByTag(tag)?.let {
        // Class.cast throws ClassCastException when the tagged fragment has another type.
        klass.cast(it)
    }

internal val FragmentManager.editorFragment: EditorFragment?
    get() = findFragmentBy("EditorFragment", EditorFragment::class.java)

/**
 * Inclusive: pops the named entry and every entry above it, returning false if nothing was popped.
 */
fun FragmentManager.popFragmentByTag(tag: String) = popBackStackImmediate(
    tag,
    FragmentManager.POP_BACK_STACK_INCLUSIVE
)


/**
 * Returns the commit id, or null without any transaction when fragment is null.
 */
fun FragmentManager.removeFragment(fragment: Fragment?) : Int? {
    fragment?.apply {
        return beginTransaction().remove(this).commit()
    }
    return null
}
