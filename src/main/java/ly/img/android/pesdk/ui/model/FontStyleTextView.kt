package ly.img.android.pesdk.ui.model

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.ui.text.R

/**
 * Text is never drawn as glyphs; it is turned into a path, scaled and centered in draw().
 */
open class FontStyleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

  val drawBounds: MultiRect = MultiRect.obtain()
  val drawPath: Path
  val drawPaint: TextPaint
  val defaultText = resources.getText(R.string.pesdk_text_button_fontPreview).toString()

  // Matches every character that is not a letter, number, punctuation or separator,
  // so symbols are stripped from the preview text.
  val textRegex = "[^\\p{L}\\p{N}\\p{P}\\p{Z}]"

  var cachedText: CharSequence? = null
  var cachedResult = ""
  fun stripText(text: CharSequence): String {
    // The cache is keyed by equality, so drawing the same text again skips recompiling the regex.
    // cachedText starts as null, so the first call always computes.
    if (text == cachedText) return cachedResult
    val result = Pattern.compile(textRegex).matcher(text).replaceAll("")

    cachedText = text
    cachedResult = result
    return result
  }

  init {
    includeFontPadding = false

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    } else {
      setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    drawPath = Path()
    drawPaint = TextPaint().apply {
      style = Paint.Style.FILL
    }
  }

  /**
   * Final because init calls it while the object is still being constructed, before any subclass
   * state exists.
   */
  final override fun setLayerType(layerType: Int, paint: Paint?) {
    super.setLayerType(layerType, paint)
  }

  /**
   * super.draw is skipped, so neither the TextView's own text nor its background is drawn.
   */
  @SuppressLint("MissingSuperCall")
  override fun draw(canvas: Canvas) {
    drawPaint.color = textColors.getColorForState(drawableState, textColors.defaultColor)
    drawPaint.typeface = typeface

    // The path is created at ten times the text size and the canvas is scaled down again later.
    drawPaint.textSize = textSize * 10f

    // Text made only of symbols strips to blank and falls back to defaultText.
    val drawText = stripText(text)
      .takeIf { !it.isBlank() }
      ?: defaultText

    drawPaint.getTextPath(
      drawText,
      0,
      drawText.length, 0f, 0f, drawPath
    )

    // Now we calculate the size of the path and save the left, right, bottom and top as drawBounds.
    drawPath.computeBounds(drawBounds, false)

    // Now we scale the canvas down so our font path is now the right size.
    canvas.scale(0.1f, 0.1f, width / 2f, height / 2f)

    // Now we calculate the center of the view and transform it with our path bounds.
    val transformX = -drawBounds.left + (width - drawBounds.width) / 2f
    // Centers the bounds on the view's midpoint, which is also the scale pivot, so it stays
    // centered after scaling. For example, width 200 and bounds left 10, width 100 give transformX
    // = -10 + 50 = 40.
    val transformY = -drawBounds.top + (height - drawBounds.height) / 2f

    //Draw path
    canvas.translate(transformX, transformY)
    canvas.drawPath(drawPath, drawPaint)
  }

}
