/*
 * Routes Flutter method-channel calls to RecordingSession objects, kept in a map keyed by the
 * caller's recorderId. Every call must carry a recorderId. "create" builds and stores a session.
 * Every other method first looks that session up and fails if it is absent, so create must come
 * before any other call for an ID, and dispose ends the session's life. Recording commands go to
 * the session or its recorder, while encoder, device and permission queries answer from Android
 * system services. disposeSession tears a session down and removes it from the map.
 */
package recorder

import app.permissions.PermissionResultHandler
import config.EncoderType
import config.RecordConfig

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaCodecList
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/**
 * Handles method calls from the Record plugin and manages recording sessions.
 * Each recording session is identified by a unique recorder ID and can be started,
 * paused, resumed, stopped, cancelled or disposed.
 */
class RecordMethodHandler(
    val activityHolder: PermissionResultHandler,
    val messenger: BinaryMessenger,
    val context: Context,
) : MethodChannel.MethodCallHandler {
    /**
     * Shared across calls and safe for concurrent access. A second "create" with the same ID
     * overwrites the entry without disposing the earlier session.
     */
    val sessions = ConcurrentHashMap<String, RecordingSession>()

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val recorderId = call.argument<String>("recorderId")

        // Checked before the method name, so even queries that never use the session fail without
        // an ID.
        if (recorderId.isNullOrEmpty()) {
            result.error(
                "record",
                "Call missing mandatory parameter recorderId.",
                null,
            )
            return
        }

        if (call.method == "create") {
            try {
                // If construction throws, the error reply leaves no entry for this ID, or keeps
                // whatever entry was there before.
                sessions[recorderId] = RecordingSession(context, recorderId, messenger)
                result.success(null)
            } catch (e: Exception) {
                result.error(
                    "record",
                    "Cannot create recording configuration.",
                    e.message,
                )
            }
            return
        }

        // Done for every method except create, so isEncoderSupported, hasPermission and
        // listInputDevices also need a created, undisposed session.
        val session = sessions[recorderId]
        if (session == null) {
            result.error(
                "record",
                "Recorder has not yet been created or has already been disposed.",
                null,
            )
            return
        }

        when (call.method) {
            "isRecording" -> {
                // A session whose recorder is null reports false rather than an error.
                val isRecording = session.recorder?.isRecording() == true
                result.success(isRecording)
            }

            "startStream" -> {
                try {
                    val config = RecordConfig.parse(call, context)

                    // Streaming is refused for legacy configurations. The IOException thrown here
                    // reaches the catch below and is answered with the generic configuration
                    // message.
                    if (config.legacyRecorder) {
                        throw IOException(
                            "Cannot stream audio while using the legacy recorder",
                        )
                    }

                    // The session receives the result and is left to reply. Only IOException is
                    // caught here, so other exceptions leave this handler.
                    session.startStream(config, result)
                } catch (e: IOException) {
                    result.error(
                        "record",
                        "Cannot create recording configuration.",
                        e.message,
                    )
                }
            }

            "cancel" -> {
                try {
                    // With no recorder this just replies success.
                    session.recorder?.cancel()
                    result.success(null)
                } catch (e: Exception) {
                    result.error("record", e.message, e.cause)
                }
                // Runs after the reply, whether cancel succeeded or threw.
                session.cleanup()
            }

            "resume" -> {
                try {
                    session.recorder?.resume()
                    result.success(null)
                } catch (e: Exception) {
                    result.error("record", e.message, e.cause)
                }
            }

            "isPaused" -> {
                val isPaused = session.recorder?.isPaused() == true
                result.success(isPaused)
            }

            "stop" -> {
                try {
                    val currentRecorder = session.recorder
                    // Stopping when there is no recorder replies null instead of an error.
                    if (currentRecorder == null) {
                        result.success(null)
                    } else {
                        // The reply is sent from the callback with the path it receives, so
                        // success may arrive after this branch has returned.
                        currentRecorder.stop { path -> result.success(path) }
                    }
                } catch (e: Exception) {
                    result.error("record", e.message, e.cause)
                } finally {
                    // Runs whether stop threw or not, and also when there was no recorder. It runs
                    // as soon as stop() returns, which need not wait for the callback.
                    session.reset()
                }
            }

            "pause" -> {
                try {
                    session.recorder?.pause()
                    result.success(null)
                } catch (e: Exception) {
                    result.error("record", e.message, e.cause)
                }
            }

            "start" -> {
                try {
                    val config = RecordConfig.parse(call, context)

                    // Same path as startStream but without the legacy check, so a legacy
                    // configuration is passed on to the session.
                    session.startStream(config, result)
                } catch (e: IOException) {
                    result.error(
                        "record",
                        "Cannot create recording configuration.",
                        e.message,
                    )
                }
            }

            "isEncoderSupported" -> {
                val encoderDesc = call.argument<String>("encoder")!!
                // Maps the encoder description to a MIME type. All three AAC variants share
                // "audio/mp4a-latm", WAV and 16-bit PCM share "audio/raw", and an unrecognised
                // description gives null, which is answered as unsupported.
                val mime: String? = when (encoderDesc) {
                    EncoderType.AacLc.desc,
                    EncoderType.AacEld.desc,
                    EncoderType.AacHe.desc,
                    -> "audio/mp4a-latm"

                    EncoderType.AmrNb.desc -> "audio/3gpp"
                    EncoderType.AmrWb.desc -> "audio/amr-wb"
                    EncoderType.Wav.desc, EncoderType.Pcm16bits.desc -> "audio/raw"
                    EncoderType.Opus.desc -> "audio/opus"
                    EncoderType.Flac.desc -> "audio/flac"
                    else -> null
                }

                val isSupported = when {
                    mime == null -> false
                    // Raw PCM needs no codec, so it is reported as supported without a query.
                    mime == "audio/raw" -> true
                    else -> {
                        // For any other type, such as "audio/flac", it scans the regular codecs
                        // for any encoder that lists that type, ignoring case. Decoders are
                        // skipped.
                        val codecList = MediaCodecList(
                            MediaCodecList.REGULAR_CODECS,
                        )
                        codecList.codecInfos.any { info ->
                            info.isEncoder &&
                                info.supportedTypes.any { it.equals(
                                    mime,
                                    ignoreCase = true,
                                ) }
                        }
                    }
                }

                result.success(isSupported)
            }

            "hasPermission" -> {
                // Capture the result callback for use in permission result handler
                val originalResult = ResultCallback(result)
                // Without an attached activity no permission can be checked or requested, so the
                // answer is false.
                val activity = activityHolder.activity

                if (activity == null) {
                    result.success(false)
                    return
                }

                // Checked against the activity; if the permission is already granted, the reply is
                // true and no request is made.
                val hasRecordAudioPermission = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.RECORD_AUDIO,
                ) == PackageManager.PERMISSION_GRANTED
                if (hasRecordAudioPermission) {
                    result.success(true)
                    return
                }

                // Request permission with callback
                activityHolder.pendingResult = originalResult
                // This branch returns without replying. The answer is left to whatever reads
                // pendingResult, and the ResultCallback stored there turns a grant flag into
                // success(granted).
                ActivityCompat.requestPermissions(
                    activityHolder.activity!!,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    PERMISSION_REQUEST_CODE,
                )
            }

            "listInputDevices" -> {
                val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                val audioDevices =
                    audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)

                // Keeps only source devices and drops telephony, remote submix and echo reference
                // endpoints.
                val isInputDevice: (AudioDeviceInfo) -> Boolean = { device ->
                    device.isSource &&
                        device.type !in setOf(
                        AudioDeviceInfo.TYPE_TELEPHONY,
                        AudioDeviceInfo.TYPE_REMOTE_SUBMIX,
                        AudioDeviceInfo.TYPE_ECHO_REFERENCE,
                    )
                }
                val inputDevices = audioDevices.filter(
                    isInputDevice,
                ).map { device ->
                    val label = buildString {
                        // The label is built as product name, then type and optional address in
                        // parentheses. For example, a built-in mic becomes the product name
                        // followed by "(built-in microphone, " plus its address and ")".
                        append(device.productName)
                        append(" (")

                        // Append device type
                        append(
                            when (
                                device.type
                            ) {
                                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "Bluetooth A2DP"

                                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "Bluetooth " +
                                    "telephony SCO"

                                AudioDeviceInfo.TYPE_BLE_HEADSET -> "BLE headset"
                                AudioDeviceInfo.TYPE_BLE_SPEAKER -> "BLE speaker"
                                AudioDeviceInfo.TYPE_BLE_BROADCAST -> "BLE broadcast"
                                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "built-in " +
                                    "earpiece"

                                AudioDeviceInfo.TYPE_BUILTIN_MIC -> "built-in" +
                                    " microphone"

                                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "built-in " +
                                    "speaker"

                                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER_SAFE -> "built-" +
                                    "in speaker safe"

                                AudioDeviceInfo.TYPE_USB_DEVICE -> "USB device"
                                AudioDeviceInfo.TYPE_USB_HEADSET -> "USB headset"
                                AudioDeviceInfo.TYPE_USB_ACCESSORY -> "USB accessory"
                                AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "wired " +
                                    "headphones"

                                AudioDeviceInfo.TYPE_WIRED_HEADSET -> "wired headset"

                                AudioDeviceInfo.TYPE_HDMI -> "HDMI"
                                AudioDeviceInfo.TYPE_HDMI_ARC -> "HDMI audio return " +
                                    "channel"

                                AudioDeviceInfo.TYPE_HDMI_EARC -> "HDMI enhanced ARC"
                                AudioDeviceInfo.TYPE_AUX_LINE -> "auxiliary line-" +
                                    "level connectors"

                                AudioDeviceInfo.TYPE_LINE_ANALOG -> "line analog"
                                AudioDeviceInfo.TYPE_LINE_DIGITAL -> "line digital"
                                AudioDeviceInfo.TYPE_FM -> "FM"
                                AudioDeviceInfo.TYPE_TELEPHONY -> "telephony"
                                AudioDeviceInfo.TYPE_REMOTE_SUBMIX -> "remote submix"
                                AudioDeviceInfo.TYPE_DOCK -> "dock"
                                AudioDeviceInfo.TYPE_IP -> "IP"
                                AudioDeviceInfo.TYPE_HEARING_AID -> "hearing aid"
                                AudioDeviceInfo.TYPE_BUS -> "bus"
                                AudioDeviceInfo.TYPE_ECHO_REFERENCE -> "echo reference"
                                AudioDeviceInfo.TYPE_FM_TUNER -> "FM tuner"
                                AudioDeviceInfo.TYPE_TV_TUNER -> "TV tuner"
                                // Types not listed here fall to the else branch, giving "unknown="
                                // plus the numeric type, so unlisted device types still get a
                                // label.
                                AudioDeviceInfo.TYPE_UNKNOWN -> "unknown"
                                else -> "unknown=${device.type}"
                            },
                        )

                        // Address is exposed from API 28 (Pie)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // Below API 28 the address and its comma are left out, giving just
                            // "(type)".
                            append(", ${device.address}")
                        }

                        append(")")
                    }

                    // Device IDs are sent as strings, not integers.
                    mapOf("id" to device.id.toString(), "label" to label)
                }

                // An empty list is sent when no device passes the filter.
                result.success(inputDevices)
            }

            "getAmplitude" -> {
                // The amplitudes() result is read by index, with 0 as current and 1 as max. With
                // no recorder the reply is null rather than a map.
                val amp = session.recorder?.amplitudes()
                result.success(
                    amp?.let {
                        mapOf("current" to it[0], "max" to it[1])
                    },
                )
            }

            "dispose" -> {
                // Replies success even if releasing the recorder failed, because disposeSession
                // ignores those errors.
                disposeSession(session, recorderId)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Teardown runs in this order. It releases the recorder, then always runs cleanup, reset and
     * drops the recorder. Next it detaches both event channel handlers and clears the channels.
     * Last, it removes the map entry, so later calls for this ID get the not-created error.
     */
    fun disposeSession(session: RecordingSession, recorderId: String) {
        try {
            session.recorder?.dispose()
        } catch (ignored: Exception) {
            // Errors while releasing the recorder are ignored.
        } finally {
            // Inside finally, so cleanup, reset and dropping the recorder happen even when dispose
            // throws.
            session.cleanup()
            session.reset()
            session.recorder = null
        }

        // Clearing the handler before dropping the reference detaches the old stream handler from
        // the channel.
        session.streamChannel?.setStreamHandler(null)
        session.streamChannel = null

        session.amplitudeChannel?.setStreamHandler(null)
        session.amplitudeChannel = null

        // Removed last, after teardown, and keyed by the given ID rather than by the session
        // object.
        sessions.remove(recorderId)
    }

    companion object {
        /**
         * Passed to requestPermissions, which reports it back with the activity's permission
         * result so that result can be matched to this request.
         */
        private const val PERMISSION_REQUEST_CODE = 1001
    }
}
