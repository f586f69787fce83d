/*
 * Shows a focus/exposure marker: provideView builds an invisible square View sized from a camera
 * UI dimension and caches it, and the first start or cancel lazily builds one AnimatorSet bound to
 * that view. Because the animators capture animationView when they are built, provideView must be
 * called before the first animateStartExposure or animateCancelExposure. The set's listener makes
 * the view visible at full opacity on start and hides it again on end or cancel.
 */
package com.fenriro.sdk.ve.flow.provider

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.data.CameraExposureAnimationProvider

/** The class implements the simple exposure animation */
internal class SimpleExposureAnimationProvider : CameraExposureAnimationProvider {

    private var animationView: View? = null
    /**
     * No locking is used, so building and using the set must stay on a single thread.
     */
    private val exposureAnimation: AnimatorSet by lazy(LazyThreadSafetyMode.NONE) {
        createExposureAnimation()
    }

    private fun buildView(context: Context): View =
        View(context).apply {
            val animationViewSize = context.resources.getDimensionPixelSize(R.dimen.camera_exposure_view_size)
            layoutParams = ViewGroup.LayoutParams(animationViewSize, animationViewSize)
            visibility = View.INVISIBLE
            animationView = this
        }

    private fun createExposureAnimation(): AnimatorSet {

        // Starting values are explicit, so every run begins from scale 1 whatever a cancelled run
        // left behind.
        val disappearX = ObjectAnimator.ofFloat(animationView, View.SCALE_X, 1f, 0.25f)
        val disappearY = ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 1f, 0.25f)
        val disappear = AnimatorSet().apply {
            playTogether(disappearX, disappearY)
            duration = 150
        }

        val expandX = ObjectAnimator.ofFloat(animationView, View.SCALE_X, 0.25f, 0.5f)
        val expandY = ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 0.25f, 0.5f)
        val expand = AnimatorSet().apply {
            playTogether(expandX, expandY)
            interpolator = OvershootInterpolator()
            duration = 350
        }

        val focusChangeEffect = AnimatorSet().apply {
            playSequentially(disappear, expand)
        }

        val hide = ObjectAnimator.ofFloat(animationView, View.ALPHA, 1f, 0f)
        val shrinkX = ObjectAnimator.ofFloat(animationView, View.SCALE_X, 0.5f, 1f)
        val shrinkY = ObjectAnimator.ofFloat(animationView, View.SCALE_Y, 0.5f, 1f)
        val shrink = AnimatorSet().apply {
            playTogether(hide, shrinkX, shrinkY)
            interpolator = AccelerateInterpolator()
            duration = 250
        }

        return AnimatorSet().apply {
            // The one-second delay and focusChangeEffect both start at time zero and shrink waits
            // for both: the scale effect ends at 500 ms (150 + 350), the delay at 1 000 ms, so
            // shrink starts at 1 000 ms and the whole set ends at 1 250 ms.
            play(shrink).after(1_000).after(focusChangeEffect)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    animationView?.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    animationView?.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animator) {
                    animationView?.apply {
                        alpha = 1f
                        visibility = View.VISIBLE
                    }
                }
            })
        }
    }


    override fun animateCancelExposure() {
        exposureAnimation.cancel()
    }

    override fun animateStartExposure() {
        exposureAnimation.start()
    }

    override fun provideView(context: Context): View =
        animationView ?: buildView(context)
}
