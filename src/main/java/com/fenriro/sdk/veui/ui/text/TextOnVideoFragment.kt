/*
 * Edits a single text overlay on a video. The fragment restores the text, alignment, colors, fill
 * and font of an existing text effect, and on processing renders the typed lines into a bitmap. It
 * reports that bitmap to whichever parent fragment or host context implements
 * OnTextEffectChangeHandler. The handler is looked up in onAttach and cleared in onDetach, so
 * callbacks made while detached are dropped. processText removes, adds or replaces the effect
 * depending on whether the text is empty and whether previousEffect is set. getResultBitmap writes
 * textScale, which processText then reads for a new effect.
 */
package com.fenriro.sdk.veui.ui.text

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.InputFilter
import android.text.TextPaint
import android.util.Log
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ext.extractTextLink
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.utils.multipleTextAsBitmap
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.TextOnVideoAlignment
import com.fenriro.sdk.veui.ui.editor.EditorViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import kotlin.math.min

class TextOnVideoFragment : AbstractTextFragment() {

    companion object {

        /**
         * Upper bound for the paint's text size in getResultBitmap; any size above it is carried
         * by textScale instead.
         */
        private const val MAXIMUM_TEXT_SIZE = 256.0f
        const val TAG = "TextOnVideoFragment"
        /**
         * Size, padding and radius are multiplied by this before rendering, and a new effect is
         * added with scale textScale * 0.25, which cancels it: a 48 text size renders at 192 and
         * is added at scale 0.25.
         */
        private const val TEXT_BITMAP_SCALE_FACTOR = 4.0f

        /**
         * @return a new instance of [TextOnVideoFragment].
         */
        @JvmStatic
        fun newInstance() = TextOnVideoFragment()
    }

    private val editorViewModel: EditorViewModel by sharedViewModel()

    /**
     * The effect being edited; null means processText will add a new effect rather than change
     * one.
     */
    var previousEffect: ObjectEffect.TextEffect? = null
    private var textChangeHandler: OnTextEffectChangeHandler? = null
    /**
     * Ratio of the requested bitmap text size to the capped size, rewritten on every
     * getResultBitmap call.
     */
    var textScale = 1f

    override val supportsAppearanceParams: Boolean
        get() = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host context when both implement the handler.
        textChangeHandler = when {
            parentFragment is OnTextEffectChangeHandler -> parentFragment as OnTextEffectChangeHandler
            getContext() is OnTextEffectChangeHandler -> getContext() as OnTextEffectChangeHandler
            else -> {
                // With no handler found, every callback below is skipped through the safe calls.
                Log.wtf(
                    this::class.java.simpleName,
                    when {
                        getContext() == null -> "Fragment not attached to host"
                        else -> "Can not get ${OnTextEffectChangeHandler::class.java.simpleName} callback"
                    }
                )
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        textChangeHandler = null
    }

    override fun onDone() {
        closeTextFragment()
        textChangeHandler?.onTextEditorDone()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The length filter is installed before initTextParams sets the restored text, so TextView
        // filtering applies to that text too.
        initView()
        editorViewModel.loadTextFonts()
        initTextParams()
        invalidateState()
    }

    private fun createNewTextAppearanceParams(): TextOnVideoAppearanceParams {
        val text = this.text
        val link = text.extractTextLink()

        // When extractTextLink finds something, that result becomes the displayed text and the
        // full typed text is kept in link; otherwise link is null. initTextParams reverses this by
        // preferring link.
        return TextOnVideoAppearanceParams(
            text = link ?: text,
            link = link?.let { text },
            alignmentType = binding.editorTextActionsView.currentTextAlignment.index,
            foregroundColorRes = currentForegroundTextColorRes,
            backgroundColorRes = currentBackgroundTextColorRes,
            typefaceIndex = typefaceAdapter.checkedTypefaceIndex,
            isTextFillBackground = binding.editorTextActionsView.isTextFillBackground,
            textFontName = typefaceAdapter.currentFontName,
            isCaptionEffect = false
        )
    }

    override fun processText() {
        val previousEffect = previousEffect
        val newTextAppearanceParams = createNewTextAppearanceParams()
        val length = newTextAppearanceParams.text.length

        // Empty text removes the effect being edited, or does nothing when there is none.
        if (length == 0) {
            if (previousEffect != null) {
                textChangeHandler?.onTextEditorEffectRemoved(previousEffect)
            }
            return
        }

        val textSize = binding.editorTextInputText.textSize
        //If effect has link use the biggest possible size
        val bitmapTextSize =
            if (binding.editorTextInputText.text.toString().extractTextLink() != null) {
                binding.editorTextInputText.getBiggestTextSize()
            } else {
                textSize
            }
        val resultBitmap = getResultBitmap(
            binding.editorTextInputText,
            bitmapTextSize * TEXT_BITMAP_SCALE_FACTOR,
            textBackgroundPadding * TEXT_BITMAP_SCALE_FACTOR,
            binding.editorTextInputText.textBackgroundRadius * TEXT_BITMAP_SCALE_FACTOR
        )
        if (previousEffect == null) {
            textChangeHandler?.onTextEditorEffectAdded(
                resultBitmap, newTextAppearanceParams, textScale * 0.25f
            )
        } else {
            val previousCoordinatesParams = previousEffect.coordinatesParams

            val newWidth = resultBitmap.width.toFloat()
            val newHeight = resultBitmap.height.toFloat()
            // Keeps the overlay centered on its old spot: old x 100 and width 200 with a new width
            // of 300 gives x 50.
            val newX = previousCoordinatesParams.x - (newWidth - previousCoordinatesParams.width) / 2
            val newY = previousCoordinatesParams.y - (newHeight - previousCoordinatesParams.height) / 2
            var newScale = previousCoordinatesParams.scale
            val newRotation = previousCoordinatesParams.rotation

            // A text that starts off the left edge and is wider than 80% of the video gets scaled down
            if (newX < 0f) {
                val width = editorViewModel.preferredVideoSize.width * 0.8f
                // The zero checks keep the division finite; the formula reduces to width /
                // newWidth, so an 800 limit (1000 px video) and a 1600 px bitmap give scale 0.5.
                if (newWidth != 0f && newScale != 0f && newWidth > width) {
                    newScale = previousCoordinatesParams.scale *
                        (1f * width / (previousCoordinatesParams.scale * newWidth))
                }
            }

            val newCoordinatesParams = ObjectEffectCoordinatesParams(
                x = newX,
                y = newY,
                width = newWidth,
                height = newHeight,
                scale = newScale,
                rotation = newRotation
            )
            // copy keeps every other field of the previous effect, replacing only appearance,
            // coordinates and bitmap.
            val value = previousEffect.copy(
                appearanceParams = newTextAppearanceParams,
                coordinatesParams = newCoordinatesParams,
                bitmap = resultBitmap
            )
            textChangeHandler?.onTextEditorEffectChanged(value)
        }
    }

    private fun getResultBitmap(
        view: EditText,
        textSize: Float,
        textBackgroundPadding: Float,
        textBackgroundRadius: Float
    ): Bitmap {
        val lines = ArrayList<String>()
        val layout = view.layout
        val link = view.text.toString().extractTextLink()

        // Lines come from the view's layout, so wrapped lines become separate entries; the layout
        // must already exist.
        for (i in 0 until view.lineCount) {
            val start = layout.getLineStart(i)
            val end = layout.getLineEnd(i)
            view.text?.subSequence(start, end)?.toString()?.replace("\n", "")?.let { line ->
                lines.add(line)
            }
        }
        // Limiting too big texts
        val bitmapTextSize = min(textSize, MAXIMUM_TEXT_SIZE)
        // Example: requested 320 is capped to 256, so textScale is 1.25, and padding 40 is passed
        // as 32 to stay proportional to the capped size.
        textScale = textSize / bitmapTextSize
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.textSize = bitmapTextSize
            color = binding.editorTextInputText.currentTextColor
            typeface = binding.editorTextInputText.typeface
        }
        val textBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Foreground color comes from the input view, while background comes from the stored
            // color resource.
            color = ContextCompat.getColor(requireContext(), currentBackgroundTextColorRes)
        }
        return requireContext().multipleTextAsBitmap(
            lines,
            link,
            paint,
            textBackgroundPaint,
            fillBackground = binding.editorTextActionsView.isTextFillBackground,
            alignmentType = binding.editorTextActionsView.currentTextAlignment.value,
            textBackgroundPadding = textBackgroundPadding / textScale,
            textBackgroundRadius = textBackgroundRadius / textScale
        )
    }

    private fun initTextParams() {
        val binding = this.binding
        // Nothing is restored for a new effect or one without appearance params.
        val previousEffect = previousEffect ?: return
        val params = previousEffect.appearanceParams ?: return
        // The link field holds the full original text when present, so it is preferred over the
        // shortened text.
        val text: String = params.link.takeIf { it != null } ?: params.text
        binding.editorTextInputText.apply {
            setText(text)
            setSelection(text.length)
        }

        binding.editorTextActionsView.currentTextAlignment =
            TextOnVideoAlignment.findByIndex(params.alignmentType)


        // Restore the previous color resources
        currentForegroundTextColorRes = params.foregroundColorRes
        currentBackgroundTextColorRes = params.backgroundColorRes

        binding.editorTextActionsView.isTextFillBackground = params.isTextFillBackground
    }

    private fun initView() {
        // -1 means no limit; += appends to the existing filters instead of replacing them.
        val textMaxExpect = editorViewModel.editorConfig.textOnVideoMaxSymbols.takeIf { it != -1 } ?: return
        binding.editorTextInputText.apply {
            filters += InputFilter.LengthFilter(textMaxExpect)
        }
    }

    private fun observeData() {
        editorViewModel.textFontsData.nonNull().observe(viewLifecycleOwner) { textFonts ->
            typefaceAdapter.submitList(textFonts) {
                // The font is chosen only after the adapter has the list: first a case-insensitive
                // name match, falling back to the first font. Without a stored name, the stored
                // index is clamped, so index 7 with three fonts picks index 2. An empty list
                // applies nothing.
                if (textFonts.isNotEmpty()) {
                    val textFontName = previousEffect?.appearanceParams?.textFontName.orEmpty()
                    if (textFontName.isNotEmpty()) {
                        val tf =
                            textFonts.firstOrNull { it.name.equals(textFontName, ignoreCase = true) }
                        applySelectedTypeface(tf ?: textFonts[0])
                    } else {
                        val fontIndex = previousEffect?.appearanceParams?.typefaceIndex ?: 0
                        applySelectedTypeface(
                            textFonts[fontIndex.coerceIn(0, textFonts.lastIndex)]
                        )
                    }
                }
            }
        }
    }
}
