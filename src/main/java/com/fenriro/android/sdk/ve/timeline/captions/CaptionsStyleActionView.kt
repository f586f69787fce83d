/*
 * Shows a caption style toolbar with typeface, color, text alignment and background fill buttons,
 * and reports presses through ActionCallback. Icons come from styled XML attributes read once in
 * init, falling back to ic_default when an attribute is absent. The alignment and fill buttons
 * change the view's own state, notify the callback and redraw their icons through invalidateState.
 * invalidateState also runs whenever a host assigns currentTextAlignment or isTextFillBackground.
 * The binding is inflated before init runs, and the icon arrays must be filled before the first
 * invalidateState call at the end of initView.
 */
package com.fenriro.android.sdk.ve.timeline.captions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.android.sdk.ve.timeline.databinding.CaptionsStyleActionViewBinding
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.ui.TextOnVideoAlignment
import com.fenriro.android.sdk.ve.timeline.R

internal class CaptionsStyleActionView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Holds the off icon at slot 0 and the on icon at slot 1; invalidateState picks one with the
     * fill flag's intValue.
     */
    private val fillBackgroundIcons: IntArray
    /**
     * Holds the start, center and end icons in that order; invalidateState indexes it with
     * TextOnVideoAlignment.index, so that index must lie in 0..2.
     */
    private val alignmentIcons: IntArray

    @DrawableRes
    private val editColorIcon: Int

    @DrawableRes
    private val editFontIcon: Int

    /**
     * Inflated with this view as parent, and declared before init so that initView can reach the
     * buttons.
     */
    val binding: CaptionsStyleActionViewBinding = CaptionsStyleActionViewBinding
        .inflate(LayoutInflater.from(context), this)

    var actionCallback: ActionCallback? = null

    /**
     * Assigning from outside redraws the button icons. The initial value does not run the setter,
     * so initView draws the first state.
     */
    var currentTextAlignment: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT
        set(value) {
            field = value
            invalidateState()
        }

    var isTextFillBackground: Boolean = false
        set(value) {
            field = value
            invalidateState()
        }

    init {
        val attributes = context.obtainStyledAttributes(
            attr,
            R.styleable.CaptionsStyleActionView
        )

        val defaultIcon = R.drawable.ic_default

        fillBackgroundIcons = intArrayOf(
            attributes.getResourceId(
                R.styleable.CaptionsStyleActionView_icon_fill_background_off,
                defaultIcon
            ),
            attributes.getResourceId(
                R.styleable.CaptionsStyleActionView_icon_fill_background_on,
                defaultIcon
            )
        )

        alignmentIcons = intArrayOf(
            attributes.getResourceId(
                R.styleable.CaptionsStyleActionView_text_align_start,
                defaultIcon
            ),
            attributes.getResourceId(
                R.styleable.CaptionsStyleActionView_text_align_center,
                defaultIcon
            ),
            attributes.getResourceId(
                R.styleable.CaptionsStyleActionView_text_align_end,
                defaultIcon
            )
        )

        editColorIcon = attributes.getResourceId(
            R.styleable.CaptionsStyleActionView_icon_edit_color,
            defaultIcon
        )

        editFontIcon = attributes.getResourceId(
            R.styleable.CaptionsStyleActionView_icon_edit_font,
            defaultIcon
        )

        // Every attribute is read above this line, because the TypedArray can't be used after
        // recycle.
        attributes.recycle()

        initView()
    }


    private fun initView() {
        binding.apply {
            typefaceButton.apply {
                setImageResource(editFontIcon)
                setOneFirePerIntervalClickListener {
                    actionCallback?.onTypefaceClicked()
                }
            }

            colorButton.apply {
                setImageResource(editColorIcon)
                setOneFirePerIntervalClickListener {
                    actionCallback?.onColorClicked()
                }
            }

            editorTextAlignBtn.apply {
                setOneFirePerIntervalClickListener {
                    // Cycles the alignment with next(), and the setter already redraws. The
                    // callback gets no value, so listeners read currentTextAlignment back.
                    currentTextAlignment = currentTextAlignment.next()

                    actionCallback?.onAlignmentChanged()
                    invalidateState()
                }
            }

            editorTextFillBtn.apply {
                setOneFirePerIntervalClickListener {
                    // The new flag is passed straight to the callback, unlike in the alignment
                    // case.
                    isTextFillBackground = !isTextFillBackground

                    actionCallback?.onFillTypeChanged(isTextFillBackground)
                    invalidateState()
                }
            }
        }

        invalidateState()
    }

    private fun invalidateState() {
        binding.apply {
            editorTextFillBtn.setImageResource(fillBackgroundIcons[isTextFillBackground.intValue()])
            editorTextAlignBtn.setImageResource(alignmentIcons[currentTextAlignment.index])
        }
    }

    /**
     * Hides or shows the whole appearance group at once, leaving the alignment and fill state as
     * they are.
     */
    fun setSupportsAppearanceParams(isSupported: Boolean) {
        binding.editorTextAppearanceParamsGroup.isVisible = isSupported
    }

    interface ActionCallback {
        fun onTypefaceClicked()
        fun onColorClicked()
        fun onAlignmentChanged()
        fun onFillTypeChanged(isFill: Boolean)
    }
}
