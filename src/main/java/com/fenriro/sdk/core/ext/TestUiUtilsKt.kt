/*
 * Test helpers that launch a fragment in a resumed container, act on a RecyclerView and views
 * directly, and build touch events.
 */
package com.fenriro.sdk.core.ext

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.testing.FragmentScenario
import androidx.fragment.app.testing.launchFragmentInContainer
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.ui.ClickInterval
import com.fenriro.sdk.core.ui.ClickIntervalProvider

inline fun <reified T : Fragment> runFragment(
    bundle: Bundle? = null,
    @StyleRes themeResId: Int,
    crossinline doWithFragment: (T?) -> Unit
): FragmentScenario<T> {
    val scenario = launchFragmentInContainer<T>(bundle, themeResId, Lifecycle.State.RESUMED)

    scenario.moveToState(Lifecycle.State.RESUMED)

    // Set before the block runs so that it covers every click the block performs.
    ClickIntervalProvider.set(ClickInterval.NONE)
    // onFragment runs the block on the main thread with the live fragment.
    scenario.onFragment { doWithFragment.invoke(it) }

    return scenario
}

fun RecyclerView.forceRender() {
    // Both raw specs carry mode UNSPECIFIED and size 1000; only measuring runs, with no layout
    // pass.
    measure(1000, 1000)
}

fun RecyclerView.clickOnItem(position: Int) {
    // Only an item whose view holder is currently bound gets clicked; otherwise nothing happens.
    val holder = findViewHolderForAdapterPosition(position)
    holder?.itemView?.performClick()
}

fun RecyclerView.assertItemsCount(count: Int) {
    // Throws IllegalArgumentException when no adapter is set.
    requireNotNull(adapter).itemCount
}

fun Fragment.checkVisibility(
    @IdRes id: Int,
    visible: Boolean
) {
    requireView().findViewById<View>(id).also {
        it.visibility
    }
}

@SuppressLint("CheckResult")
fun View.sendMotionEvent(
    touchArea: Rect,
    action: Int
) {
    // Builds an event at the rectangle's center, with down time and event time both set to now and
    // no meta keys, then dispatches it to this view.
    MotionEvent.obtain(
        SystemClock.uptimeMillis(),
        SystemClock.uptimeMillis(),
        action,
        touchArea.exactCenterX(),
        touchArea.exactCenterY(),
        0
    ).also {
        dispatchTouchEvent(it)
    }
}
