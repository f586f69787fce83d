package ly.img.android.pesdk.ui.utils

import android.animation.Animator
import android.view.View

/** Shows the view when the animation starts and hides it at the end if it faded out. */
class SetVisibilityAfterAnimation(private val view: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = if (view.alpha == 0f) View.INVISIBLE else View.VISIBLE
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
