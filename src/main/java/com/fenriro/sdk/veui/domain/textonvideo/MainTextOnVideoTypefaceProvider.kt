/*
 * Builds, once at construction, the named typefaces offered for text on video: fonts from the
 * optional array resource first, then the platform's system font map read by reflection. Any
 * exception is logged and leaves the list empty.
 */
package com.fenriro.sdk.veui.domain.textonvideo

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import androidx.annotation.ArrayRes
import com.fenriro.sdk.core.ext.extractFonts
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider

class MainTextOnVideoTypefaceProvider(
    context: Context,
    @ArrayRes private val fontsArrayResId: Int? = null
) : TextOnVideoTypefaceProvider {

    @SuppressLint("DiscouragedPrivateApi")
    override val textOnVideoTypefaceResources: List<TextOnVideoTypeface> =
        try {
            val tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            // Reads the hidden system font map by reflection; if the field is missing or blocked,
            // the catch below yields an empty list.
            val field = tf.javaClass.getDeclaredField("sSystemFontMap")
            field.isAccessible = true
            val systemFontMap = field.get(tf) as Map<*, *>
            // Drops entries whose key is not a String or whose value is not a Typeface.
            val systemFonts = systemFontMap.entries.mapNotNull { font ->
                val fontName = font.key as? String
                val typeface = font.value as? Typeface
                if (typeface != null && fontName != null) {
                    TextOnVideoTypeface(fontName, typeface)
                } else {
                    null
                }
            }
            val assetFonts = if (fontsArrayResId == null) {
                emptyList()
            } else {
                extractFonts(context, fontsArrayResId).map { (fontName, typeface) ->
                    TextOnVideoTypeface(fontName, typeface)
                }
            }
            // Asset fonts come first, so each system font's position shifts with the asset count.
            assetFonts + systemFonts
        } catch (e: Exception) {
            Log.e("TypefaceProvider", "Error while loading system fonts", e)
            emptyList()
        }
}
