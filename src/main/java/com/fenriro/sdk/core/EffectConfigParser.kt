package com.fenriro.sdk.core

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.ext.getBooleanOrNull
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import org.json.JSONException as b
import org.json.JSONObject as c

/**
 * This reads fields from an effect's config.json. Every getter falls back to null, 0 or false when
 * the file or the field is unavailable.
 */
internal class EffectConfigParser {

    companion object {
        private const val CONFIG_FILE_NAME = "config.json"
        private const val KEY_TEXT_ON_MASK_AREAS = "userTextAreas"
        private const val KEY_TEXT_AREA = "area"
        private const val KEY_RECORDING_DURATION = "recordDuration"
        private const val KEY_SUPPORTS_INTENSITY = "supportsIntensity"
        private const val LOG_TAG = "EffectPlayerHelper"
    }

    private fun extractRecordingDuration(loadedEffect: String): Long {
        try {
            // On a parse failure or a missing key, the warning is logged and 0 is returned.
            val root = c(loadedEffect)
            // The config stores seconds, so 15 becomes 15000 ms.
            return TimeUnit.SECONDS.toMillis(root.getLong(KEY_RECORDING_DURATION))
        } catch (e: b) {
            Log.w(LOG_TAG, e)
        }
        return 0L
    }

    private fun getConfigFilePath(effectUri: Uri): String {
        // config.json is appended as the last path segment of the effect URI.
        val uriBuilder = effectUri.buildUpon()
                .appendPath(CONFIG_FILE_NAME)

        return uriBuilder.build().toString()
    }

    /**
     * Loads effect configuration file "config.json" from the given [configJsonPath] location
     * and returns it as a string JSON
     *
     * @param configJsonPath path to config.json file.
     *
     * @return String JSON if "config.json" was successfully loaded from the provided path.
     * Otherwise returns null.
     */
    private fun loadEffectConfigJson(configJsonPath: String): String? {
        try {
            val fis = FileInputStream(File(configJsonPath))
            val bytes = ByteArray(fis.available())
            fis.read(bytes)
            fis.close()
            // The file contents are decoded as UTF-8.
            return String(bytes, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            Log.w("EffectConfigParser", e)
        }
        // if there is an error in loading the config, fall back to the default values
        return null
    }

    /**
     * Returns true if effect supports intensity; false - otherwise.
     */
    fun isEffectSupportsIntensity(effectUri: String): Boolean {
        val effectPath = loadEffectConfigJson(getConfigFilePath(Uri.parse(effectUri))) ?: return false
        val root = try {
            c(effectPath)
        } catch (e: b) {
            Log.w(LOG_TAG, e)
            return false
        }
        // A missing supportsIntensity key counts as false.
        return root.getBooleanOrNull(KEY_SUPPORTS_INTENSITY) ?: false
    }

    /**
     * Returns Text Area JSON field. Note that the field exists only for the Mask Text capable effects
     */
    fun getEffectTextArea(effectUri: Uri): String? {
        val configPath = getConfigFilePath(effectUri)
        val json = loadEffectConfigJson(configPath)
        return if (json != null) {
            extractMaskTextArea(json)
        } else null
    }

    /**
     * Returns Recording Duration duration. Note that the field exists only for video recording capable effects
     */
    fun getEffectDuration(effectUri: Uri): Long {
        val configPath = getConfigFilePath(effectUri)
        val json = loadEffectConfigJson(configPath)
        return if (json != null) {
            extractRecordingDuration(json)
        } else 0L
    }

    private fun extractMaskTextArea(loadedEffect: String): String? {
        try {
            val root = c(loadedEffect)
            val userTextAreas = root.getJSONArray(KEY_TEXT_ON_MASK_AREAS)
            // Only the first text area is used, and an empty array yields null.
            if (userTextAreas.length() > 0) {
                val textArea = userTextAreas.getJSONObject(0)
                return textArea.getString(KEY_TEXT_AREA)
            }
        } catch (e: b) {
            Log.w("EffectConfigParser", e)
        }
        return null
    }

    /**
     * Takes given value in between 0 and 100 inclusively, divides it by 100, and multiplies it by 1.5.
     * The result can be in between 0 and 1.5 inclusively.
     *
     * @param valueInPercents a value in percents in between 0 and 100 inclusively
     * @return a value in between 0 and 1.5 inclusively
     */
    fun calculateIntensityValue(valueInPercents: Int): Float {
        // For example, 50 gives 0.75 and 100 gives 1.5. The input is not clamped, so 200 gives
        // 3.0.
        return valueInPercents * 1.5f / 100f
    }
}
