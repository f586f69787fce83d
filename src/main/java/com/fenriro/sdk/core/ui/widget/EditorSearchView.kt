/*
 * A search field with an icon, hint, clear button and cancel button, all styled from XML
 * attributes in init. The init block also caps input length and wires listeners. A text watcher
 * shows the clear button only while text is present. A focus listener shows the cancel button only
 * while the field is focused. Calls that set the text or the focus listener go to the inner
 * EditText, so a custom focus listener replaces the cancel-button behaviour. Pasting through the
 * context menu trims clipboard text to the same length limit.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ext.setDelayedTextListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewEditorSearchBinding
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class EditorSearchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    private val binding: ViewEditorSearchBinding =
        ViewEditorSearchBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Used both by the length filter and by paste truncation, so both paths enforce the same cap.
     */
    private var maxQueryLength = MAX_SEARCH_LIMIT

    init {
        val a = context.obtainStyledAttributes(attr, R.styleable.EditorSearchView)

        binding.editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            a.getResourceId(R.styleable.EditorSearchView_editor_search_icon, 0),
            0, 0, 0
        )

        binding.editorSearchTextView.hint =
            a.getString(R.styleable.EditorSearchView_editor_search_hint).orEmpty()

        val bgId = a.getResourceId(R.styleable.EditorSearchView_editor_search_background, 0)
        binding.editorSearchTextView.setBackgroundResource(bgId)

        val bgTintColor = a.getColor(R.styleable.EditorSearchView_editor_search_background_tint, 0)
        binding.editorSearchTextView.backgroundTintList = ColorStateList.valueOf(bgTintColor)

        val hintColor =
            a.getColorStateList(R.styleable.EditorSearchView_editor_search_hint_color)
        binding.editorSearchTextView.setHintTextColor(hintColor)

        binding.editorSearchCancelButton.apply {
            text = a.getString(R.styleable.EditorSearchView_editor_search_cancel_text).orEmpty()

            a.getResourceId(
                R.styleable.EditorSearchView_editor_search_cancel_text_appearance,
                R.style.TextWhite17
            )
                .let {
                    withTextAppearance(it)
                }
        }

        val cursorId = a.getResourceId(R.styleable.EditorSearchView_editor_search_cursor, 0)
        // A missing cursor attribute leaves the platform default cursor unchanged.
        if (cursorId != 0) {
            setCursorDrawable(cursorId)
        }
        maxQueryLength =
            a.getInteger(R.styleable.EditorSearchView_editor_search_max_query_length, MAX_SEARCH_LIMIT)
        // The LengthFilter stops typing past the limit. The paste menu item trims separately
        // before setting the text.
        binding.editorSearchTextView.filters = arrayOf(InputFilter.LengthFilter(maxQueryLength))
        a.recycle()

        with(binding) {
            editorSearchTextView.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    editorSearchClearButton.isVisible = s.isNullOrEmpty().not()
                }
            })

            // Calling setOnFocusChangeListener later replaces this listener, and the cancel button
            // then no longer follows focus.
            editorSearchTextView.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                editorSearchCancelButton.isVisible = hasFocus
            }

            editorSearchClearButton.setOnClickListener {
                text = ""
            }

            // Clears the text and drops focus, then hides itself directly in case the focus
            // listener has been replaced.
            editorSearchCancelButton.setOnClickListener {
                text = ""
                editorSearchTextView.clearFocus()
                it.isVisible = false
            }
        }
    }

    override fun getOnFocusChangeListener() = binding.editorSearchTextView.onFocusChangeListener

    /**
     * The getter never returns null. The setter moves the cursor to the end of the new text.
     */
    var text: String
        get() = binding.editorSearchTextView.text?.toString().orEmpty()
        set(text) {
            binding.editorSearchTextView.setText(text)
            binding.editorSearchTextView.setSelection(text.length)
        }

    /**
     * Adds a paste item only when the first clipboard item coerces to non-empty text. For example,
     * an 80-character clip with the default limit of 50 is cut to its first 50 characters before
     * being assigned through text.
     */
    override fun onCreateContextMenu(menu: ContextMenu?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip?.getItemAt(0)?.coerceToText(context)?.let { copiedText ->
            if (copiedText.isNotEmpty()) {
                menu?.add(0, R.id.menuItemPaste, 0, context.getString(R.string.menu_item_paste))
                    ?.setOnMenuItemClickListener {
                        // Check search limit and paste
                        var result = copiedText.toString()
                        if (result.length > maxQueryLength) {
                            result = result.slice(0 until maxQueryLength)
                        }
                        text = result
                        true
                    }
            }
        }
    }

    /**
     * Activation toggles whether the container can take focus. It also switches the input type,
     * where TYPE_NULL stops text input through the keyboard.
     */
    override fun setActivated(value: Boolean) {
        super.setActivated(value)
        isFocusable = value
        isFocusableInTouchMode = value
        binding.editorSearchTextView.inputType =
            if (value) InputType.TYPE_CLASS_TEXT else InputType.TYPE_NULL
    }

    fun setHint(hint: String) {
        binding.editorSearchTextView.hint = hint
    }

    /**
     * For the Done action, the listener's result decides whether the event is consumed. Every
     * other editor action is reported as consumed and does nothing.
     */
    fun setOnDoneActionListener(listener: () -> Boolean) {
        binding.editorSearchTextView.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    listener()
                }
                else -> {
                    // Ignore any other button action
                    true
                }
            }
        }
    }

    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        binding.editorSearchTextView.onFocusChangeListener = listener
    }

    /**
     * Set [listener] to be notified of delayed text input changes
     */
    fun setTextListener(delay: Long, listener: (String) -> Unit) {
        with(binding) {
            editorSearchTextView.setDelayedTextListener(delay) { listener(it) }
        }
    }

    /**
     * From Android Q onward the public cursor API is used. On older versions the resource is
     * written into the TextView field through reflection, and any failure is swallowed by
     * runCatching, leaving the default cursor.
     */
    private fun setCursorDrawable(@DrawableRes resId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.editorSearchTextView.setTextCursorDrawable(resId)
        } else {
            runCatching {
                val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                field.isAccessible = true
                field.set(binding.editorSearchTextView, resId)
            }
        }
    }

    companion object {
        private const val MAX_SEARCH_LIMIT = 50
    }

}
