/*
 * A ConstraintLayout that shows one gallery thumbnail through the inflated binding and reflects a
 * resource's checked flag. Scale and margin attributes are read once in init. setResource must run
 * before animateScale, because both read the lateinit galleryResource. setResource applies the
 * border and snaps the scale to unchecked, and animateScale then moves the view to the checked or
 * unchecked scale over 200 ms.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.ViewCheckableGalleryItemBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.ui.ext.updateMargin

class CheckableThumbView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned only in setResource; calling animateScale before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var galleryResource: CheckableSimpleGalleryResource
    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float
    val checkableGalleryItemBinding: ViewCheckableGalleryItemBinding = ViewCheckableGalleryItemBinding.inflate(
            LayoutInflater.from(context),
            this
    )

    init {
        // attrs may be null, and then every read below falls back to its default.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckableEffectView)
        scaleFactorAnimationChecked = typedArray.getFloat(
                R.styleable.CheckableEffectView_scale_checked,
                DEFAULT_CHECKED_SCALE
        )
        scaleFactorAnimationUnchecked = typedArray.getFloat(
                R.styleable.CheckableEffectView_scale_unchecked,
                DEFAULT_UNCHECKED_SCALE
        )
        // One offset is applied to all four sides of thumbImageView, and it is 0 when the
        // attribute is absent.
        val itemViewMargin = typedArray.getDimensionPixelOffset(
                R.styleable.CheckableEffectView_item_margin,
                0
        )
        checkableGalleryItemBinding.thumbImageView.updateMargin(
                itemViewMargin,
                itemViewMargin,
                itemViewMargin,
                itemViewMargin
        )
        // Recycled only after every read, since the TypedArray must not be used afterwards.
        typedArray.recycle()

        clipChildren = false
    }


    private fun prepareView() {
        // The border follows the checked flag at once, without animation.
        checkableGalleryItemBinding.thumbImageView.drawBorder = galleryResource.checked

        // The scale is reset to unchecked even for a checked resource, so only animateScale moves
        // it to the checked scale, e.g. from 1.0 to 1.2.
        scaleX = scaleFactorAnimationUnchecked
        scaleY = scaleFactorAnimationUnchecked
    }

    fun animateScale() {
        // The same target is used for both axes, and a new animate() call on these properties
        // replaces one still running.
        animate().scaleX(if (galleryResource.checked) scaleFactorAnimationChecked else scaleFactorAnimationUnchecked)
                .scaleY(if (galleryResource.checked) scaleFactorAnimationChecked else scaleFactorAnimationUnchecked)
                .setDuration(ANIMATION_DURATION_MS)
                .start()
    }

    fun setResource(newEffect: CheckableSimpleGalleryResource) {
        galleryResource = newEffect
        prepareView()
    }

    companion object {
        private const val ANIMATION_DURATION_MS = 200L
        private const val DEFAULT_CHECKED_SCALE = 1.2F
        private const val DEFAULT_UNCHECKED_SCALE = 1.0F
    }
}
