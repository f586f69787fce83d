/*
 * Pages a list of color items across a ViewPager, building each page on demand as a
 * ConstraintLayout that holds up to countOnPage CheckableColorView items in a horizontal chain. A
 * click stores the item's index in checkedIndex, whose setter calls notifyDataSetChanged. Because
 * getItemPosition always returns POSITION_NONE, every page is then rebuilt, so only the view at
 * the checked index comes back activated. Subclasses style each view in setupPickerAppearance, and
 * callers hear about clicks through onColorPickerClicked.
 */
package com.fenriro.sdk.veui.ui

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updatePadding
import androidx.viewpager.widget.PagerAdapter
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.widget.CheckableColorView
import kotlin.math.ceil

abstract class AbstractColorPickerAdapter<T>(private val colors: List<T>, private val countOnPage: Int) : PagerAdapter() {
    var onColorPickerClicked: ((colorPicker: T) -> Unit) = {}
    private val onColorClickListener = View.OnClickListener {
        // The tag is the item set in instantiateItem. indexOf returns the first equal match, so
        // duplicate items always resolve to the first index.
        val color = it.tag as T
        val colorIndex = colors.indexOf(color)
        checkedIndex = colorIndex
        onColorPickerClicked.invoke(color)
    }
    /**
     * -1 means nothing is checked. Every assignment redraws all pages, even when the value does
     * not change.
     */
    private var checkedIndex = -1
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun check(colorPicker: T) {
        // An item that is not in the list yields -1, which clears the activated state on every
        // page.
        checkedIndex = colors.indexOf(colorPicker)
    }

    abstract fun setupPickerAppearance(view: CheckableColorView, params: T)

    override fun instantiateItem(container: ViewGroup, position: Int): ConstraintLayout {
        // Example: with 10 colors and countOnPage 4, position 2 gives startIndex 8 and endIndex
        // min(11, 9) = 9, so the last page holds two views.
        val startIndex = countOnPage * position
        val endIndex = (startIndex + countOnPage - 1).coerceAtMost(colors.lastIndex)
        val inner = ConstraintLayout(container.context).apply {
            this.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val colorViews = colors.slice(startIndex..endIndex).mapIndexed { index, colorModel ->
            val colorView = CheckableColorView(inner.context).apply {
                layoutParams =ConstraintLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.editor_text_color_item_size),
                    resources.getDimensionPixelSize(R.dimen.editor_text_color_item_size)
                )
                id = View.generateViewId()
            }
            colorView.tag = colorModel
            setupPickerAppearance(colorView, colorModel)
            colorView.setOnClickListener(onColorClickListener)

            // The page-local index is offset by startIndex so it can be compared with the
            // list-wide checkedIndex.
            colorView.isActivated = startIndex + index == checkedIndex
            return@mapIndexed colorView
        }

        colorViews.forEach {
            inner.addView(it)
        }

        fun ConstraintSet.connectToLeftSide(@IdRes viewId: Int) {
            connect(viewId, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        }

        fun ConstraintSet.connectToRightSide(@IdRes viewId: Int) {
            connect(viewId, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        }

        fun ConstraintSet.connectBetween(@IdRes leftViewId: Int, @IdRes rightViewId: Int) {
            connect(rightViewId, ConstraintSet.LEFT, leftViewId, ConstraintSet.RIGHT)
        }

        val set = ConstraintSet().apply {
            clone(inner)
        }
        val colorVewsId = colorViews.map { it.id }
        // The first view is pinned to the parent's left edge and the last to its right edge. The
        // zip below links each neighbouring pair left to right.
        set.connectToLeftSide(colorVewsId.first())
        set.connectToRightSide(colorVewsId.last())

        colorVewsId.zip(colorVewsId.drop(1)).forEach { (left, right) ->
            set.connectBetween(left, right)
        }

        // A spread chain between the parent edges spaces the views evenly across the page width.
        set.createHorizontalChain(
            ConstraintSet.PARENT_ID, ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,
            colorVewsId.toIntArray(), null, ConstraintSet.CHAIN_SPREAD
        )
        set.applyTo(inner)

        inner.updatePadding(
            left = inner.context.resources.getDimensionPixelSize(R.dimen.editor_text_viewpager_horizontal_padding),
            right = inner.context.resources.getDimensionPixelSize(R.dimen.editor_text_viewpager_horizontal_padding)
        )
        container.addView(inner)
        return inner
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = obj === view

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Rounds up so that a partial last page still counts; for example, 10 colors at 4 per page
     * gives 3 pages.
     */
    override fun getCount(): Int = ceil(colors.size.toDouble() / countOnPage).toInt()

    override fun destroyItem(container: ViewGroup, position: Int, objView: Any) {
        container.removeView(objView as View)
    }
}
