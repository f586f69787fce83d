/*
 * Maps ConstraintSet chain-style constants to enum values and back; getFromId throws
 * NoSuchElementException for an unknown id.
 */
package com.fenriro.sdk.veui.ui

import androidx.constraintlayout.widget.ConstraintSet

enum class ChainStyle (val id: Int) {
    SPREAD(ConstraintSet.CHAIN_SPREAD),
    SPREAD_INSIDE(ConstraintSet.CHAIN_SPREAD_INSIDE),
    PACKED(ConstraintSet.CHAIN_PACKED);

    companion object {
        fun getFromId(id: Int): ChainStyle {
            return values().first { it.id == id }
        }
    }
}
