/*
 * Draws a temperature sticker: an optional rounded background box, an icon bitmap, and text built
 * from the weather provider held by the state handler's SmartStickerConfig. Size depends on
 * alignment: Top uses a fixed area plus padding, while Left fits the icon, a 45-pixel gap and the
 * text width. Text and its bounds are computed once, on first access, so a later change in the
 * provider's reading does not alter this instance's text. Drawing places the box, icon and text
 * relative to size.
 */
package ly.img.android.pesdk.backend.sticker_smart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import ly.img.android.R
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.ImageSize
import ly.img.android.pesdk.backend.model.chunk.MultiRect
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.smart.sticker.SmartSticker
import ly.img.android.pesdk.smart.sticker.WeatherProvider
import kotlin.math.roundToInt

open class SmartWeatherSticker(
    context: Context,
    @ColorInt textColor: Int,
    @DrawableRes val icon: Int,
    @ColorInt color: Int = Color.TRANSPARENT,
    val iconAlignment: IconAlignment
) : SmartSticker(context) {

    private val configLazy = lazy { stateHandler.getStateModel(SmartStickerConfig::class.java) }
    private val stickerConfig: SmartStickerConfig
        get() = configLazy.value as SmartStickerConfig

    val imageSource = ImageSource.create(icon).also { it.setContext(context) }

    val drawableFont = getDrawableFont(SmartSticker.Font.OpenSans)
    /**
     * Padding applies only when a background colour is given; a transparent colour puts the icon
     * at the edge.
     */
    val padding = if (color == Color.TRANSPARENT) 0f else 150f
    val boxPaint: Paint? = if (color != Color.TRANSPARENT) Paint().also {
        it.isAntiAlias = true
        it.color = color
    } else null

    val textPaint = TextPaint().also {
        it.typeface = drawableFont.getTypeface()
        it.isAntiAlias = true
        it.isFilterBitmap = true
        it.textAlign = Paint.Align.LEFT
        it.textSize = fontSize
        it.color = textColor
    }

    /**
     * Computed once on first access; textBounds is derived from this value and is cached too.
     */
    private val textLazy = lazy { generateText() }
    val text: String
        get() = textLazy.value

    private val textBoundsLazy = lazy { drawableFont.getTextBounds(text, fontSize) }

    val textBounds: MultiRect
        get() = textBoundsLazy.value

    enum class IconAlignment {
        Top, Left
    }

    /**
     * Left example: icon 300×300, text width 500, padding 150 gives (300+45+500+300)×(300+300) =
     * 1145×600.
     */
    override fun calculateSize(): ImageSize {
        return when(iconAlignment) {
            IconAlignment.Top -> ImageSize(
                (1024 + 2 * padding).roundToInt(),
                (1047 + 2 * padding).roundToInt()
            )
            IconAlignment.Left -> ImageSize(
                (imageSource.size.width + 45 + textBounds.getWidth() + 2 * padding).roundToInt(),
                (imageSource.size.height + 2 * padding).roundToInt()
            )
        }
    }

    // todo get rid of magic numbers
    override fun draw(canvas: Canvas) {
        // The box is drawn only when a background colour was given; the pooled rect is recycled
        // right after use.
        boxPaint?.let {
            val boxRect = MultiRect.obtain(0, 0, size.width, size.height)
            canvas.drawRoundRect(
                boxRect, CORNER_RADIUS, CORNER_RADIUS, it
            )
            boxRect.recycle()
        }
        val iconSize = imageSource.size
        imageSource.bitmap?.let { image ->
            when(iconAlignment) {
                IconAlignment.Top -> {
                    // The icon is drawn at its own pixel size, offset by the padding.
                    val rectAbove = MultiRect.obtain(padding, padding, iconSize.width + padding, iconSize.height + padding)
                    val rectPaint = Paint()
                    rectPaint.isAntiAlias = true
                    canvas.drawBitmap(image, null, rectAbove, rectPaint)
                    rectAbove.recycle()
                    // Centres the text by subtracting its bounds' centre from half the width, with
                    // the baseline set so its bottom sits padding above the lower edge.
                    canvas.drawText(
                        text,
                        (size.width / 2f) - textBounds.centerX(),
                        size.height - textBounds.getBottom() - padding,
                        textPaint
                    )
                }
                IconAlignment.Left -> {
                    val rectBehind = MultiRect.obtain(padding, padding, iconSize.width + padding, iconSize.height + padding)
                    val rectPaint = Paint()
                    rectPaint.isAntiAlias = true
                    canvas.drawBitmap(image, null, rectBehind, rectPaint)
                    rectBehind.recycle()
                    // Right-aligns the text so it ends padding from the right edge; the baseline
                    // sits at 115 plus padding, less the top bound.
                    canvas.drawText(
                        text,
                        size.width - textBounds.getRight() - padding,
                        115 - textBounds.getTop() + padding,
                        textPaint
                    )
                }
            }
        }
    }

    /**
     * Returns "Error" without a provider and "––" plus the unit when the temperature is null.
     */
    open fun generateText(): String {
        val provider = stickerConfig.provider
        provider?.let {
            val temperature = it.getTemperature()
            val temp_unit = it.getTemperatureUnit()
            val temp_unit_symbol = when(temp_unit) {
                WeatherProvider.TempUnit.Fahrenheit -> "°F"
                WeatherProvider.TempUnit.Celsius -> "°C"
                WeatherProvider.TempUnit.Kelvin -> "°K"
            }
            // toInt drops any fraction, so 21.7 in Celsius gives "21°C".
            return "${temperature?.toInt() ?: "––" }${temp_unit_symbol}"

        }
        return "Error"
    }

    private companion object {
        @Keep
        const val PROVIDER_NAME = "WeatherProvider"
        /**
         * Used for both the x and y corner radii of the background box.
         */
        const val CORNER_RADIUS = 210f
        const val fontSize = 320f
        @JvmField
        var defaultText : (Context?) -> String = { it?.getString(R.string.brivatix_smart_sticker_temperature_default_text) ?: "Wait..." }
    }
}
