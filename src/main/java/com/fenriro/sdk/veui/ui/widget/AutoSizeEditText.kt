package com.fenriro.sdk.veui.ui.widget

import android.text.Layout
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.text.Editable
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.core.ext.disablePasteItem
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ext.setTextSizePx
import java.util.SortedMap
import kotlin.math.roundToInt

/**
 * Edittext which tries to change user font size with minimum impact
 */
class AutoSizeEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = androidx.appcompat.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyle) {
    /**
     * Maximum text height in pixels
     */
    @Px
    var maxTextHeight = HEIGHT_NOT_DEFINED
        set(newValue) {
            // Setting HEIGHT_NOT_DEFINED is ignored, so once a height is set it cannot be cleared;
            // line limits are recomputed only when the value actually changes.
            if (field != newValue && newValue != HEIGHT_NOT_DEFINED) {
                field = newValue
                textSizeToAvailableLines = calculateLinesForTextSizes(newValue)
                recalculateText()
            }
        }
    var onKeyboardClose = { }
    var onTextSizeChanged = { }
    private var ignoreChanging = false
    private var textSizeToAvailableLines = sortedMapOf<Float, Int>()
    private val transformationPaint = TextPaint()
    private var previousText = ""

    init {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeEditText)
        val textSizesResId = styledAttributes.getResourceId(
                styledAttributes.getIndex(R.styleable.AutoSizeEditText_text_size_range),
                View.NO_ID
        )
        // Keys are the configured sp sizes converted to px, e.g. 16sp at density 2.0 becomes 32px;
        // values stay HEIGHT_NOT_DEFINED until maxTextHeight is set. A missing resource leaves the
        // map empty, which turns resizing off.
        textSizeToAvailableLines = try {
            styledAttributes.resources.getIntArray(textSizesResId).asList().map { textSize ->
                Pair(
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP,
                                textSize.toFloat(),
                                styledAttributes.resources.displayMetrics
                        ),
                        HEIGHT_NOT_DEFINED
                )
            }.toMap().toSortedMap()
        } catch (e: Resources.NotFoundException) {
            Log.w("AutoSizeText", e)
            sortedMapOf()
        }
        styledAttributes.recycle()
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                if (!ignoreChanging) {
                    // Snapshot taken before each user edit so deleteLastChanges can restore it;
                    // edits made by deleteLastChanges itself do not overwrite it.
                    previousText = s.toString()
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!ignoreChanging) {
                    recalculateText()
                }
                // One-shot flag: cleared after the single change event caused by the restoring
                // setText.
                ignoreChanging = false
            }
        })
        disablePasteItem()
    }

    private fun calculateLineCount(text: CharSequence, suggestedTextSize: Float): Int {
        transformationPaint.apply {
            set(paint)
            textSize = suggestedTextSize
        }

        // Horizontal padding is subtracted from the view width to get the layout width.
        val width = (width - paddingStart - paddingEnd).coerceAtLeast(0)

        val staticLayout = StaticLayout.Builder.obtain(text, 0, text.length, transformationPaint, width)
                .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
                .setAlignment(layout?.alignment ?: Layout.Alignment.ALIGN_NORMAL)
                .setBreakStrategy(breakStrategy)
                .setHyphenationFrequency(hyphenationFrequency)
                .setIncludePad(includeFontPadding)
                .setEllipsize(ellipsize)
                .build()

        return staticLayout.lineCount
    }

    /**
     * Recalculate possible lines for [textSizeToAvailableLines]
     * @param availableHeight available text height in pixels
     */
    private fun calculateLinesForTextSizes(@Px availableHeight: Int): SortedMap<Float, Int> {
        return textSizeToAvailableLines.mapValues { calculateMaxLines(availableHeight, it.key) }.toSortedMap()
    }

    /**
     * Calculate maximum available lines for a specific font size
     * @param availableHeight available text height in pixels
     * @param fontSize font size in px
     * @return amount of string available for text with height = [availableHeight]
     */
    private fun calculateMaxLines(@Px availableHeight: Int, fontSize: Float): Int {
        transformationPaint.apply {
            set(paint)
            textSize = fontSize
        }
        // Returns the recommended line spacing in px. Example: 40px line, multiplier 1.0, extra 0
        // and 220px available gives 5.5, which is truncated to 5 lines.
        var lineHeight = transformationPaint.getFontMetricsInt(transformationPaint.fontMetricsInt).toFloat()
        lineHeight *= lineSpacingMultiplier
        lineHeight += lineSpacingExtra
        return (availableHeight.toDouble() / lineHeight).toInt()
    }

    private fun deleteExtraLines() {
        val editableText = text ?: return
        val startLineIndex = textSizeToAvailableLines.getValue(textSizeToAvailableLines.firstKey())
        val badLineStart = layout.getLineStart(startLineIndex)
        val resultBadLineStart = if (editableText.getOrNull(badLineStart - 1) == '\n') {
            badLineStart - 1
        } else {
            badLineStart
        }
        editableText.delete(resultBadLineStart, layout.getLineEnd(lineCount - 1))
    }

    private fun deleteLastChanges() {
        val currentCursorPosition = selectionEnd
        val rejectedLength = (text?.length ?: 0) - previousText.length
        // Set before setText so the resulting change event neither recalculates nor replaces
        // previousText.
        ignoreChanging = true
        setText(previousText)
        // Moves the cursor back by the number of rejected characters.
        setSelection((currentCursorPosition - rejectedLength).coerceIn(0, previousText.length))
    }

    /**
     * Calculate biggest available text size for text with string count from [textSizeToAvailableLines]
     */
    private fun findBestSize(text: CharSequence): Float? {
        // Tries configured sizes from largest to smallest; the first whose line count fits its
        // precomputed limit wins.
        textSizeToAvailableLines.entries.reversed().forEach { (textSize, maxLines) ->
            val requiredLineCount = calculateLineCount(text, textSize)
            if (requiredLineCount <= maxLines) {
                return textSize
            }
        }
        // No configured size fits, so step down from the largest size in 0.05px steps until
        // no more lines are needed than fit. Starting at 24px this takes up to 478 layouts;
        // the result is never below 0.1px.
        var textSize = textSizeToAvailableLines.lastKey()
        while (textSize >= SMALLEST_SIZE_TEXT_FONT) {
            val requiredLineCount = calculateLineCount(text, textSize)
            val maxLines = calculateMaxLines(maxTextHeight, textSize)
            if (requiredLineCount <= maxLines) {
                return textSize
            }
            textSize -= TEXT_FONT_STEP_FOR_SMALL_SIZE
        }
        return SMALLEST_SIZE_TEXT_FONT
    }

    /**
     * Recalculate text after user change. If there are some logic problems you need to delete + restore last charter which led to error
     */
    private fun recalculateText() {
        val currentText = text
        // setTypeface can run from the superclass constructor before this class's fields are
        // initialized, so the map may still be null here.
        if (textSizeToAvailableLines == null || currentText == null) return
        // Without configured text sizes there is nothing to resize
        if (textSizeToAvailableLines.isEmpty()) return

        val lines = lineCount
        val minimumSize = textSizeToAvailableLines.firstKey()
        val currentSize = textSize
        when (currentSize) {
            // At the smallest configured size, fewer lines than allowed means the text may grow
            // again, and more lines means the last edit is undone. An exact fit leaves the text
            // unchanged.
            minimumSize -> {
                // Minimum available text size has achieved that means we may have exceeded the available lines
                if (textSizeToAvailableLines.containsKey(currentSize) && lines < textSizeToAvailableLines.getValue(currentSize)) {
                    resizeText(currentText)
                } else if (textSizeToAvailableLines.containsKey(currentSize) && lines > textSizeToAvailableLines.getValue(currentSize)) {
                    deleteLastChanges()
                }
            }
            else -> {
                // There is space for size resize
                resizeText(currentText)
            }
        }
    }

    private fun resizeText(sequence: CharSequence) {
        // No resizing happens until maxTextHeight has been set.
        if (maxTextHeight == HEIGHT_NOT_DEFINED || textSizeToAvailableLines.isEmpty()) {
            return
        }
        val expectedTextSize = findBestSize(sequence)
        if (expectedTextSize != null) {
            setTextSizePx(expectedTextSize)
        } else {
            setTextSizePx(textSizeToAvailableLines.firstKey())
            post { recalculateText() }
        }
    }

    /**
     * Get the biggest possible text size. Helpful if you want to align text for many editors to one size
     */
    fun getBiggestTextSize(): Float = textSizeToAvailableLines.keys.sorted().lastOrNull() ?: 0f

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // Back key release is consumed and reported as keyboard close instead of reaching the IME.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onKeyboardClose.invoke()
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        onTextSizeChanged.invoke()
    }

    override fun setTypeface(typeface: Typeface?) {
        super.setTypeface(typeface)
        // A new typeface changes font metrics, so the per-size line limits must be recomputed. The
        // null check covers calls from the superclass constructor.
        if (textSizeToAvailableLines != null && maxTextHeight != HEIGHT_NOT_DEFINED) {
            textSizeToAvailableLines = calculateLinesForTextSizes(maxTextHeight)
            recalculateText()
        }
    }

    companion object {
        private const val HEIGHT_NOT_DEFINED = -1
        /**
         * Sizes here are in px, matching the map keys.
         */
        private const val SMALLEST_SIZE_TEXT_FONT = 0.1f
        private const val TEXT_FONT_STEP_FOR_SMALL_SIZE = 0.05f
    }
}
