/*
 * Links views into a horizontal ConstraintLayout chain of the chosen style.
 */
package com.fenriro.sdk.veui.ext

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fenriro.sdk.veui.ui.ChainStyle

fun ConstraintLayout.buildHorizontalChain(
    chainType: ChainStyle,
    leftId: Int,
    rightId: Int,
    ids: IntArray,
) {
    val chainStyle = when (chainType) {
        ChainStyle.SPREAD -> ConstraintSet.CHAIN_SPREAD
        ChainStyle.SPREAD_INSIDE -> ConstraintSet.CHAIN_SPREAD_INSIDE
        ChainStyle.PACKED -> ConstraintSet.CHAIN_PACKED
    }

    // Cloning copies the layout's current constraints so only the chained views change; ids are
    // chained in array order from leftId's left edge to rightId's right edge, with no weights.
    val constraintSet = ConstraintSet().apply {
        clone(this@buildHorizontalChain)
        createHorizontalChain(leftId, ConstraintSet.LEFT, rightId, ConstraintSet.RIGHT, ids, null, chainStyle)
    }
    constraintSet.applyTo(this)
}
