/*
 * Supplies a centred, endlessly looping Lottie loading animation for thumbnails. The view is built
 * and started on the first call and then cached, so every later call returns that same instance,
 * whatever context is passed.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.veui.R

class LottieThumbLoadingViewProvider() : ViewProvider {
    /**
     * Stays null until the first provideView call builds the view.
     */
    private var animationView: LottieAnimationView? = null

    override fun provideView(context: Context): LottieAnimationView =
        animationView ?: buildView(context)

    private fun buildView(context: Context) = LottieAnimationView(context).apply {
        setAnimation(R.raw.thumbs_loading_animation)
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        repeatCount = LottieDrawable.INFINITE
        scaleType = ImageView.ScaleType.FIT_XY
        playAnimation()

        // Cached inside apply so that the fully configured, already playing view is the one that
        // gets reused.
        animationView = this
    }
}
