/*
 * Builds a circular capture button as a FrameLayout that stacks a centered ring image beneath a
 * centered inner image, reading the button size and ring drawable from XML attributes. Each public
 * animate method swaps the inner image for an animated vector resource and runs it through one
 * shared helper, which relays the animation's start and end to caller lambdas. The ring is set
 * once at construction and never changed, so only the inner image reflects the capture state.
 */
package com.fenriro.sdk.ve.flow.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.fenriro.sdk.ve.flow.R

class RecordButtonView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    private lateinit var innerView: AppCompatImageView
    private lateinit var ringView: AppCompatImageView
    /**
     * Ring resource used when the layout does not supply recordButtonRingDrawable.
     */
    private var ringDrawable: Int = R.drawable.ic_default

    init {
        isFocusable = true
        isClickable = true
        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.RecordButtonView)
        // The one pixel value sets both width and height, so the button is square; a missing
        // attribute gives 0 by 0.
        ta.getDimensionPixelSize(R.styleable.RecordButtonView_recordButtonSize, 0).also {
            layoutParams = ViewGroup.LayoutParams(it, it)
        }
        ta.getResourceId(
            R.styleable.RecordButtonView_recordButtonRingDrawable,
            ringDrawable
        ).also { ringDrawable = it }
        // The typed array is recycled once both attributes are read and is not touched again.
        ta.recycle()
        innerView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setImageResource(R.drawable.ic_rec_btn_video_recording)
        }
        ringView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
            setImageResource(ringDrawable)
        }
        // The ring is added first so the inner image draws on top of it.
        addView(ringView)
        addView(innerView)
    }

    @SuppressLint("NewApi")
    private fun AppCompatImageView.animateView(
        doOnStart: () -> Unit = {},
        doOnEnd: () -> Unit = {}
    ) {
        // A drawable that is neither animated type is left as is, and neither callback runs, so a
        // caller waiting on doOnEnd is never notified.
        when (val drawable = this.drawable) {
            is AnimatedVectorDrawableCompat -> {
                drawable.apply {
                    // Removes callbacks from an earlier run on this drawable so that only the new
                    // caller's lambdas fire.
                    clearAnimationCallbacks()
                    registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationEnd(drawable: Drawable?) {
                            super.onAnimationEnd(drawable)
                            doOnEnd.invoke()
                            // Detaches this callback after the end, so every registration is
                            // handled at most once.
                            this@apply.clearAnimationCallbacks()
                        }

                        override fun onAnimationStart(drawable: Drawable?) {
                            super.onAnimationStart(drawable)
                            doOnStart.invoke()
                        }
                    })
                    start()
                }
            }
            is AnimatedVectorDrawable -> {
                drawable.apply {
                    clearAnimationCallbacks()
                    registerAnimationCallback(object : Animatable2.AnimationCallback() {
                        override fun onAnimationStart(drawable: Drawable?) {
                            super.onAnimationStart(this@apply)
                            doOnStart.invoke()
                        }

                        override fun onAnimationEnd(drawable: Drawable?) {
                            super.onAnimationEnd(this@apply)
                            doOnEnd.invoke()
                            this@apply.clearAnimationCallbacks()
                        }
                    })
                    start()
                }
            }
        }
    }

    /**
     * Starts the photo-capturing animation with no completion callback.
     */
    fun animateStartPhotoCapturing() {
        innerView.run {
            setImageResource(R.drawable.anim_rec_btn_photo_capturing_start)
            animateView()
        }
    }

    /**
     * onEndCallback runs only when the stop animation ends; it defaults to a no-op.
     */
    fun animateStopPhotoCapturing(onEndCallback: () -> Unit = {}) {
        innerView.apply {
            setImageResource(R.drawable.anim_rec_btn_photo_capturing_stop)
            animateView(doOnEnd = onEndCallback)
        }
    }

    fun animateStartVideoRecord(onEndCallback: () -> Unit) {
        innerView.run {
            setImageResource(R.drawable.anim_rec_btn_video_recording_start)
            animateView(doOnEnd = onEndCallback)
        }
    }

    /**
     * onEndCallback is called twice: with false when the stop animation starts and with true when
     * it ends.
     */
    fun animateStopVideoRecord(onEndCallback: (Boolean) -> Unit) {
        innerView.run {
            setImageResource(R.drawable.anim_rec_btn_video_recording_stop)
            animateView(
                doOnStart = { onEndCallback.invoke(false) },
                doOnEnd = { onEndCallback.invoke(true) }
            )
        }
    }

    /**
     * Shows and runs the photo-capture animation, calling onEndCallback when it finishes.
     */
    fun animateTakePhoto(onEndCallback: () -> Unit) {
        innerView.run {
            setImageResource(R.drawable.anim_rec_btn_photo_capturing)
            animateView(doOnEnd = onEndCallback)
        }
    }

    /**
     * When isRecording is true, shows the static recording icon; otherwise it sets the
     * photo-capturing animated drawable without starting it, so the drawable is shown unanimated.
     */
    fun setInnerViewState(isRecording: Boolean) {
        innerView.setImageResource(
            if (isRecording) R.drawable.ic_rec_btn_video_recording
            else R.drawable.anim_rec_btn_photo_capturing
        )
    }
}
