/*
 * Converts blur effect data to and from org.json objects. createExportBlurDataJsonObject writes
 * the same key names that extractBlurData reads back, with the coordinates nested under their own
 * object, so the output of one can be read back by the other. extractBlurData walks a JSON array
 * and keeps only the entries that parse completely.
 */
package com.fenriro.sdk.ve.flow.export

import com.fenriro.sdk.core.ext.getFloat
import org.json.JSONArray
import org.json.JSONObject

object ExportBlurSerializer {
    /**
     * Public so ExportBundleHelper can find the blur JSON string in the export output bundle under
     * the same key.
     */
    const val KEY_PIXELATE_EFFECTS = "pixelate"
    private const val KEY_BLUR_ID = "id"
    private const val KEY_BLUR_TYPE = "type"
    private const val KEY_BLUR_START_TIME = "startTime"
    private const val KEY_BLUR_END_TIME = "endTime"
    private const val KEY_BLUR_PARAMS = "params"
    private const val KEY_BLUR_X = "x"
    private const val KEY_BLUR_Y = "y"
    private const val KEY_BLUR_WIDTH = "width"
    private const val KEY_BLUR_HEIGHT = "height"
    private const val KEY_BLUR_RADIUS = "radius"
    private const val KEY_BLUR_SCALE = "scale"

    /**
     * Called only inside the runCatching in extractBlurData, so an exception here drops the whole
     * entry.
     */
    private fun JSONObject.toCoordinateParams(): ExportBlurData.CoordinateParams {
        return ExportBlurData.CoordinateParams(
            x = this.getFloat(KEY_BLUR_X),
            y = this.getFloat(KEY_BLUR_Y),
            width = this.getFloat(KEY_BLUR_WIDTH),
            height = this.getFloat(KEY_BLUR_HEIGHT),
            radius = this.getFloat(KEY_BLUR_RADIUS)
        )
    }

    fun createExportBlurDataJsonObject(data: ExportBlurData): JSONObject {
        return JSONObject(
            mapOf(
                KEY_BLUR_ID to data.id,
                KEY_BLUR_TYPE to data.type,
                KEY_BLUR_START_TIME to data.startTime,
                KEY_BLUR_END_TIME to data.endTime,
                KEY_BLUR_PARAMS to data.params.toJson()
            )
        )
    }

    private fun ExportBlurData.CoordinateParams.toJson(): JSONObject {
        return JSONObject(
            mapOf(
                KEY_BLUR_X to x,
                KEY_BLUR_Y to y,
                KEY_BLUR_WIDTH to width,
                KEY_BLUR_HEIGHT to height,
                KEY_BLUR_RADIUS to radius
            )
        )
    }

    fun extractBlurData(sourceJsonArray: JSONArray): List<ExportBlurData> {
        val result = mutableListOf<ExportBlurData>()

        // Each element is parsed on its own; a non-object element or a missing or mistyped field
        // throws, runCatching swallows it, and the loop continues, so three entries with one bad
        // yield two, in order.
        for (i in 0 until sourceJsonArray.length()) {
            // Malformed entries are skipped
            runCatching {
                val jsonBlurData = sourceJsonArray.getJSONObject(i)
                ExportBlurData(
                    id = jsonBlurData.getString(KEY_BLUR_ID),
                    type = jsonBlurData.getString(KEY_BLUR_TYPE),
                    startTime = jsonBlurData.getLong(KEY_BLUR_START_TIME),
                    endTime = jsonBlurData.getLong(KEY_BLUR_END_TIME),
                    params = jsonBlurData.getJSONObject(KEY_BLUR_PARAMS).toCoordinateParams()
                )
            }.onSuccess {
                result.add(it)
            }
        }

        return result
    }
}
