/*
 * Lays out an icon and a text container holding a description and a subtitle, arranged by a
 * DescriptionPosition that sets the LinearLayout orientation and, for START, reverses the child
 * order. The constructor reads the styled attributes once, in this order: icon size and permanent
 * drawable, then position and margins, then description and subtitle text with their size, color,
 * font, shadow and marquee. The position must be stored before the texts are set, because
 * setDescription and setSubtitle hide their views when it is NONE. Icons for the active, inactive
 * and disabled states are stored by initStateIcons and applied only by setActive and disable.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewControlBinding

/**
 * Displays two elements: Image and Text description.
 * There can be a vertical and horizontal orientation.
 */
open class TitledImageView @JvmOverloads constructor(
        context: Context,
        attr: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {

    /**
     * Drawable ids for each state stay null until initStateIcons runs; while the matching one is
     * null, setActive and disable log an error and keep the current icon.
     */
    private var nonActiveStateIcon: Int? = null
    private var activeStateIcon: Int? = null
    private var disabledStateIcon: Int? = null
    /**
     * Starts as NONE, which init also uses as the fallback id when the position attribute is
     * absent.
     */
    private var descriptionPosition = DescriptionPosition.NONE
    /**
     * When true, the string-resource content description overload is ignored, so the description
     * set in init stays.
     */
    private var usePermanentIcon = false
    /**
     * Inflated with this view as parent, so its children are the ones reverseChildren reorders.
     */
    val binding: ViewControlBinding = ViewControlBinding.inflate(LayoutInflater.from(context), this)

    var subtitleAvailable = false

    init {
        // Stays vertical unless setDescriptionPosition switches to START or END.
        orientation = VERTICAL
        val defaultPosition = descriptionPosition


        context.obtainStyledAttributes(attr, R.styleable.TitledImageView).apply {
            usePermanentIcon = getBoolean(R.styleable.TitledImageView_alwaysPermanentIcon, false)
            val permanentDrawable = getDrawable(R.styleable.TitledImageView_permanentIcon)

            // An absent size attribute yields 0 pixels for that dimension.
            val iconWidth = getDimensionPixelOffset(R.styleable.TitledImageView_iconWidth, 0)
            val iconHeight = getDimensionPixelOffset(R.styleable.TitledImageView_iconHeight, 0)
            with (binding.titledImageImage) {
                val iconParams = layoutParams as ViewGroup.LayoutParams
                iconParams.width = iconWidth
                iconParams.height = iconHeight
                layoutParams = iconParams
            }

            permanentDrawable?.let {
                binding.titledImageImage.setImageDrawable(it)
            }
            binding.titledImageImage.permanentState = usePermanentIcon
            if (usePermanentIcon) {
                // Passes a String, so the View overload runs and sets the description even though
                // the string-resource overload below would skip it.
                setContentDescription(context.getString(R.string.titled_image_icon_cd_permanent))
            }
            val margEnd = getDimensionPixelSize(R.styleable.TitledImageView_descriptionMarginEnd, 0)
            val margStart = getDimensionPixelSize(R.styleable.TitledImageView_descriptionMarginStart, 0)
            // Runs before setDescription and setSubtitle so their NONE check sees the resolved
            // position; an unknown id makes getFromId throw.
            setDescriptionPosition(
                DescriptionPosition.getFromId(
                    getInt(R.styleable.TitledImageView_descriptionPosition, defaultPosition.id)),
                    margStart,
                    margEnd)

            setDescription(getString(R.styleable.TitledImageView_description) ?: "")
            // Colors used by default
            val defaultColor = ColorStateList.valueOf(Color.WHITE)
            // Defaults to 0 when the attribute is absent and is applied in pixels, not scaled
            // units.
            val textSize = getDimensionPixelSize(R.styleable.TitledImageView_descriptionSize, 0)

            with(binding.titledImageText) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                setTextColor(getColorStateList(R.styleable.TitledImageView_descriptionColor) ?: defaultColor)

                val fontId = getResourceId(R.styleable.TitledImageView_descriptionTypeface, 0)
                if (fontId != 0) {
                    typeface = ResourcesCompat.getFont(context, fontId)
                }

                if (getBoolean(R.styleable.TitledImageView_descriptionApplyShadow, false)) {
                    setShadowLayer(
                        DEFAULT_SHADOW_RADIUS,
                        DEFAULT_SHADOW_DX,
                        DEFAULT_SHADOW_DY,
                        Color.parseColor(DEFAULT_SHADOW_COLOR)
                    )
                }

                // Selection is set because TextView scrolls a marquee only while the view is
                // selected.
                if (getBoolean(R.styleable.TitledImageView_descriptionApplyMarquee, false)) {
                    isSingleLine = true
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                    isHorizontalFadingEdgeEnabled = true
                    setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                    isSelected = true
                }
                // Falls back to inherit, so the text follows its parent's alignment.
                textAlignment = getInteger(
                    R.styleable.TitledImageView_descriptionAlignment,
                    View.TEXT_ALIGNMENT_INHERIT
                )
            }

            setSubtitle(getString(R.styleable.TitledImageView_subtitle) ?: "")
            subtitleAvailable = getBoolean(R.styleable.TitledImageView_subtitleAvailable, false)
            val subtitleSize = getDimensionPixelSize(R.styleable.TitledImageView_subtitleSize, 0)

            with(binding.titledImageTextSubtitle) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize.toFloat())
                setTextColor(getColorStateList(R.styleable.TitledImageView_subtitleColor) ?: defaultColor)

                val fontId = getResourceId(R.styleable.TitledImageView_subtitleTypeface, 0)
                if (fontId != 0) {
                    typeface = ResourcesCompat.getFont(context, fontId)
                }

                if (getBoolean(R.styleable.TitledImageView_subtitleApplyShadow, false)) {
                    setShadowLayer(
                        DEFAULT_SHADOW_RADIUS,
                        DEFAULT_SHADOW_DX,
                        DEFAULT_SHADOW_DY,
                        Color.parseColor(DEFAULT_SHADOW_COLOR)
                    )
                }

                if (getBoolean(R.styleable.TitledImageView_subtitleApplyMarquee, false)) {
                    isSingleLine = true
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    marqueeRepeatLimit = DEFAULT_TICKER_REPEAT_LIMIT
                    isHorizontalFadingEdgeEnabled = true
                    setFadingEdgeLength(DEFAULT_TICKER_FADE_PX)
                    isSelected = true
                }
            }

        }.recycle()
    }

    /**
     * Reverses the order of every child when the text container's index disagrees with doReverse:
     * true wants it at index 0, false wants it anywhere else.
     */
    private fun reverseChildren(doReverse: Boolean) {
        // Reorder only when the text container is not where it should be
        val textIndex = indexOfChild(binding.titledImageTextContainer)
        if (doReverse && textIndex != 0 || !doReverse && textIndex == 0) {
            // Walking from the last index down, each child is removed and appended; for [A, B],
            // n=1 re-appends B giving [A, B], then n=0 moves A to the end giving [B, A].
            with(getChildCount() - 1 downTo 0) {
                forEach { n ->
                    val child = getChildAt(n)
                    removeViewAt(n)
                    addView(child)
                }
            }
        }
    }

    /**
     * Disables the view and dims the description whether or not a disabled icon exists; the
     * subtitle color is left unchanged.
     */
    fun disable() {
        if (disabledStateIcon != null) {
            setImageResource(disabledStateIcon!!)
        } else Log.e(TAG, "disabledStateIcon not found")
        isEnabled = false
        binding.titledImageText.setTextColor(
            ContextCompat.getColor(context, R.color.white60)
        )
    }

    fun getDescription(): CharSequence {
        return binding.titledImageText.text
    }

    fun getImageView(): ImageView {
        return binding.titledImageImage
    }

    /**
     * Only stores the ids; the icon does not change until setActive or disable runs.
     */
    fun initStateIcons(
        nonActiveStateIcon: Int,
        activeStateIcon: Int,
        disabledStateIcon: Int? = null
    ) {
        this.nonActiveStateIcon = nonActiveStateIcon
        this.activeStateIcon = activeStateIcon
        this.disabledStateIcon = disabledStateIcon
    }

    /**
     * Re-enables the view and restores white description text before choosing an icon, so when an
     * id is missing the early return skips only setImageResource and the state and color are
     * already applied.
     */
    fun setActive(active: Boolean) {
        isEnabled = true
        isActivated = active
        binding.titledImageText.setTextColor(
            ContextCompat.getColor(context, R.color.white)
        )

        val iconId = if (active) {
            activeStateIcon ?: run {
                Log.e(TAG, "activeStateIcon not found")
                return
            }
        } else {
            nonActiveStateIcon ?: run {
                Log.e(TAG, "nonActiveStateIcon not found")
                return
            }
        }
        setImageResource(iconId)
    }

    fun setContentDescription(@StringRes resId: Int) {
        // The permanent icon keeps its own content description
        if (!usePermanentIcon) {
            setContentDescription(context.getString(resId))
        }
    }

    /**
     * Hidden when the position is NONE or the text is empty; an absent description attribute gives
     * an empty string and a GONE view, while the text is still stored.
     */
    fun setDescription(descriptionText: String) {
        binding.titledImageText.visibility = if (descriptionPosition == DescriptionPosition.NONE
            || descriptionText.isEmpty()) View.GONE else View.VISIBLE
        binding.titledImageText.text = descriptionText
    }

    /**
     * Sets gravity on the text container rather than on the description view itself.
     */
    fun setDescriptionGravity(gravity: Int) {
        binding.titledImageTextContainer.gravity = gravity
    }

    /**
     * Stores the position first, so later setDescription and setSubtitle calls use it even for
     * NONE, which returns without touching orientation, order or padding. The two pad values go to
     * start and end for the horizontal cases and to top and bottom for BOTTOM.
     */
    fun setDescriptionPosition(descriptionPosition: DescriptionPosition, padStart: Int, padEnd: Int) {
        this.descriptionPosition = descriptionPosition

        with (binding) {
            when (descriptionPosition) {
                DescriptionPosition.START -> {
                    // LinearLayout: icon is last!
                    orientation = HORIZONTAL
                    reverseChildren(true)
                    // Uses absolute padding, so padStart becomes the left padding regardless of
                    // layout direction.
                    titledImageTextContainer.setPadding(padStart, 0, padEnd, 0)
                }
                DescriptionPosition.END -> {
                    orientation = HORIZONTAL
                    reverseChildren(false)
                    titledImageTextContainer.setPaddingRelative(padStart, 0, padEnd, 0)
                }

                DescriptionPosition.BOTTOM -> {
                    orientation = VERTICAL
                    reverseChildren(false)
                    titledImageTextContainer.setPaddingRelative(0, padStart, 0, padEnd)
                    // Returns before the centering below, so the vertical layout keeps the icon's
                    // existing gravity.
                    return
                }

                DescriptionPosition.NONE -> {
                    Log.w(TAG, "Unhandled state - $descriptionPosition")
                    return
                }
            }

            // Reached only for START and END, centering the icon vertically beside the text.
            val desiredLayoutParams = titledImageImage.layoutParams as LayoutParams
            desiredLayoutParams.apply {
                gravity = Gravity.CENTER_VERTICAL
                titledImageImage.layoutParams = this
            }
        }

    }

    /**
     * Toggles the whole container, separately from the per-view visibility that setDescription and
     * setSubtitle compute.
     */
    fun setDescriptionVisibility(descriptionVisible: Boolean) {
        binding.titledImageTextContainer.visibility = if (descriptionVisible) VISIBLE else GONE
    }

    fun setImageBackgroundResource(resId: Int) {
        binding.titledImageImage.setBackgroundResource(resId)
    }

    fun setImageResource(@DrawableRes resId: Int) {
        binding.titledImageImage.setImageResource(resId)
    }

    /**
     * Follows the same rule as setDescription: GONE when the position is NONE or the text is
     * empty.
     */
    fun setSubtitle(subtitleText: String) {
        binding.titledImageTextSubtitle.visibility = if (descriptionPosition == DescriptionPosition.NONE
            || subtitleText.isEmpty()) View.GONE else View.VISIBLE
        binding.titledImageTextSubtitle.text = subtitleText
    }

    /**
     * The ids are the integers read from the descriptionPosition attribute, so XML values must
     * match them.
     */
    enum class DescriptionPosition(val id: Int) {
        START(0),
        BOTTOM(1),
        END(2),
        NONE(3);
        companion object {
            /**
             * Throws NoSuchElementException from first when no entry has the id, for example 4.
             */
            fun getFromId(id: Int): DescriptionPosition {
                return DescriptionPosition.values().first { it.id == id }
            }
        }
    }

    companion object {
        private const val TAG = "TitledImageView"
        /**
         * A value of -1 makes TextView repeat the marquee indefinitely.
         */
        const val DEFAULT_TICKER_REPEAT_LIMIT = -1
        const val DEFAULT_TICKER_FADE_PX = 16
        const val DEFAULT_SHADOW_RADIUS = 2f
        const val DEFAULT_SHADOW_DX = 1f
        const val DEFAULT_SHADOW_DY = 1f
        const val DEFAULT_SHADOW_COLOR = "#4c000000"
    }
}
