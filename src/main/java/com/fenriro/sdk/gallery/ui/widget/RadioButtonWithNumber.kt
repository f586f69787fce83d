/*
 * Draws a round selection marker that shows `serialNumber` in its centre when checked, with an
 * optional outer ring and a coloured glow. The `init` block reads colours, font, ring visibility
 * and glow colour from XML attributes once. All radii are recomputed from the current width on
 * every access, except the lazily built paints. `onDraw` chooses the ring, the inner disc and the
 * text from `isChecked` and `showCheckedCircle`. `updateCheckedState` flips the state and runs an
 * animator that shrinks or grows a hole in the disc while `isTransforming` is set.
 */
package com.fenriro.sdk.gallery.ui.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.fenriro.sdk.gallery.R

class RadioButtonWithNumber @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attr, defStyle) {
    companion object {
        /**
         * Inner disc radius as a fraction of half the width; at width 100 the half is 50 and the
         * disc is 46, so the glow width is 50 − 46 = 4.
         */
        private const val CIRCLE_STROKE_MULTIPLIER = 0.92f

        /**
         * Text size is circleRadius times this, so at width 100 with no glow the text is 60 px.
         */
        private const val TEXT_TO_CIRCLE_RADIUS_RATIO = 1.2f

        private const val ANIMATION_DURATION = 250L
    }

    /**
     * The setter only stores the value and does not invalidate, so a new number shows at the next
     * redraw.
     */
    var serialNumber = ""
        set(value) {
            field = value
        }

    /**
     * Radius of the hole punched into the disc during an animation, written by the animators on
     * each frame.
     */
    private var innerCircleAnimatedRadius = 0F

    /**
     * Assigning this directly starts no animation and requests no redraw; `updateCheckedState`
     * does both.
     */
    var isChecked = false
    private var isTransforming = false

    private var serialNumberBounds = Rect()

    @ColorInt
    private var checkedColor = ContextCompat.getColor(
        context,
        R.color.neutralLight
    )

    @ColorInt
    private var uncheckedColor = ContextCompat.getColor(
        context,
        R.color.transparent
    )

    @ColorInt
    private var textColor = ContextCompat.getColor(
        context,
        R.color.white
    )

    @ColorInt
    private var circleColor = ContextCompat.getColor(
        context,
        R.color.white
    )

    @ColorInt
    private var shadowColor = ContextCompat.getColor(
        context,
        R.color.transparent
    )

    /**
     * Becomes null when the font resource cannot be loaded, which leaves the text paint on its
     * default typeface.
     */
    private var numberTypeface: Typeface? = Typeface.DEFAULT

    private val innerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // SRC replaces the pixels under the disc instead of blending with the ring drawn beneath
        // it.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        style = Paint.Style.FILL
    }

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * CLEAR erases to transparent, which cuts the animated hole out of the disc.
     */
    private val transparentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val showCheckedCircle: Boolean

    // Initialization
    init {
        val array = context.obtainStyledAttributes(attr, R.styleable.RadioButtonWithNumber)

        checkedColor = array.getColor(
            R.styleable.RadioButtonWithNumber_checked_color,
            checkedColor
        )

        uncheckedColor = array.getColor(
            R.styleable.RadioButtonWithNumber_unchecked_color,
            uncheckedColor
        )

        textColor = array.getColor(
            R.styleable.RadioButtonWithNumber_text_color,
            textColor
        )

        showCheckedCircle = array.getBoolean(
            R.styleable.RadioButtonWithNumber_show_checked_circle,
            false
        )

        val fontFamilyId = array.getResourceId(
            R.styleable.RadioButtonWithNumber_text_font_family,
            -1
        )

        // A missing attribute yields -1, so the font lookup runs only for a real resource id.
        if (fontFamilyId > 0) {
            numberTypeface = try {
                ResourcesCompat.getFont(context, fontFamilyId)
            } catch (e: Resources.NotFoundException) {
                Log.w("Context", "Cannot get font resource", e)
                null
            }
        }

        // The default here is -1 rather than the field's current value, so the colour loaded from
        // resources is replaced when the attribute is absent.
        circleColor = array.getColor(
            R.styleable.RadioButtonWithNumber_circle_color,
            -1
        )

        shadowColor = array.getColor(
            R.styleable.RadioButtonWithNumber_shadow_color,
            shadowColor
        )

        array.recycle()
        // The software layer gives the view its own bitmap, so the CLEAR and SRC modes and the
        // paint shadow layers act on this view's pixels alone.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        innerPaint.color = uncheckedColor
        innerPaint.isDither = true
        maskPaint.color = uncheckedColor
    }

    /**
     * Any non-zero colour turns the glow on, and every radius below then shrinks to make room for
     * it.
     */
    private val applyShadow: Boolean
        get() = shadowColor != 0

    private val shadowRadius: Float
        get() = when {
            applyShadow -> width / 2f - (width / 2f * CIRCLE_STROKE_MULTIPLIER)
            else -> 0f
        }

    private val circleRadius: Float
        get() = when {
            // At width 100 with glow, shadowRadius is 4, this gives 50 − 2 = 48 and
            // innerCircleRadius gives 46 − 2 = 44.
            applyShadow -> width / 2f - shadowRadius / 2f
            else -> width / 2f
        }

    private val innerCircleRadius: Float
        get() = when {
            applyShadow -> width / 2f * CIRCLE_STROKE_MULTIPLIER - shadowRadius / 2f
            else -> width / 2f * CIRCLE_STROKE_MULTIPLIER
        }

    private val verticalCenter: Float
        get() = height / 2f

    private val horizontalCenter: Float
        get() = width / 2f

    /**
     * Built on first use, so stroke width and colour are fixed from the size at the first draw and
     * ignore later resizes. The style is FILL, so strokeWidth only feeds the radius arithmetic: 48
     * − 44 = 4 in the example.
     */
    private val circlePaint: Paint by lazy(mode = LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = circleColor
            style = Paint.Style.FILL
            strokeWidth = (circleRadius - innerCircleRadius)
        }
    }

    private val textPaint: TextPaint by lazy(mode = LazyThreadSafetyMode.NONE) {
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textSize = circleRadius * TEXT_TO_CIRCLE_RADIUS_RATIO
            typeface = numberTypeface
            textAlign = Paint.Align.LEFT
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The ring is drawn whenever the view is unchecked, but when checked only if
        // `showCheckedCircle` is set.
        if (isChecked && showCheckedCircle || !isChecked) {
            drawOuterCircle(canvas)
        }
        // A checked view without a ring grows the disc to the full circle radius so it covers the
        // ring's area.
        val inmostCircleRadius = when {
            isChecked && !showCheckedCircle -> circleRadius
            else -> innerCircleRadius
        }
        if (isTransforming) {
            drawTransformingInnerCircle(canvas, inmostCircleRadius)
        } else {
            drawInnerCircle(canvas, inmostCircleRadius)
        }

        if (isChecked) {
            drawTextCenter(canvas, textPaint, serialNumber)
        }
    }

    /**
     * With glow the radius loses half the stroke width: 44 − 2 = 42 in the example. The shadow
     * layer stays on the paint after this call.
     */
    private fun drawInnerCircle(canvas: Canvas, radius: Float) = canvas.run {
        innerPaint.color = if (isChecked) checkedColor else uncheckedColor
        val r = when {
            applyShadow -> radius - circlePaint.strokeWidth / 2
            else -> radius
        }
        if (applyShadow) {
            innerPaint.setShadowLayer(shadowRadius, 0F, 0F, shadowColor)
        }
        drawCircle(horizontalCenter, verticalCenter, r, innerPaint)
    }

    /**
     * When unchecked, only the shadow is removed and the paint keeps its last colour. The order
     * matters: draw the disc, clear a hole, then fill the hole with `maskPaint` in the unchecked
     * colour. Unlike `drawInnerCircle`, the radius is not reduced by half the stroke.
     */
    private fun drawTransformingInnerCircle(canvas: Canvas, radius: Float) = canvas.run {
        when {
            isChecked -> innerPaint.color = checkedColor
            else -> innerPaint.clearShadowLayer()
        }
        drawCircle(horizontalCenter, verticalCenter, radius, innerPaint)
        drawCircle(horizontalCenter, verticalCenter, innerCircleAnimatedRadius, transparentPaint)
        drawCircle(horizontalCenter, verticalCenter, innerCircleAnimatedRadius, maskPaint)
    }

    /**
     * The ring's radius sits half a stroke beyond the inner disc: 44 + 2 = 46 with glow, or 46 + 2
     * = 48 without it (stroke 50 − 46).
     */
    private fun drawOuterCircle(canvas: Canvas) = canvas.run {
        if (applyShadow) {
            circlePaint.setShadowLayer(shadowRadius, 0F, 0F, shadowColor)
        }

        drawCircle(
            horizontalCenter,
            verticalCenter,
            innerCircleRadius + circlePaint.strokeWidth / 2,
            circlePaint
        )
    }

    /**
     * The bounds are relative to the text origin, so subtracting `left` and `bottom` centres the
     * ink box. For example, left 2 and width 20 at centre 50 give x = 50 − 10 − 2 = 38.
     */
    private fun drawTextCenter(canvas: Canvas?, paint: Paint, text: String) =
        paint.run {
            getTextBounds(text, 0, text.length, serialNumberBounds)
            val x = horizontalCenter - serialNumberBounds.width() / 2f - serialNumberBounds.left
            val y = verticalCenter + serialNumberBounds.height() / 2f - serialNumberBounds.bottom
            canvas?.drawText(text, x, y, this)
        }

    /**
     * The hole shrinks from the inner radius to 0, uncovering the checked disc, and each frame
     * invalidates to redraw.
     */
    private fun transformToChecked() {
        val animator = ValueAnimator.ofFloat(innerCircleRadius, 0F).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
        animator.addUpdateListener { value ->
            innerCircleAnimatedRadius = value.animatedValue as Float
            invalidate()
        }
        // This is set before `start` so the first frame already takes the transforming path. Only
        // `onAnimationEnd` clears it.
        isTransforming = true
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                isTransforming = false
            }

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationStart(animation: Animator) = Unit
        })
        animator.start()
    }

    /**
     * The hole grows from 0 to the inner radius, so the unchecked colour spreads outward over the
     * disc.
     */
    private fun transformToUnChecked() {
        val animator = ValueAnimator.ofFloat(0F, innerCircleRadius).apply {
            duration = ANIMATION_DURATION
            interpolator = AccelerateDecelerateInterpolator()
        }
        animator.addUpdateListener { value ->
            innerCircleAnimatedRadius = value.animatedValue as Float
            invalidate()
        }
        isTransforming = true
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit

            override fun onAnimationEnd(animation: Animator) {
                isTransforming = false
            }

            override fun onAnimationCancel(animation: Animator) = Unit

            override fun onAnimationStart(animation: Animator) = Unit
        })
        animator.start()
    }

    /**
     * Only a real change of state animates. Passing the current value just redraws, which picks up
     * changes such as a new serialNumber.
     */
    fun updateCheckedState(isChecked: Boolean) {
        if (this.isChecked != isChecked) {
            this.isChecked = isChecked
            // Animate this
            if (isChecked) {
                transformToChecked()
            } else {
                transformToUnChecked()
            }
        } else {
            invalidate()
        }
    }
}
