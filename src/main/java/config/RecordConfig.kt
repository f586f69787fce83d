package config

import android.content.Context
import io.flutter.plugin.common.MethodCall
import java.io.File
import java.io.IOException

/**
 * One recording's settings from a start call. A null [path] streams the PCM to the Dart side
 * instead of writing a file; [legacyRecorder] selects the platform MediaRecorder.
 */
class RecordConfig(
    val path: String?,
    val encoder: EncoderType,
    val bitRate: Int,
    val sampleRate: Int,
    val numChannels: Int,
    val legacyRecorder: Boolean,
) {
    companion object {
        /** Reads the start call; an unknown encoder or an output folder that can't be made throws IOException. */
        @JvmStatic
        fun parse(call: MethodCall, context: Context): RecordConfig {
            val encoderName = call.argument<String>("encoder")
            val encoder = EncoderType.values().firstOrNull { it.desc == encoderName }
                ?: throw IOException("Unknown encoder: $encoderName")
            val path = call.argument<String>("path")
            val folder = path?.let { File(it).absoluteFile.parentFile }
            if (folder != null && !folder.isDirectory && !folder.mkdirs()) {
                throw IOException("Cannot create folder $folder")
            }
            val androidConfig = call.argument<Map<String, Any?>>("androidConfig")
            return RecordConfig(
                path,
                encoder,
                call.argument<Int>("bitRate") ?: 128000,
                call.argument<Int>("sampleRate") ?: 44100,
                call.argument<Int>("numChannels") ?: 2,
                androidConfig?.get("useLegacy") as Boolean? ?: false,
            )
        }
    }
}
