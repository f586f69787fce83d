/*
 * Extension getters that find fragments in an activity's support fragment manager, either by a
 * fixed tag or by the names of the top back stack entries; a null receiver yields null.
 */
package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenriro.sdk.cameraui.ui.CameraFragment
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment

@Suppress("UNCHECKED_CAST")
fun <T : Fragment> AppCompatActivity.findFragmentBy(tag: String, clazz: Class<T>): T? =
    supportFragmentManager.findFragmentByTag(tag)?.let(clazz::cast)

inline fun <reified T : Fragment> AppCompatActivity.fragmentByTag(tag: String): T? =
    findFragmentBy(tag, T::class.java)

val VideoCreationActivity?.cameraFragment: CameraFragment?
    get() = this?.findFragmentBy("CameraFragment", CameraFragment::class.java)

/**
 * Uses the top back stack entry's name as the fragment tag, so it finds a fragment only if that
 * fragment was added with a tag equal to the entry's name.
 */
val AppCompatActivity?.currentFragment: Fragment?
    get() = this?.supportFragmentManager?.run {
        if (backStackEntryCount > 0) {
            findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1).name)
        } else {
            null
        }
    }

val AppCompatActivity?.previousFragment: Fragment?
    get() = this?.supportFragmentManager?.run {
        if (backStackEntryCount > 1) {
            // With three entries this reads index 1, just below the top; with one or none the
            // result is null.
            findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 2).name)
        } else {
            null
        }
    }

internal val VideoCreationActivity?.editorFragment: EditorFragment?
    get() = this?.findFragmentBy("EditorFragment", EditorFragment::class.java)

val VideoCreationActivity?.trimmerFragment: VideoTrimmerFragment?
    get() = this?.findFragmentBy("VideoTrimmerFragment", VideoTrimmerFragment::class.java)
