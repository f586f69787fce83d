/*
 * Lists the given views, skipping nulls, and gives them a hardware layer when the animation
 * starts, then sets them back to no layer when it ends or is cancelled.
 */
package ly.img.android.pesdk.utils

import android.animation.Animator
import android.view.View

/** Gives the views a hardware layer while the animation runs. */
class SetHardwareAnimatedViews(vararg views: View?) : Animator.AnimatorListener {
    private val views = views.filterNotNull()

    override fun onAnimationStart(animation: Animator) {
        views.forEach { it.setLayerType(View.LAYER_TYPE_HARDWARE, null) }
    }

    override fun onAnimationEnd(animation: Animator) {
        views.forEach { it.setLayerType(View.LAYER_TYPE_NONE, null) }
    }

    /**
     * A cancel also drops the layers, so a cut-off animation leaves no view on a hardware layer.
     */
    override fun onAnimationCancel(animation: Animator) = onAnimationEnd(animation)

    override fun onAnimationRepeat(animation: Animator) = Unit
}
