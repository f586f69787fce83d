/*
 * A square effect preview with an optional title, whose layout, scale factors and text appearances
 * come from XML attributes read once in init. The init block sizes the image, picks a
 * LabelPosition and rewires constraints through updateConstraints. Assigning effect stores the
 * CheckableEffect and calls invalidateState, which sets the title text and style from its checked
 * flag. animateScale reads the same flag to animate between the two scale factors. effect must be
 * assigned before animateScale is called, because checkableEffect is lateinit.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewCheckableEffectBinding
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.core.ui.ext.withTextAppearance
import java.util.NoSuchElementException

class CheckableEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Maps the integer stored in the label_position attribute to a layout mode. The ids must match
     * the values declared for that attribute.
     */
    enum class LabelPosition(val id: Int) {
        ON_PREVIEW(0),
        BELOW_PREVIEW(1),
        NONE(2);

        companion object {
            /**
             * Scans the constants in declaration order. An id with no matching constant throws, so
             * a bad attribute value fails while the view is being inflated.
             */
            fun getFromId(id: Int): LabelPosition {
                values().forEach {
                    if (it.id == id) {
                        return it
                    }
                }
                throw NoSuchElementException("Array contains no element matching the predicate.")
            }
        }
    }

    /**
     * Inflates with this as the parent, so the image and title views become direct children that
     * the ConstraintSet below can reposition.
     */
    private val binding: ViewCheckableEffectBinding =
        ViewCheckableEffectBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Set only through the effect property. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var checkableEffect: CheckableEffect

    private val scaleFactorAnimationChecked: Float
    private val scaleFactorAnimationUnchecked: Float

    private val normalAppearance: Int
    private val activeAppearance: Int

    private val labelPosition: LabelPosition

    init {
        // The typed array is recycled once the apply block ends, so every attribute has to be read
        // inside it.
        context.obtainStyledAttributes(attr, R.styleable.CheckableEffectView).apply {
            scaleFactorAnimationChecked = getFloat(
                R.styleable.CheckableEffectView_scale_checked,
                DEFAULT_CHECKED_SCALE
            )
            scaleFactorAnimationUnchecked = getFloat(
                R.styleable.CheckableEffectView_scale_unchecked,
                DEFAULT_UNCHECKED_SCALE
            )

            // Add corner radius
            val radius = getDimension(
                R.styleable.CheckableEffectView_corner_radius,
                DEFAULT_RADIUS
            )
            binding.effectImageView.setCornerRadius(radius)

            // Add border drawable
            getResourceId(R.styleable.CheckableEffectView_border_drawable, 0).let { resId ->
                binding.effectImageView.setBorderDrawable(resId)
            }

            // The same margin is applied to the left, top and right of the image. The bottom gap
            // is set by updateConstraints according to the label position.
            val itemMargin = getDimensionPixelOffset(
                R.styleable.CheckableEffectView_item_margin,
                0
            )

            val labelMargin = getDimensionPixelOffset(
                R.styleable.CheckableEffectView_label_margin,
                0
            )

            binding.effectImageView.updateMargin(
                left = itemMargin,
                top = itemMargin,
                right = itemMargin
            )

            // Only a positive size overrides the width and height from the layout. A size of 0 or
            // a missing attribute keeps the inflated layout params.
            getDimensionPixelSize(R.styleable.CheckableEffectView_iconSize, 0).let { iconSize ->
                if (iconSize > 0) {
                    val lp = binding.effectImageView.layoutParams as LayoutParams
                    lp.width = iconSize
                    lp.height = iconSize
                    binding.effectImageView.layoutParams = lp
                }
            }

            //Init label position
            labelPosition = LabelPosition.getFromId(
                getInt(
                    R.styleable.CheckableEffectView_label_position,
                    LabelPosition.NONE.id
                )
            )
            // This has to run after the margins are read, because those margins feed the
            // constraint connections. The title is then hidden only for NONE.
            updateConstraints(labelPosition, itemMargin, labelMargin)
            binding.effectTitleView.isVisible = labelPosition != LabelPosition.NONE

            normalAppearance = getResourceId(
                R.styleable.CheckableEffectView_normal_appearance,
                R.style.TextEffectItemNormal
            )
            activeAppearance = getResourceId(
                R.styleable.CheckableEffectView_active_appearance,
                R.style.TextEffectItemActive
            )

        }.recycle()

        clipChildren = false
    }

    /**
     * Refreshes the title text and picks the active or normal appearance from the checked flag. It
     * also snaps the whole view back to the unchecked scale without animation, so only
     * animateScale ever shows the checked scale.
     */
    private fun invalidateState() {
        with(binding) {
            with(effectTitleView) {
                text = checkableEffect.effect.title
                val appearance = if (checkableEffect.checked) {
                    activeAppearance
                } else {
                    normalAppearance
                }
                withTextAppearance(appearance)
            }

            scaleX = scaleFactorAnimationUnchecked
            scaleY = scaleFactorAnimationUnchecked
        }
    }

    /**
     * Clones the current constraints of this layout, replaces the bottom connections for the
     * chosen mode, then applies them. For example, with BELOW_PREVIEW, itemMargin 8 and
     * labelMargin 4, the image sits 4 px above the title, and the title keeps 8 px of bottom
     * padding.
     */
    private fun updateConstraints(position: LabelPosition, itemMargin: Int, labelMargin: Int) {
        with(binding) {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this@CheckableEffectView)

            when (position) {
                LabelPosition.NONE -> {
                    constraintSet.connect(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )
                }
                LabelPosition.ON_PREVIEW -> {
                    constraintSet.connect(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )

                    constraintSet.connect(
                        effectTitleView.id,
                        ConstraintSet.BOTTOM,
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        labelMargin
                    )

                }
                // Chains the image above the title and the title to the parent bottom.
                LabelPosition.BELOW_PREVIEW -> {
                    constraintSet.connect(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        effectTitleView.id,
                        ConstraintSet.TOP,
                        labelMargin
                    )

                    constraintSet.connect(
                        effectTitleView.id,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )

                    effectTitleView.updatePadding(bottom = itemMargin)

                    // If the title becomes GONE, the image bottom keeps itemMargin to its
                    // collapsed target instead of labelMargin.
                    constraintSet.setGoneMargin(
                        effectImageView.id,
                        ConstraintSet.BOTTOM,
                        itemMargin
                    )
                }
            }

            constraintSet.applyTo(this@CheckableEffectView)
        }
    }

    /**
     * Animates the view's own scale to the checked or unchecked factor over 200 ms. With the
     * defaults, that is 1.2 when checked and 1.0 otherwise.
     */
    fun animateScale() {
        animate().apply {
            val scaleFactorAnimation = if (checkableEffect.checked) {
                scaleFactorAnimationChecked
            } else {
                scaleFactorAnimationUnchecked
            }
            scaleX(scaleFactorAnimation)
            scaleY(scaleFactorAnimation)
            duration = ANIMATION_DURATION_MS
            start()
        }
    }


    /**
     * Assigning a value redraws the title state immediately but does not animate. Call
     * animateScale separately.
     */
    var effect: CheckableEffect
        get() = checkableEffect
        set(newEffect) {
            checkableEffect = newEffect
            invalidateState()
        }

    val effectImage: BorderedImageView
        get() = binding.effectImageView

    /**
     * Showing the title has no effect when the label position is NONE, because the setter ANDs the
     * requested value with that check.
     */
    var isTitleVisible: Boolean
        get() = binding.effectTitleView.isVisible
        set(value) {
            binding.effectTitleView.isVisible = value && labelPosition != LabelPosition.NONE
        }

    companion object {
        private const val DEFAULT_CHECKED_SCALE = 1.2f
        private const val DEFAULT_UNCHECKED_SCALE = 1.0f
        private const val DEFAULT_RADIUS = 0f
        private const val ANIMATION_DURATION_MS = 200L
    }
}
