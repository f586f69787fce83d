/*
 * A search field that inflates an edit text, a delete button and a cancel button, styles them from
 * EditorSearchView attributes, and hands clicks on to optional outer callbacks. Typing shows or
 * hides the delete button. Delete clears the text and then calls the outer delete callback. Cancel
 * clears the text, hides both buttons, drops focus and the keyboard, then calls the outer cancel
 * callback. Activation switches focusability and text input, and focus listeners are forwarded to
 * the inner edit text.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.InputType
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.addTextChangedListener
import com.fenriro.sdk.audiobrowser.databinding.ViewMusicLibrarySearchBinding
import com.fenriro.sdk.core.ext.setDelayedTextListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class MusicLibrarySearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding = ViewMusicLibrarySearchBinding
        .inflate(LayoutInflater.from(context), this)

    private var outerOnDeleteClickListener: (() -> Unit)? = null
    private var outerOnCancelClickListener: (() -> Unit)? = null

    val editText: EditText get() = binding.editorSearchTextView

    /**
     * Reads as an empty string when the field holds no text.
     */
    var text: String
        get() = binding.editorSearchTextView.text?.toString() ?: ""
        set(value) {
            binding.editorSearchTextView.setText(value)
            // Puts the caret after the last character, so setting "abc" leaves it at offset 3 and
            // further typing appends.
            binding.editorSearchTextView.setSelection(value.length)
        }

    init {
        // Every attribute must be read before recycle() below, since the typed array cannot be
        // used after it is recycled.
        context.obtainStyledAttributes(attrs, R.styleable.EditorSearchView).apply {
            // A missing icon attribute gives 0, so no start drawable is shown.
            binding.editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                getResourceId(R.styleable.EditorSearchView_editor_search_icon, 0), 0, 0, 0
            )
            binding.editorSearchTextView.setBackgroundTintList(
                ColorStateList.valueOf(
                    getColor(
                        R.styleable.EditorSearchView_editor_search_background_tint, 0
                    )
                )
            )

            // The cursor is overridden only when the attribute is present; 0 means absent.
            getResourceId(R.styleable.EditorSearchView_editor_search_cursor, 0).takeIf { it != 0 }
                ?.also { setCursorDrawable(it) }

            // Falls back to TextWhite17 when no appearance is given.
            binding.editorSearchCancelButton.withTextAppearance(
                getResourceId(
                    R.styleable.EditorSearchView_editor_search_cancel_text_appearance,
                    R.style.TextWhite17
                )
            )
            recycle()
        }

        // The delete button is visible exactly while the field is non-empty, and this also runs
        // for programmatic changes through the text setter.
        binding.editorSearchTextView.addTextChangedListener(
            onTextChanged = { _, _, _, _ -> },
            beforeTextChanged = { _, _, _, _ -> },
            afterTextChanged = { editable ->
                binding.searchDeleteButton.isVisible = !editable.isNullOrEmpty()
            }
        )

        // Clearing the text triggers the watcher above, which hides this button before the outer
        // callback runs.
        binding.searchDeleteButton.setOnClickListener {
            text = ""
            outerOnDeleteClickListener?.invoke()
        }

        // The cancel button hides itself here, and setCancelButtonVisibility is the way to show it
        // again.
        binding.editorSearchCancelButton.setOneFirePerIntervalClickListener { button ->
            text = ""
            binding.searchDeleteButton.isGone = true
            binding.editorSearchTextView.clearFocus()
            button.isGone = true

            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                button.windowToken, 0
            )
            outerOnCancelClickListener?.invoke()
        }
    }

    /**
     * On Q and later the public setter is used. Earlier versions write a private TextView field by
     * reflection, and runCatching discards any failure, which leaves the default cursor in place.
     */
    private fun setCursorDrawable(@DrawableRes resID: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.editorSearchTextView.setTextCursorDrawable(resID)
        } else {
            // Older platforms only expose the cursor drawable through a private TextView field
            runCatching {
                TextView::class.java
                    .getDeclaredField("mCursorDrawableRes")
                    .run {
                        isAccessible = true
                        set(binding.editorSearchTextView, resID)
                    }
            }
        }
    }

    /**
     * The clipboard is read when the menu is built, so the paste item uses that snapshot of the
     * clipboard.
     */
    override fun onCreateContextMenu(menu: ContextMenu?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = clipboard.primaryClip
        val clipDataContentText = clipData?.getItemAt(0)?.coerceToText(context)

        if (clipDataContentText?.isNotEmpty() == true) {
            menu?.add(
                Menu.NONE, R.id.menuItemPaste, Menu.NONE, context.getString(R.string.menu_item_paste)
            )?.setOnMenuItemClickListener {
                // Replaces the whole text rather than inserting at the caret, and the setter moves
                // the caret to the end.
                text = clipDataContentText.toString()
                true
            }
        }
    }

    /**
     * While deactivated, the container is not focusable and the field's input type is TYPE_NULL.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        isFocusable = activated
        isFocusableInTouchMode = activated
        binding.editorSearchTextView.inputType =
            if (activated) InputType.TYPE_CLASS_TEXT else InputType.TYPE_NULL
    }

    /**
     * Passes timeDelay to setDelayedTextListener on the inner field and forwards each delivered
     * string.
     */
    fun setTextListener(timeDelay: Long, onTextChanged: (String) -> Unit) {
        binding.editorSearchTextView.setDelayedTextListener(timeDelay) { onTextChanged(it) }
    }

    /**
     * Only IME_ACTION_DONE reaches the callback, whose return value decides whether the action is
     * consumed. Every other action is reported as handled.
     */
    fun setOnDoneActionListener(onDoneAction: () -> Boolean) {
        binding.editorSearchTextView.setOnEditorActionListener { _, actionId: Int, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> onDoneAction()
                else -> true
            }
        }
    }

    /**
     * Focus listeners live on the inner edit text, not on this layout, so they see the field's own
     * focus changes.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return binding.editorSearchTextView.onFocusChangeListener
    }

    override fun setOnFocusChangeListener(editTextFocusListener: OnFocusChangeListener?) {
        binding.editorSearchTextView.onFocusChangeListener = editTextFocusListener
    }

    fun setCancelButtonVisibility(isVisible: Boolean) {
        binding.editorSearchCancelButton.isVisible = isVisible
    }

    fun setHint(value: String) {
        binding.editorSearchTextView.hint = value
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one. It runs after the
     * built-in cancel handling.
     */
    fun setCancelButtonClickListener(onClickListener: () -> Unit) {
        outerOnCancelClickListener = onClickListener
    }

    fun setDeleteButtonClickListener(onClickListener: () -> Unit) {
        outerOnDeleteClickListener = onClickListener
    }
}
