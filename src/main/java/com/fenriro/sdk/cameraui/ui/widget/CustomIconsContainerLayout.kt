/*
 * A LinearLayout that lines up icons in two columns after the normal measure pass. It finds the
 * widest ItemPickerView nested one level inside ViewGroup children, and the widest
 * TitledImageView, capped at that picker width. It then sets start margins so each direct
 * TitledImageView sits centered in the title column after the picker column. Each other view
 * inside a ViewGroup child is centered against that group's TitledImageView image. The margins are
 * set through layoutParams, so they take effect on the following layout pass.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.widget.TitledImageView

class CustomIconsContainerLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first, because every width below comes from measuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // This throws NoSuchElementException when no child is a ViewGroup, since maxOf gets an
        // empty sequence.
        val maxPickerWidth = getMaxPickerWidth()
        val maxTitleWidth = getMaxTitleWidth(maxPickerWidth)

        updateTitledImageView(maxPickerWidth, maxTitleWidth)
        updateNotTitledImageView(maxTitleWidth)

        // The width is the picker column plus the title column, e.g. 80 + 60 = 140.
        setMeasuredDimension(maxPickerWidth + maxTitleWidth, MeasureSpec.getSize(measuredHeight))
    }

    private fun getMaxPickerWidth(): Int {
        return children
                .filter { it is ViewGroup }
                .maxOf {
                    (it as ViewGroup)
                            .children
                            .firstOrNull { child ->
                                child is ItemPickerView
                            }
                            ?.measuredWidth ?: 0
                }
    }

    /**
     * A width above a nonzero maxWidth yields maxWidth whatever the previous value. For example,
     * with maxWidth 50 and widths 30 then 70, the result goes 30 then 50. A maxWidth of 0 turns
     * the cap off.
     */
    private fun getMaxTitleWidth(maxWidth: Int): Int {
        return children
                .fold(0) { previous, view ->
                    val next = when (view) {
                        is TitledImageView -> view.measuredWidth
                        is ViewGroup -> view.children
                                .firstOrNull { child ->
                                    child is TitledImageView
                                }
                                ?.measuredWidth ?: 0
                        else -> 0
                    }
                    when {
                        maxWidth != 0 &&
                                next > maxWidth -> {
                            maxWidth
                        }
                        next > previous -> {
                            next
                        }
                        else -> {
                            previous
                        }
                    }
                }
    }

    /**
     * Only direct TitledImageView children that have a measured width are moved. For example,
     * offset 80, column width 60 and own width 40 give a marginStart of 80 + 10 = 90.
     */
    private fun updateTitledImageView(offset: Int, width: Int) {
        children
                .filter {
                    it is TitledImageView && it.measuredWidth > 0
                }
                .forEach { titledView ->
                    val childLayoutParams = titledView.layoutParams as MarginLayoutParams
                    childLayoutParams.marginStart =
                            offset +
                                    ((width - titledView.measuredWidth) / 2)
                    // Reassigning layoutParams requests a new layout, so the margin shows on the
                    // next pass rather than in this measure.
                    titledView.layoutParams = childLayoutParams
                }
    }

    private fun updateNotTitledImageView(width: Int) {
        children
                .filter { it !is TitledImageView }
                .forEach { iconView ->
                    if (iconView is ViewGroup) {
                        val titledImageView = iconView.children
                                .firstOrNull { it is TitledImageView }

                        var titledImageMarginOffset = 0

                        val titleWidth = if (titledImageView != null) {
                            // This is half the gap between the TitledImageView and its inner
                            // titledImageImage, e.g. (60 - 40) / 2 = 10. requireNotNull throws if
                            // that image is missing.
                            titledImageMarginOffset = (titledImageView.measuredWidth -
                                    requireNotNull(titledImageView.findViewById<View>(R.id.titledImageImage))
                                            .measuredWidth) / 2
                            titledImageView.measuredWidth
                        } else {
                            0
                        }
                        // Only the first non-titled child of each group is adjusted.
                        val notTitledChild = iconView
                                .children
                                .firstOrNull {
                                    it !is TitledImageView
                                }
                        if (notTitledChild != null) {
                            val childLayoutParams = notTitledChild.layoutParams as MarginLayoutParams
                            // For example, column width 60, title width 60 and offset 10 give 10,
                            // which lines the child up with the title's image. With no title, the
                            // child is centered in the whole column instead.
                            childLayoutParams.marginStart = titledImageMarginOffset +
                                    ((width - titleWidth) / 2)
                            childLayoutParams.marginEnd = 0
                            notTitledChild.layoutParams = childLayoutParams
                        }
                    }
                }
    }
}
