/*
 * Wraps an inflated image view that shows a transition icon. setIcon shows the drawable and also
 * stores its resource id in the image view's tag. setIconSize makes the image view square.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.fenriro.sdk.veui.databinding.ViewTransitionIconBinding

internal class TransitionIconView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private val binding: ViewTransitionIconBinding =
        ViewTransitionIconBinding.inflate(LayoutInflater.from(context), this)

    fun setIcon(@DrawableRes transitionIcon: Int) {
        binding.transitionIconView.apply {
            setImageResource(transitionIcon)
            // The tag holds the drawable resource id as an Int, matching the last setIcon call.
            tag = transitionIcon
        }
    }

    fun setIconSize(iconSizePx: Int) {
        binding.transitionIconView.apply {
            // Assigning layoutParams back, rather than only editing them, makes the image view
            // request a layout with the new size.
            layoutParams = layoutParams.also {
                it.width = iconSizePx
                it.height = iconSizePx
            }
        }
    }
}
