/*
 * Serves the Flutter channel video_editor with two operations on the video named by the url
 * argument. mute copies only the video tracks into a new MP4 in the cache directory, keeping the
 * rotation, and answers on the calling thread. trim hands the range to a VideoComposer on a
 * background executor. TranscodeCallback answers on the activity's UI thread and, after one
 * failure, calls startTranscode again with scaleFlag raised. The engine must be attached first,
 * since that sets channel and context, and trim also needs an attached activity.
 */
package app.video

import android.app.Activity
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.util.Size
import app.composer.VideoComposer
import app.scaling.ScaleMode
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executors

class VideoEditorPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    lateinit var channel: MethodChannel
    lateinit var context: Context
    lateinit var activity: Activity

    // Counts failed transcodes; once set, the output is scaled down to 1280x720.
    var scaleFlag = 0;

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "video_editor")
        channel.setMethodCallHandler(this)

        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
    }

    fun createOutputPath(): String {
        // createTempFile makes an empty file with a unique name in the cache directory, which the
        // writer then overwrites, so no two calls share a path.
        return File.createTempFile("gtv-video-editor-", ".mp4", context.cacheDir).absolutePath
    }

    fun startTranscode(
        inputPath: String?,
        outputPath: String,
        startTime: Int,
        endTime: Int,
        result: MethodChannel.Result
    ) {
        // A missing url is answered with success(null), not with an error.
        if (inputPath == null) {
            result.success(null)
            return
        }
        val composer = VideoComposer(inputPath, outputPath)
        composer.startTime = startTime
        composer.endTime = endTime
        composer.listener = TranscodeCallback(this, result, outputPath, inputPath, startTime, endTime)
        // Only TranscodeCallback raises scaleFlag, after a failure, so first attempts leave the
        // size settings alone while retries fit the video inside 1280x720, keeping its aspect.
        if (scaleFlag > 0) {
            composer.scaleMode = ScaleMode.PRESERVE_ASPECT_FIT
            composer.outputSize = Size(1280, 720)
        }
        // Only start when the composer is not already running.
        if (composer.engine == null) {
            if (composer.executor == null) {
                composer.executor = Executors.newSingleThreadExecutor()
            }
            // compose runs on the executor's thread, so this returns at once and the listener
            // answers the result later.
            composer.executor.execute { composer.compose() }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val inputPath: String? = call.argument<String>("url")
        when {
            call.method == "mute" -> {
                val outputPath = createOutputPath()

                val extractor = MediaExtractor()
                // mute requires url; a missing one throws here, before the muxer is created.
                extractor.setDataSource(inputPath!!)
                val trackCount = extractor.trackCount
                // Set up muxer
                val muxer = MediaMuxer(
                    outputPath,
                    MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
                )
                // Maps extractor track index to muxer track index. Only video tracks are selected,
                // so every sample read later has a key here and audio is left out of the output.
                val trackIndexMap = HashMap<Int, Int>(trackCount)
                var maxSize = -1
                for (i in 0 until trackCount) {
                    val format = extractor.getTrackFormat(i)
                    var mime = format.getString(MediaFormat.KEY_MIME)
                    mime!!.startsWith("audio/")
                    if (mime.startsWith("video/")) {
                        extractor.selectTrack(i)
                        val dstIndex = muxer.addTrack(format)
                        trackIndexMap[i] = dstIndex
                        // The buffer must hold the largest sample of any selected track. With
                        // limits 65536 and 1048576 it gets 1048576; if no track declares one,
                        // DEFAULT_BUFFER_SIZE of 8192 bytes is used.
                        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                            val newSize: Int = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                            if (newSize > maxSize) maxSize = newSize
                        }
                    }
                }
                if (maxSize < 0) maxSize = DEFAULT_BUFFER_SIZE
                val metaRetriever = MediaMetadataRetriever()
                // setOrientationHint must come before muxer.start(), so the rotation is read from
                // the source first.
                metaRetriever.setDataSource(inputPath)

                // Copy the rotation value from the video to the new muxer
                val rotationString =
                    metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                metaRetriever.release()
                if (rotationString != null) {
                    // toInt throws on a non-numeric value, and a negative rotation leaves the hint
                    // unset.
                    val rotation = rotationString.toInt()
                    if (rotation >= 0) {
                        muxer.setOrientationHint(rotation)
                    }
                }

                val buffer = ByteBuffer.allocate(maxSize)
                val bufferInfo = MediaCodec.BufferInfo()
                try {
                    muxer.start()
                    while (true) {
                        bufferInfo.offset = 0
                        // readSampleData returns a negative count once the selected tracks are
                        // exhausted, which ends the loop.
                        bufferInfo.size = extractor.readSampleData(buffer, 0)
                        if (bufferInfo.size < 0) {
                            bufferInfo.size = 0
                            break
                        } else {
                            bufferInfo.presentationTimeUs = extractor.sampleTime
                            bufferInfo.flags = extractor.sampleFlags
                            val trackIndex = extractor.sampleTrackIndex
                            muxer.writeSampleData(
                                trackIndexMap[trackIndex]!!,
                                buffer, bufferInfo
                            )
                            extractor.advance()
                        }
                    }
                    // Stop flushes the file before release. The muxer is released even if a step
                    // above throws.
                    muxer.stop()
                } finally {
                    muxer.release()
                    extractor.release()
                }

                // Answered only after the whole copy, on the thread that called onMethodCall.
                result.success(outputPath)
            }
            call.method == "trim" -> {
                val outputPath = createOutputPath()
                // Both times must arrive as doubles and are truncated toward zero, so 2.9 becomes
                // 2.
                val startTime = call.argument<Double>("start_time")!!
                val endTime = call.argument<Double>("end_time")!!
                startTranscode(inputPath, outputPath, startTime.toInt(), endTime.toInt(), result)
            }
            else -> {
                result.notImplemented()
            }
        }
    }
}
