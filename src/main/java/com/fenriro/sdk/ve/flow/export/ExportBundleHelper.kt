/*
 * Reads export results from a Bundle whose payload sits in a nested bundle under export_output.
 * Blur effects arrive as a JSON string parsed by ExportBlurSerializer; audio effects arrive as an
 * array of typed objects.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Bundle
import org.json.JSONArray
import org.json.JSONException

object ExportBundleHelper {
    /**
     * Returns an empty string if the nested bundle or a String under the pixelate key is absent.
     */
    private fun extractExportedBlurEffects(exportData: Bundle): String {
        if (exportData.containsKey("export_output")) {
            val resultBundle = exportData["export_output"] as? Bundle ?: return ""

            if (resultBundle.containsKey(ExportBlurSerializer.KEY_PIXELATE_EFFECTS)
                && resultBundle[ExportBlurSerializer.KEY_PIXELATE_EFFECTS] is String
            ) {
                return resultBundle[ExportBlurSerializer.KEY_PIXELATE_EFFECTS] as String
            }
        }
        return ""
    }

    private inline fun <reified T> getExportedEffects(
        exportData: Bundle,
        effectsKey: String
    ): List<T> {
        if (exportData.containsKey("export_output")) {
            val resultBundle =
                exportData["export_output"] as? Bundle
                    ?: return emptyList()
            // Set before reading so objects of T's class can be unmarshalled.
            resultBundle.classLoader = T::class.java.classLoader

            if (resultBundle.containsKey(effectsKey)) {
                val effects = resultBundle[effectsKey]
                // Only an Array value is accepted; elements not of type T are dropped.
                if (effects is Array<*>) {
                    return effects.filterIsInstance<T>()
                }
            }
        }
        return emptyList()
    }

    fun getExportedBlurEffectsData(exportData: Bundle): List<ExportBlurData> {
        val jsonArrayStr = extractExportedBlurEffects(exportData)
        // An empty string is not valid JSON, so JSONArray throws and an empty list is returned.
        return try {
            val jsonArray = JSONArray(jsonArrayStr)
            ExportBlurSerializer.extractBlurData(jsonArray)
        } catch (error: JSONException) {
            emptyList()
        }
    }

    fun getExportedBlurEffectsJsonString(exportData: Bundle): String {
        return extractExportedBlurEffects(exportData)
    }

    fun getExportedMusicEffect(exportData: Bundle): List<MusicEffectExportData> {
        return getExportedEffects<MusicEffectExportData>(exportData, "audio")
    }
}
