/*
 * Shows one effect as a touchable tile whose image grows while pressed and shrinks back on
 * release, passing start, stop and download requests to an ActionableViewCallback. The init block
 * reads the scales, corner radius, title visibility, border and download icon from XML attributes,
 * then installs the touch listener. setEffect must be called before the first touch, because the
 * touch handler reads the lateinit effect. For a local effect, a press starts the grow animation,
 * and onStartEffect fires only if that animation finishes without being cancelled. Release or
 * cancel shrinks the image and calls onStopEffect, while releasing a non-local effect asks for a
 * download instead.
 */
package com.fenriro.sdk.veui.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewPropertyAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewActionableEffectBinding

internal class ActionableEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Set only through setEffect; a touch that arrives before then throws because the property is
     * still uninitialized.
     */
    private lateinit var effect: Effect

    private var effectStartAnimator: ViewPropertyAnimator? = null

    val binding: ViewActionableEffectBinding =
        ViewActionableEffectBinding.inflate(LayoutInflater.from(context), this)
    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float

    var callback: ActionableViewCallback? = null

    /**
     * One listener object is reused for every grow animation, so isCanceled is reset at each start
     * and decides whether the end counts as a real start.
     */
    private val animatorStartEffectListener = object : Animator.AnimatorListener {
        var isCanceled: Boolean = false

        override fun onAnimationStart(animation: Animator) {
            isCanceled = false
        }

        // onAnimationEnd also runs after a cancel, so the flag stops a cancelled press from firing
        // onStartEffect or drawing the border.
        override fun onAnimationEnd(animation: Animator) {
            if (isCanceled.not()) {
                callback?.onStartEffect(effect)
                binding.effectImageView.drawBorder = true
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            effectStartAnimator = null
            isCanceled = true
        }

        override fun onAnimationRepeat(animation: Animator) {}
    }

    init {
        // Every attribute has a fallback: scale 1.2 when pressed and 1 at rest (a 20 percent
        // grow), radius 0, title shown, border id 0 and ic_default as the download icon.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.ActionableEffectView
        )
            .let { ta ->
                scaleFactorAnimationChecked = ta.getFloat(
                    R.styleable.ActionableEffectView_actionable_effect_scale_checked,
                    DEFAULT_CHECKED_SCALE
                )
                scaleFactorAnimationUnchecked = ta.getFloat(
                    R.styleable.ActionableEffectView_actionable_effect_scale_unchecked,
                    DEFAULT_UNCHECKED_SCALE
                )

                val radiusInPx = ta.getDimension(
                    R.styleable.ActionableEffectView_actionable_effect_corner_radius,
                    DEFAULT_RADIUS
                )
                binding.effectImageView.setCornerRadius(radiusInPx)

                val isTitleVisible =
                    ta.getBoolean(R.styleable.ActionableEffectView_actionable_effect_title_visible, true)
                binding.effectTitleView.setVisibility(if (isTitleVisible) VISIBLE else GONE)

                ta.getResourceId(
                    R.styleable.ActionableEffectView_actionable_effect_border_drawable,
                    0
                )
                    .let { binding.effectImageView.setBorderDrawable(it) }

                ta.getResourceId(
                    R.styleable.ActionableEffectView_actionable_effect_download_icon,
                    R.drawable.ic_default
                )
                    .let { binding.effectDownloadBtn.setImageResource(it) }

                // The TypedArray must be recycled after the last read; all values are copied out
                // before this point.
                ta.recycle()
            }

        // Lets the enlarged image draw past this layout's bounds instead of being clipped.
        clipChildren = false

        setOnTouchListener { _, event ->
            handleTouchEvent(event)
        }
    }

    /**
     * Returns false while downloading, so the gesture is not consumed and its later events do not
     * arrive; consuming down, up and cancel keeps the rest of a gesture coming.
     */
    private fun handleTouchEvent(event: MotionEvent): Boolean {
        if (effect.isDownloading) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (effect.isLocal) {
                    onEffectStartedInternal()
                }
            }

            // Releasing a non-local effect asks for a download; releasing a local one shrinks the
            // image and reports a stop, even if the grow animation never finished.
            MotionEvent.ACTION_UP -> {
                if (effect.isLocal.not()) {
                    callback?.onDownloadEffect(effect)
                } else {
                    onEffectStoppedInternal()
                    callback?.onStopEffect(effect)
                }
            }

            // A cancelled gesture sends a stop callback for local and non-local effects alike and
            // never starts a download.
            MotionEvent.ACTION_CANCEL -> {
                onEffectStoppedInternal()
                callback?.onStopEffect(effect)
            }

            else -> {
                // Moves and all other actions are left unconsumed.
                return false
            }
        }
        return true
    }

    private fun onEffectStartedInternal() {
        // animate() returns the image view's own ViewPropertyAnimator, which both the grow and the
        // shrink methods configure.
        binding.effectImageView.animate().also { animator ->
            animator.scaleX(scaleFactorAnimationChecked)
            animator.scaleY(scaleFactorAnimationChecked)
            animator.duration = ANIMATION_DURATION_MS
            animator.setListener(animatorStartEffectListener)
            animator.start()

            effectStartAnimator = animator
        }
    }

    private fun onEffectStoppedInternal() {
        binding.effectImageView.animate().also { animator ->
            clearAnimation()
            animator.scaleX(scaleFactorAnimationUnchecked)
            animator.scaleY(scaleFactorAnimationUnchecked)
            animator.duration = ANIMATION_DURATION_MS
            // Detaches the start listener so that finishing the shrink cannot fire onStartEffect.
            animator.setListener(null)
            // The end action runs only if the shrink ends normally, so the border is removed only
            // once the image is back at its resting scale.
            animator.withEndAction {
                binding.effectImageView.drawBorder = false
            }.start()
        }
    }

    companion object {
        private const val DEFAULT_RADIUS = 0F
        private const val DEFAULT_CHECKED_SCALE = 1.2F
        private const val DEFAULT_UNCHECKED_SCALE = 1F
        const val ANIMATION_DURATION_MS = 200L
    }

    /**
     * Updates only the effect and its title text; the image, border and animation state stay as
     * they are.
     */
    fun setEffect(newEffect: Effect) {
        this.effect = newEffect
        binding.effectTitleView.text = newEffect.title
    }

}
