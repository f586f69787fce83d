/*
 * Text-editing toolbar that inflates its buttons, takes their icons and done-button visibility
 * from XML attributes, and forwards presses to actionCallback. Typeface, color and done presses
 * pass straight through. The fill and alignment buttons first change isTextFillBackground or
 * currentTextAlignment, whose setters redraw the two state icons through invalidateState, and then
 * notify the callback. Setting either property from code redraws the icons without calling the
 * callback.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.core.ext.intValue
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewTextEditorActionsBinding
import com.fenriro.sdk.veui.ui.TextOnVideoAlignment

class EditorTextActionsView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * onFillTypeChanged carries the new fill flag, but onAlignmentChanged carries nothing, so a
     * listener reads currentTextAlignment, which has already advanced by the time it is called.
     */
    interface Callback {
        fun onTypefaceClicked()
        fun onColorClicked()
        fun onDoneClicked()
        fun onFillTypeChanged(isFilled: Boolean)
        fun onAlignmentChanged()
    }

    /**
     * Indexed by isTextFillBackground.intValue(), so the off icon comes first and the on icon
     * second.
     */
    private val textFillIconsResourceArray: IntArray
    /**
     * Start, center and end icons in that order, indexed by currentTextAlignment.index, which must
     * stay within 0..2.
     */
    private val textAlignIconsResourceArray: IntArray
    @DrawableRes private val iconColor: Int
    @DrawableRes private val iconTypeface: Int
    private val isDoneButtonVisible: Boolean

    /**
     * Inflated with this view as parent while properties initialize, ahead of the init block, so
     * initView can reach every child.
     */
    val binding: ViewTextEditorActionsBinding = ViewTextEditorActionsBinding.inflate(LayoutInflater.from(context), this)

    var actionCallback: Callback? = null

    /**
     * Assigning this only refreshes the icons; actionCallback is not notified.
     */
    var isTextFillBackground = false
        set(value) {
            field = value
            invalidateState()
        }

    var currentTextAlignment: TextOnVideoAlignment = TextOnVideoAlignment.DEFAULT
        set(value) {
            field = value
            invalidateState()
        }

    init {
        // Every attribute has a fallback: icons default to R.drawable.ic_default and the done
        // button to visible, which also covers a null attr. recycle releases the TypedArray once
        // all values are read.
        with(context.obtainStyledAttributes(attr, R.styleable.EditorTextActionsView)) {
            textFillIconsResourceArray =
                intArrayOf(
                    getResourceId(R.styleable.EditorTextActionsView_icon_fill_background_off, R.drawable.ic_default),
                    getResourceId(R.styleable.EditorTextActionsView_icon_fill_background_on, R.drawable.ic_default)
                )

            textAlignIconsResourceArray =
                intArrayOf(
                    getResourceId(R.styleable.EditorTextActionsView_text_align_start, R.drawable.ic_default),
                    getResourceId(R.styleable.EditorTextActionsView_text_align_center, R.drawable.ic_default),
                    getResourceId(R.styleable.EditorTextActionsView_text_align_end, R.drawable.ic_default)
                )

            iconColor = getResourceId(R.styleable.EditorTextActionsView_icon_edit_color, R.drawable.ic_default)
            iconTypeface = getResourceId(R.styleable.EditorTextActionsView_icon_edit_font, R.drawable.ic_default)
            isDoneButtonVisible = getBoolean(R.styleable.EditorTextActionsView_is_done_button_visible, true)
            recycle()
        }
        initView()
    }

    private fun initView() {
        with(binding) {
            editorTextDoneBtn.visibility = if (isDoneButtonVisible) View.VISIBLE else View.GONE
            editorTextTypefaceBtn.setImageResource(iconTypeface)
            editorTextTypefaceBtn.setOneFirePerIntervalClickListener { actionCallback?.onTypefaceClicked() }
            editorTextColorBtn.setImageResource(iconColor)
            editorTextColorBtn.setOneFirePerIntervalClickListener { actionCallback?.onColorClicked() }
            editorTextDoneBtn.setOneFirePerIntervalClickListener { actionCallback?.onDoneClicked() }

            // The alignment advances before the callback runs, so the callback sees the new value.
            editorTextAlignBtn.setOneFirePerIntervalClickListener {
                currentTextAlignment = currentTextAlignment.next()
                actionCallback?.onAlignmentChanged()
                invalidateState()
            }
            editorTextFillBtn.setOneFirePerIntervalClickListener {
                isTextFillBackground = !isTextFillBackground
                actionCallback?.onFillTypeChanged(isTextFillBackground)
                invalidateState()
            }
            invalidateState()
        }
    }

    /**
     * Reapplies the two stateful icons from the current flag and alignment; the other buttons'
     * icons are set once in initView.
     */
    private fun invalidateState() {
        with(binding) {
            editorTextFillBtn.setImageResource(textFillIconsResourceArray[isTextFillBackground.intValue()])
            editorTextAlignBtn.setImageResource(textAlignIconsResourceArray[currentTextAlignment.index])
        }
    }

    fun setSupportsAppearanceParams(supports: Boolean) {
        binding.editorTextAppearanceParamsGroup.visibility = if (supports) View.VISIBLE else View.GONE
    }
}
