/*
 * Shows one dot per page of a ViewPager in a centered horizontal row and animates the dot of the
 * selected page. setViewPager matches the number of dots to the adapter's page count through
 * createIndicators, which resets every dot with zero-duration animators. It then registers a
 * listener whose onPageSelected drives animateSelection. Both paths share lastSelectedPosition,
 * the index of the dot currently shown as selected. All four animators are loaded from the
 * animator resource named by the theme attribute: the selected dot gets that animation as loaded,
 * and unselected dots get it with ReverseInterpolator.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.stopIfRunning
import com.fenriro.sdk.veui.ui.widget.animator.ReverseInterpolator

class ViewPagerCircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    private val indicatorSize: Int = context.resources.getDimensionPixelSize(R.dimen.viewpager_circle_indicator_size)
    /**
     * With half of this as the left and right margin of each dot, neighbouring dots are one full
     * dot size apart.
     */
    private val indicatorMargin = indicatorSize
    @DrawableRes
    private val indicatorBackgroundResId: Int = R.drawable.ic_indicator_circle

    // animation
    private val animatorOut: Animator = AnimatorInflater.loadAnimator(context, getAnimatorResId())
    /**
     * Plays on the previously selected dot to give it the unselected look.
     */
    private val animatorIn: Animator = AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
        interpolator = ReverseInterpolator()
    }
    /**
     * Zero duration is used when dots are rebuilt, so they take their state without a visible
     * transition.
     */
    private val instantAnimatorOut: Animator = AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
        duration = 0
    }
    private val instantAnimatorIn: Animator = AnimatorInflater.loadAnimator(context, getAnimatorResId()).apply {
        interpolator = ReverseInterpolator()
        duration = 0
    }

    /**
     * -1 means no dot has been marked selected yet.
     */
    private var lastSelectedPosition: Int = -1

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            animateSelection(position)
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // not implemented.
        }

        override fun onPageScrollStateChanged(state: Int) {
            // not implemented.
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    private fun addIndicator() {
        val indicator = View(context)
        val params = generateDefaultLayoutParams()
        params.width = indicatorSize
        params.height = indicatorSize
        params.leftMargin = indicatorMargin / 2
        params.rightMargin = indicatorMargin / 2

        addView(indicator, params)
    }

    private fun animateSelection(position: Int) {
        // Selecting the same page again, or a position with no matching dot, is ignored. Both
        // shared animators are stopped before they are retargeted, because one instance serves
        // every dot.
        if (lastSelectedPosition != position && position >= 0 && position < childCount) {
            animatorIn.stopIfRunning()
            animatorOut.stopIfRunning()

            animatorIn.apply {
                val lastIndicator = getChildAt(lastSelectedPosition)
                setTarget(lastIndicator)
                start()
            }

            animatorOut.apply {
                val currentIndicator = getChildAt(position)
                setTarget(currentIndicator)
                start()
            }
            lastSelectedPosition = position
        }
    }

    private fun createIndicators(count: Int, selectedPosition: Int = 0) {
        instantAnimatorOut.stopIfRunning()
        instantAnimatorIn.stopIfRunning()

        when {
            // Existing dots are reused: with 5 dots and count 3, removeViews(3, 2) drops the last
            // two, and with count 7, two dots are added.
            count < childCount -> {
                removeViews(count, childCount - count)
            }
            count > childCount -> {
                val addCount = count - childCount
                for (i in 0 until addCount) {
                    addIndicator()
                }
            }
        }

        // Every dot is reset, not only the new ones, so a dot that was selected before the rebuild
        // takes the unselected look.
        for (i in 0 until count) {
            val currentIndicator = getChildAt(i)
            currentIndicator.setBackgroundResource(indicatorBackgroundResId)

            val animatorToUse = if (selectedPosition == i) instantAnimatorOut else instantAnimatorIn
            animatorToUse.setTarget(currentIndicator)
            animatorToUse.start()
        }
        lastSelectedPosition = selectedPosition
    }

    private fun getAnimatorResId(): Int =
        context.getResIdFromAttr(R.attr.editorCircleIndicatorAnimator)

    /**
     * Does nothing when the pager has no adapter yet.
     */
    fun setViewPager(viewPager: ViewPager) {
        val adapter: PagerAdapter = viewPager.adapter ?: return

        createIndicators(adapter.count, viewPager.currentItem)

        viewPager.addOnPageChangeListener(pageChangeListener)
        pageChangeListener.onPageSelected(viewPager.currentItem)
    }
}
