/*
 * Restyles an EditText to the size that InterestSize.findBestSize picks for the given text,
 * setting the text size and equal top and bottom padding while keeping the left and right padding.
 */
@file:JvmName("InterestViewKt")

package com.fenriro.sdk.veui.ui.widget

import android.widget.EditText
import com.fenriro.sdk.veui.ext.setTextSizePx
import com.fenriro.sdk.veui.ui.interaction.InterestSize

internal fun EditText.applySize(sequence: CharSequence?) {
    val interestSize = InterestSize.findBestSize(sequence)

    val textSize = context?.resources?.getDimensionPixelSize(interestSize.textSizeResId) ?: 0
    val paddingSize = context?.resources?.getDimensionPixelOffset(interestSize.paddingResId) ?: 0

    setTextSizePx(textSize.toFloat())
    setPadding(paddingLeft, paddingSize, paddingRight, paddingSize)
    // Each non-null compound drawable becomes a textSize square, null slots stay null, and all
    // four are set back in left, top, right, bottom order.
    val drawables = compoundDrawables.map {
        it?.apply { setBounds(0, 0, textSize, textSize) }
    }
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
}
