/*
 * Shows an AR effect as a tile: a BorderedImageView preview plus an optional title. The tile is
 * styled as checked only when the effect is checked and not downloading. Styled attributes read
 * once in init fix the scale factors, margins, text appearances and label position. The label
 * position chooses the constraints that updateConstraints applies. Assigning effect refreshes the
 * border, title text and appearance, and resets the image scale. animateScale then animates the
 * image to the checked or unchecked scale, so effect must be set before it is called.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewCheckableEffectBinding
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class CheckableArEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {
    /**
     * Inflates the layout into this view itself, so the image and title become children of this
     * ConstraintLayout.
     */
    private val binding = ViewCheckableEffectBinding.inflate(LayoutInflater.from(context), this)

    private val scaleFactorAnimationChecked: Float

    private val scaleFactorAnimationUnchecked: Float

    private val labelPosition: LabelPosition

    /**
     * Must be assigned through effect before effect is read or animateScale is called; otherwise
     * lateinit access throws.
     */
    private lateinit var checkableArEffect: CheckableArEffect

    @StyleRes
    private val normalAppearance: Int

    @StyleRes
    private val activeAppearance: Int

    var effect: CheckableArEffect
        get() = checkableArEffect
        set(value) {
            checkableArEffect = value
            invalidateState()
        }

    var isTitleVisible: Boolean
        get() = binding.effectTitleView.isVisible
        set(value) {
            // With label position NONE the title stays hidden whatever value is assigned.
            binding.effectTitleView.isVisible = value && labelPosition != LabelPosition.NONE
        }

    init {
        context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView).apply {
            // Without these attributes the checked scale is 1.2 and the unchecked scale is 1, so a
            // checked image grows by 20%.
            scaleFactorAnimationChecked = getFloat(R.styleable.CheckableEffectView_scale_checked, DEFAULT_CHECKED_SCALE)
            scaleFactorAnimationUnchecked = getFloat(R.styleable.CheckableEffectView_scale_unchecked, DEFAULT_UNCHECKED_SCALE)

            // Set a corner radius of Image View
            getDimension(R.styleable.CheckableEffectView_corner_radius, DEFAULT_RADIUS)
                .let(binding.effectImageView::setCornerRadius)

            // Set a border drawable of a bordered image view
            getResourceId(R.styleable.CheckableEffectView_border_drawable, 0)
                .let(binding.effectImageView::setBorderDrawable)

            // Set a download icon drawable
            getResourceId(R.styleable.CheckableEffectView_download_icon, R.drawable.ic_default)
                .let(binding.effectDownloadBtn::setImageResource)

            //Extract margins from the view
            val imageViewMargin = getDimensionPixelOffset(R.styleable.CheckableEffectView_item_margin, 0)
            // Both margins default to 0 pixels when the attribute is absent.
            val imageViewTopMargin = getDimensionPixelOffset(R.styleable.CheckableEffectView_item_top_margin, 0)
            val imageViewLabelMargin = getDimensionPixelOffset(R.styleable.CheckableEffectView_label_margin, 0)

            binding.effectImageView.updateMargin(
                top = imageViewTopMargin,
                left = imageViewMargin,
                right = imageViewMargin
            )

            // A missing attribute gives NONE (id 2). An integer that matches no entry makes
            // getFromId throw NoSuchElementException.
            labelPosition = getInt(R.styleable.CheckableEffectView_label_position, LabelPosition.NONE.id).let(LabelPosition.Companion::getFromId)

            // Runs only once, because labelPosition is a val and cannot change after construction.
            updateConstraints(labelPosition, imageViewMargin, imageViewLabelMargin)

            binding.effectTitleView.isVisible = labelPosition != LabelPosition.NONE

            normalAppearance = getResourceId(R.styleable.CheckableEffectView_normal_appearance, R.style.TextEffectItemNormal)
            activeAppearance = getResourceId(R.styleable.CheckableEffectView_active_appearance, R.style.TextEffectItemActive)
            recycle()
            // Lets the scaled-up image, for example at 1.2x when checked, draw past its own bounds
            // instead of being cut off.
            clipChildren = false
        }
    }

    private fun invalidateState() {
        with(binding) {
            // The border and the active text appearance follow the same rule, so a checked effect
            // that is still downloading looks unchecked.
            effectImageView.drawBorder = checkableArEffect.checked && !checkableArEffect.isDownloading
            with(effectTitleView) {
                text = checkableArEffect.arEffect.name
                if (checkableArEffect.checked && !checkableArEffect.isDownloading) {
                    withTextAppearance(activeAppearance)
                } else {
                    withTextAppearance(normalAppearance)
                }
            }
        }
        // This resets the scale of the image view, the view that animateScale scales, to the
        // unchecked factor (1f by default).
        binding.effectImageView.scaleX = scaleFactorAnimationUnchecked
        binding.effectImageView.scaleY = scaleFactorAnimationUnchecked
    }

    private fun updateConstraints(
        labelPosition: LabelPosition,
        imageViewMargin: Int,
        imageViewLabelMargin: Int,
    ) = with(binding) {
        // Cloning copies the inflated layout's constraints, so only the connections added below
        // change.
        val set = ConstraintSet()
        set.clone(this@CheckableArEffectView)

        when (labelPosition) {
            LabelPosition.BELOW_PREVIEW -> {
                //Position label below image view
                set.connect(effectTitleView.id, ConstraintSet.TOP, effectImageView.id, ConstraintSet.BOTTOM, imageViewLabelMargin)
                //Attach label to the parent bottom
                set.connect(effectTitleView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                // A bias of 0 moves the title to the top of the space between the image and the
                // parent's bottom, keeping it directly under the image.
                set.setVerticalBias(effectTitleView.id, 0f)
            }
            // The title's bottom is tied to the image's bottom, so the label overlays the lower
            // edge of the preview.
            LabelPosition.ON_PREVIEW -> {
                //Attach image view to the parent bottom
                set.connect(effectImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, imageViewMargin)
                //Position label at the bottom of the image view
                set.connect(effectTitleView.id, ConstraintSet.BOTTOM, effectImageView.id, ConstraintSet.BOTTOM, imageViewLabelMargin)
            }
            LabelPosition.NONE -> {
                //Attach image view to the parent bottom
                set.connect(effectImageView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, imageViewMargin)
            }
        }
        // Writes the changed constraints back to this layout's children.
        set.applyTo(this@CheckableArEffectView)
    }

    /**
     * Animates current view's scale depending on it's state.
     * If [CheckableArEffect.checked] is true and the effect is not downloading, the view is scaled
     * to the checked scale, otherwise to the unchecked one
     */
    fun animateScale() {
        binding.effectImageView.animate().apply {
            // Same condition as the border in invalidateState, so the animated scale always
            // matches the shown state.
            val effectScale = if (checkableArEffect.checked && !checkableArEffect.isDownloading) {
                scaleFactorAnimationChecked
            } else {
                scaleFactorAnimationUnchecked
            }

            scaleX(effectScale)
            scaleY(effectScale)
            // Each call starts a new 200 ms animation from the image's current scale.
            duration = ANIMATION_DURATION_MS
            start()
        }
    }

    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {
            /**
             * Searches the three entries in order; first throws when no id matches.
             */
            fun getFromId(id: Int) = values().first { it.id == id }
        }
    }

    companion object {
        private const val ANIMATION_DURATION_MS = 200L
        private const val DEFAULT_RADIUS = 0f
        private const val DEFAULT_CHECKED_SCALE = 1.2f
        private const val DEFAULT_UNCHECKED_SCALE = 1f
    }
}
