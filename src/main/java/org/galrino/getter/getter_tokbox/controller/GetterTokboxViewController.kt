/*
 * Backs one embedded video view per viewId: it opens Flutter channels named with that id, builds a
 * session and camera publisher from Dart arguments, and shows the publisher's view in a black
 * full-size container. Channel handlers call this controller's methods. Session and publisher
 * listeners get the controller plus the event stream handlers and report through them, sharing
 * connectionState as the flag record. With debug on, a main-looper tick requests RTC reports every
 * statsIntervalSeconds, and two stats listeners turn publisher counters into strings sent back
 * over the method channel. doConnect must come before doPublish, since it creates the publisher
 * that doPublish sends.
 */
package org.galrino.getter.getter_tokbox.controller

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.TrafficStats
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Pair
import android.util.Size
import android.view.ViewGroup
import android.widget.FrameLayout

import com.opentok.android.BaseVideoCapturer
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Subscriber

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.Timer
import java.util.TimerTask

import channel.AudioEventStreamHandler
import channel.GetterTokboxMethodCallHandler
import channel.SessionEventStreamHandler
import listener.PublisherViewAttachListener
import model.ConnectionState
import model.OpenTokConfig
import model.PublisherInfo
import org.galrino.getter.getter_tokbox.config.GetterTokboxSessionOptions
import org.galrino.getter.getter_tokbox.listener.GetterTokboxPublisherAudioLevelListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxPublisherAudioStatsListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxPublisherCameraListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxPublisherListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxPublisherMuteListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxSessionConnectionListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxSessionListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxSessionMuteListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxSessionReconnectionListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxSessionSignalListener
import org.galrino.getter.getter_tokbox.listener.GetterTokboxSessionStreamPropertiesListener
import util.CpuUsage
import util.MemoryUsage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetterTokboxViewController(
    private val context: Context,
    private val viewId: Int,
    messenger: BinaryMessenger,
    private val pInfo: PublisherInfo
) {
    /**
     * Count of one-second ticks of statsRunnable. It is never reset, so the interval test in
     * statsRunnable runs on the total since the first enable.
     */
    private var elapsedSeconds = 0

    /**
     * Turns cumulative video counters into per-interval figures. timeStamp is in milliseconds and
     * is converted to seconds. The first callback only seeds the baselines, and a figure is sent
     * once at least statsIntervalSeconds have passed since the last one. Example: 250,000 more
     * bytes over 2 s gives 8 × 250,000 / 2 = 1,000,000 bit/s, sent as 1,000,000 / 1024 = 976kbps.
     */
    private val videoStatsListener = object : PublisherKit.VideoStatsListener {

        override fun onVideoStats(publisherKit: PublisherKit?, stats: Array<PublisherKit.PublisherVideoStats>?) {
            if (stats == null) {
                return
            }
            for (videoStat in stats) {
                val timeInSecond = videoStat.timeStamp / 1000
                // 0.0 marks that there is no baseline yet. These baselines are not reset when
                // debug stats are switched off and on again, so the first interval after
                // re-enabling spans the whole gap.
                if (lastTimestamp == 0.0) {
                    // The first callback
                    lastTimestamp = timeInSecond
                    lastBytesSent = videoStat.videoBytesSent
                }
                if (timeInSecond - lastTimestamp >= statsIntervalSeconds) {
                    // Packet loss needs a previous packet count, so it is skipped in the first
                    // interval. Example: 5 more lost and 95 more sent gives 5 / (95 + 5) = 0.05,
                    // reported as 5.0%. With no new packets, the previous loss is kept.
                    if (lastPacketsSent != 0L) {
                        val packetsLost = videoStat.videoPacketsLost - lastPacketsLost
                        val totalPackets = videoStat.videoPacketsSent - lastPacketsSent + packetsLost
                        packetLoss = if (totalPackets > 0) packetsLost / totalPackets.toDouble() else packetLoss
                    }
                    lastPacketsLost = videoStat.videoPacketsLost
                    lastPacketsSent = videoStat.videoPacketsSent
                    val bitRate = (videoStat.videoBytesSent - lastBytesSent)
                    bitrate = (8 * bitRate / (timeInSecond - lastTimestamp)).toLong()
                    lastTimestamp = timeInSecond
                    lastBytesSent = videoStat.videoBytesSent
                    methodChannel?.invokeMethod(
                        "videoStatsCallback", mapOf(
                            "bitrate" to (bitrate / 1024).toString() + "kbps",
                            "packetLoss" to (packetLoss * 100).toString() + "%",
                        )
                    )
                }

            }
        }

    }

    /**
     * Public so the handlers and listeners can reach it; null before doConnect and after
     * disconnect or release.
     */
    var session: Session? = null

    /**
     * Null before doConnect and after disconnect or release; every use goes through ?.
     */
    var publisher: Publisher? = null


    private val subscribers = ArrayList<Subscriber>()

    /**
     * Holds the publisher's view; getContainer hands it to the embedding view.
     */
    private val container = FrameLayout(context)

    private val cameraManager: CameraManager =
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager

    private val config = OpenTokConfig()
    /**
     * Shared with handlers and listeners through getConnectionState; the request flags are set by
     * the methods of this class.
     */
    private val connectionState = ConnectionState()
    /**
     * A separate, empty PublisherInfo exposed by getEventState; pInfo only supplies the publisher
     * name.
     */
    private val eventState = PublisherInfo()
    private var debugEnabled = false
    /**
     * Seconds between reported figures; set from duration when debug is enabled.
     */
    private var statsIntervalSeconds = 1
    /**
     * Baseline for computeUploadSpeed, taken at construction and again on each enable.
     */
    private var lastTxBytes = TrafficStats.getTotalTxBytes()

    /**
     * Parses each RTC report array for the first outbound video entry and reports its resolution,
     * fps, quality limitation reason and device figures. Any JSON error, such as a missing kind or
     * qualityLimitationReason, is swallowed and ends processing of that stats entry without a
     * callback.
     */
    private val rtcStatsReportListener = object : PublisherKit.PublisherRtcStatsReportListener {

        // Last (timestamp, framesSent) per ssrc, so fps is a difference between consecutive
        // reports of the same stream.
        private val ssrcFrameDataMap: HashMap<Int, Pair<Long, Int>> = HashMap(3)
        private val defaultSsrcFrameData: Pair<Long, Int> = Pair(0L, 0)


        override fun onRtcStatsReport(publisherKit: PublisherKit?, stats: Array<PublisherKit.PublisherRtcStats>?) {
            if (stats == null) {
                return
            }
            for (rtcStats in stats) {
                try {
                    val jsonArray = JSONArray(rtcStats.jsonArrayOfReports)

                    val numberOfReports = (jsonArray.length())

                    for (i in 0 until numberOfReports) {
                        val statObject = jsonArray.get(i) as JSONObject
                        val type = statObject.getString("type")


                        // outbound-rtp properties
                        if (type == "outbound-rtp" && statObject.getString("kind") == "video") {

                            // general
                            val ssrc = statObject.getInt("ssrc")
                            val timestamp = statObject.getLong("timestamp") // microseconds

                            // fps calculation
                            val framesSent = statObject.getInt("framesSent")

                            // frames sent can be per ssrc, ssrc can be per a single session
                            val frameData = ssrcFrameDataMap.getOrDefault(ssrc, defaultSsrcFrameData)
                            val sentDiff = framesSent - frameData.second
                            // seconds
                            val timeDiff = (timestamp - frameData.first) / 1000000.0
                            // Example: 300 then 330 frames with timestamps 1,000,000 µs apart
                            // gives 30 / 1.0 = 30.0 fps; it is rounded to two decimals below.
                            val currentFps = sentDiff / timeDiff

                            // update values
                            ssrcFrameDataMap[ssrc] = Pair(timestamp, framesSent)


                            val actuallyWidth = statObject.optInt("frameWidth", 0)
                            val actuallyHeight = statObject.optInt("frameHeight", 0)
                            methodChannel?.invokeMethod(
                                "videoRTCStatsCallback", mapOf(
                                    "actuallyResolution" to actuallyWidth.toString() + "x" + actuallyHeight,
                                    "actuallyFps" to (Math.round(currentFps * 100.0) / 100.0).toString(),
                                    "qualityLimitationReason" to statObject.getString("qualityLimitationReason"),
                                    "cpuUsage" to CpuUsage.usage().toString() + "%",
                                    "availableMemory" to MemoryUsage.availableMemory(context),
                                    "uploadSpeed" to computeUploadSpeed(),
                                )
                            )
                            // Only the first matching report in each array is sent.
                            break
                        }
                    }
                } catch (e: JSONException) {
                }
            }
        }

    }

    /**
     * Baselines that videoStatsListener keeps across callbacks; lastTimestamp is in seconds.
     */
    private var lastTimestamp = 0.0
    private var bitrate = 0L
    private var packetLoss = 0.0

    private var lastBytesSent = 0L
    private var lastPacketsLost = 0L
    private var lastPacketsSent = 0L

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Ticks once a second on the main thread and reschedules itself before doing any work. While
     * debug is on, every statsIntervalSeconds ticks it asks the publisher for an RTC report, which
     * arrives at rtcStatsReportListener. It keeps rescheduling until
     * removeCallbacksAndMessages(null) clears the handler.
     */
    private val statsRunnable = object : Runnable {
        override fun run() {
            elapsedSeconds++
            handler.postDelayed(this, 1000)
            if (debugEnabled && elapsedSeconds % statsIntervalSeconds == 0) {
                publisher?.getRtcStatsReport()
            }
        }
    }

    /**
     * Channel names end in viewId so each embedded view talks on its own channels. These fields
     * become null after clearReferences, which is why every use goes through ?.
     */
    private var methodChannel: MethodChannel? =
        MethodChannel(messenger, "getter_tokbox_method_channel_$viewId")
    private var eventChannel: EventChannel? =
        EventChannel(messenger, "getter_tokbox_event_channel_$viewId")
    private var audioEventChannel: EventChannel? =
        EventChannel(messenger, "getter_tokbox_event_channel_audio_$viewId")


    /**
     * Handlers receive this controller during construction; init attaches them to the channels.
     */
    private var methodCallHandler: MethodChannel.MethodCallHandler? =
        GetterTokboxMethodCallHandler(this)
    private var sessionEventHandler: SessionEventStreamHandler? = SessionEventStreamHandler(this)
    private var audioEventHandler: AudioEventStreamHandler? = AudioEventStreamHandler(this)


    /**
     * Reads credentials and options from the call, builds a new session and publisher, wires every
     * session listener and starts connecting. Each argument key must be present with the stated
     * type, otherwise the cast throws. An invalid config is only logged; the session is still
     * built and connected. The return value is connectionState.isConnected as it stands right
     * after connect is called; the connection result reaches the listeners.
     */
    fun doConnect(call: MethodCall): Boolean {
        Log.i(">>>>>$TAG", "GetterTokboxViewController doConnect")

        connectionState.connectRequested = true
        sessionEventHandler?.onConnecting()

        if (call.arguments != null) {
            val arguments: MutableMap<String, Any> = call.arguments?.let {
                it as MutableMap<String, Any>
            }!!
            config.apiKey = (arguments["apiKey"] as String)
            config.sessionId = (arguments["sessionId"] as String)
            config.token = (arguments["token"] as String)
            config.frontCamera = (arguments["frontCamera"] as Boolean)
            config.muted = (arguments["muted"] as Boolean)
            config.mirror = (arguments["mirror"] as Boolean)
            config.effect = (arguments["effect"] as Boolean)
        }


        if (!config.isValid) {
            Log.e(
                ">>>>>$TAG",
                "Invalid OpenTokConfig. " + config.validationMessage
            )
        }

        val session = Session.Builder(
            this.context,
            config.apiKey,
            config.sessionId
        )
            .sessionOptions(GetterTokboxSessionOptions())
            .build()

        Log.i(">>>>>$TAG", "GetterTokboxViewController setSessionListener")
        // Created here, before connect, so the publisher view is already in the container and
        // ready for doPublish.
        createPublisher()


        session.setSessionListener(GetterTokboxSessionListener(this, sessionEventHandler))

        session.setConnectionListener(
            GetterTokboxSessionConnectionListener(
                this,
                sessionEventHandler
            )
        )

        session.setMuteListener(GetterTokboxSessionMuteListener(this, sessionEventHandler))

        session.setReconnectionListener(
            GetterTokboxSessionReconnectionListener(
                this,
                sessionEventHandler
            )
        )

        session.setStreamPropertiesListener(
            GetterTokboxSessionStreamPropertiesListener(
                this,
                sessionEventHandler
            )
        )

        session.setSignalListener(GetterTokboxSessionSignalListener())

        session.connect(config.token)

        Log.i(">>>>>$TAG", "GetterTokboxViewController connect")



        // Stored only after connect is called; a later doConnect replaces this field and the
        // publisher field.
        this.session = session

        return connectionState.isConnected
    }

    /**
     * Sends the publisher built in doConnect. With no session, it only sets publishRequested and
     * notifies the event handler.
     */
    fun doPublish() {
        Log.i(">>>>>$TAG", "GetterTokboxViewController doPublish")

        connectionState.publishRequested = true
        sessionEventHandler?.onPublishing()

        session?.publish(publisher)

        Log.i(">>>>>$TAG", "GetterTokboxViewController doPublish complete...")

    }


    /**
     * Flips the effect flag only while a publisher exists and returns the flag either way.
     */
    fun toggleEffect(): Boolean {
        if (publisher != null) {
            config.effect = !config.effect
        }
        return config.effect
    }

    @Throws(CameraAccessException::class)
    fun getOutputSizes(cameraId: String): Array<Size> {
        val cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId)
        return cameraCharacteristics
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!.getOutputSizes(ImageFormat.YUV_420_888)
    }

    fun getConnectionState(): ConnectionState {
        return connectionState
    }

    fun getEventState(): PublisherInfo {
        return eventState
    }

    /**
     * Returns the average transmitted bytes per second since the previous call, using TrafficStats
     * totals for the whole device rather than this stream alone. It assumes one call per interval,
     * as made from rtcStatsReportListener. Integer division truncates: 3,500,000 bytes over 1 s
     * exceeds 1,048,576 and gives 3MB/s; 2,000 bytes gives 1KB/s.
     */
    private fun computeUploadSpeed(): String {
        val currentTxBytes = TrafficStats.getTotalTxBytes()
        val uploadSpeed = (currentTxBytes - lastTxBytes) / statsIntervalSeconds
        lastTxBytes = currentTxBytes
        if (uploadSpeed > 1024 * 1024) {
            return (uploadSpeed / 1024 / 1024).toString() + "MB/s"
        } else if (uploadSpeed > 1024) {
            return (uploadSpeed / 1024).toString() + "KB/s"
        }
        return uploadSpeed.toString() + "B/s"
    }


    fun getContainer(): FrameLayout {
        return container
    }

    /**
     * Builds the camera publisher with a 128 × 1024 bit/s audio bitrate, attaches every publisher
     * listener, adds its view to the container and marks the publisher ready. When the view is a
     * GLSurfaceView, its surface is placed above the containing window. The stats listeners are
     * attached later, by updateDebugStats.
     */
    private fun createPublisher() {
        val publisher = Publisher.Builder(context)
            .name(pInfo.name)
            .scalableScreenshare(true)
            .audioBitrate(128 * 1024)
            .build()

        publisher.setPublisherListener(
            GetterTokboxPublisherListener(
                this,
                sessionEventHandler
            )
        )

        publisher.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeCamera)

        publisher.setCameraListener(
            GetterTokboxPublisherCameraListener(
                this,
                sessionEventHandler
            )
        )

        publisher.setAudioLevelListener(
            GetterTokboxPublisherAudioLevelListener(
                this,
                audioEventHandler
            )
        )

        publisher.setAudioStatsListener(
            GetterTokboxPublisherAudioStatsListener(
                this,
                sessionEventHandler
            )
        )

        publisher.setMuteListener(GetterTokboxPublisherMuteListener(this, sessionEventHandler))

        publisher.view.addOnAttachStateChangeListener(PublisherViewAttachListener(this))

        publisher.setStyle(
            BaseVideoRenderer.STYLE_VIDEO_SCALE,
            BaseVideoRenderer.STYLE_VIDEO_FILL
        )

        container.addView(publisher.view)
        if (publisher.view is GLSurfaceView) {
            (publisher.view as GLSurfaceView).setZOrderOnTop(true)
        }

        this.connectionState.isPublisherReady = true
        sessionEventHandler?.onPublisherCreated()

        Log.i(">>>>>$TAG", "GetterTokboxViewController TextrueView")
        this.publisher = publisher
    }


    /**
     * Switches only the publisher's video type to screen; with no publisher it does nothing.
     */
    fun startScreenShare(path: String) {
        publisher?.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeScreen)
    }


    /**
     * True when the camera lists BACKWARD_COMPATIBLE among its capabilities; a camera reporting no
     * capability array counts as false.
     */
    @Throws(CameraAccessException::class)
    fun isBackwardCompatible(cameraId: String): Boolean {
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)

        val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
        capabilities?.forEach {
            if (it == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true if the specified camera device has depth output capability.
     */
    @Throws(CameraAccessException::class)
    fun isRawCapable(cameraId: String): Boolean {
        // findOppositeCameraIndex uses this to skip such cameras; a missing capability array gives
        // false.
        val characteristics = cameraManager.getCameraCharacteristics(cameraId)

        val capabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
        capabilities?.forEach {
            if (it == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_DEPTH_OUTPUT) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the index in cameraIdList of the first other camera that faces the other way, has
     * YUV sizes, is backward compatible and has no depth output, or -1 if none qualifies.
     * currentCameraIndex must be a valid index into that list, since it is looked up before the
     * loop. Example: with 0 back-facing, 1 a front depth camera and 2 a plain front camera, the
     * result is 2.
     */
    @Throws(CameraAccessException::class)
    fun findOppositeCameraIndex(currentCameraIndex: Int): Int {
        val cameraIdList = cameraManager.cameraIdList

        // Any value other than LENS_FACING_FRONT, or a missing one, counts as not front-facing.
        val currentCameraFacing =
            cameraManager.getCameraCharacteristics(cameraIdList[currentCameraIndex])
                .get(CameraCharacteristics.LENS_FACING)?.equals(CameraCharacteristics.LENS_FACING_FRONT)
                ?: false

        cameraIdList?.forEachIndexed { index, id ->
            if (index == currentCameraIndex) {
                return@forEachIndexed
            }

            val camera =
                cameraManager.getCameraCharacteristics(id)

            // Holds true when the candidate is front-facing. Equal values mean the same side, so
            // the candidate is skipped.
            val facingBack = camera.get(CameraCharacteristics.LENS_FACING)
                ?.equals(CameraCharacteristics.LENS_FACING_FRONT) ?: false


            if (currentCameraFacing == facingBack) {
                return@forEachIndexed
            }


            val outputSizes = getOutputSizes(id)
            val hasSizes = outputSizes.size > 0


            val isRawCapable = isRawCapable(id)
            val isBackwardCompatible = isBackwardCompatible(id)


            if (hasSizes && isBackwardCompatible && !isRawCapable) {
                return index
            }
        }

        return -1
    }

    fun switchToCamera() {
        publisher?.setPublisherVideoType(PublisherKit.PublisherKitVideoType.PublisherKitVideoTypeCamera)
    }

    /**
     * Swaps the publisher's capturer to the camera chosen by findOppositeCameraIndex and flips
     * frontCamera only when one is found. If the capturer does not implement CaptureSwitch, -1 is
     * passed as the current index. Returns the frontCamera flag, unchanged when there is no
     * publisher or no match.
     */
    @Throws(CameraAccessException::class)
    fun switchCamera(): Boolean {
        var cameraIndex = -1

        publisher?.also {
            val videoCapturer = it.capturer

            val switchVideoCapturer = videoCapturer as? BaseVideoCapturer.CaptureSwitch
            cameraIndex = findOppositeCameraIndex(switchVideoCapturer?.cameraIndex ?: -1)

            if (cameraIndex >= 0) {
                switchVideoCapturer?.swapCamera(cameraIndex)
                config.frontCamera = !config.frontCamera
            }

        }


        return config.frontCamera
    }

    /**
     * Turns debug stats on or off. A call that repeats the current state does nothing, so duration
     * is only read when switching on. Enabling resets the upload-speed baseline, attaches both
     * stats listeners and restarts the tick, removing pending callbacks first so two statsRunnable
     * chains never run at once. A missing or non-Int duration means 1 second.
     */
    fun updateDebugStats(call: MethodCall) {
        val args = call.arguments as Map<String, Any>
        val isEnabled = args["debug"] as? Boolean ?: false

        if (isEnabled == debugEnabled) {
            return
        }

        debugEnabled = isEnabled

        // this will only get called if a change is detected
        if (isEnabled) {
            statsIntervalSeconds = args["duration"] as? Int ?: 1
            lastTxBytes = TrafficStats.getTotalTxBytes()
            publisher?.setVideoStatsListener(videoStatsListener)
            publisher?.setRtcStatsReportListener(rtcStatsReportListener)
            handler.removeCallbacksAndMessages(null)
            handler.post(statsRunnable)
        } else {
            handler.removeCallbacksAndMessages(null)
            publisher?.setVideoStatsListener(null)
            publisher?.setRtcStatsReportListener(null)
        }
    }

    /**
     * Marks the view ready once a call carries this controller's viewId; a later mismatch does not
     * clear it. The argument must be an Int, else the cast throws.
     */
    fun checkViewId(call: MethodCall): Boolean {
        val viewId = (call.arguments as Map<*, *>)["viewId"] as Int
        Log.i(
            ">>>>>$TAG", "MethodChannel init " + viewId
        )
        if (this.viewId == viewId) {
            this.connectionState.isViewReady = true
        }
        return this.connectionState.isViewReady
    }

    /**
     * Reads the effect name, which must be a String, then flips the effect flag without checking
     * for a publisher, unlike toggleEffect. Returns the new flag.
     */
    fun loadEffect(call: MethodCall): Boolean {

        Log.i(
            ">>>>>$TAG", "JORDAN::: Before Invoking load Effect"
        )
        val name = (call.arguments as Map<*, *>)["name"] as String
        Log.i(
            ">>>>>$TAG", "MethodChannel init " + name
        )

        config.effect = !config.effect



        return config.effect
    }


    /**
     * Inverts the capturer's local-render mirroring and keeps config.mirror in step with it. With
     * no publisher, the stored flag is returned unchanged.
     */
    fun toggleMirror(): Boolean {

        publisher?.also {
            if (it.capturer.captureSettings.mirrorInLocalRender) {
                this.config.mirror = false
                it.capturer.captureSettings.mirrorInLocalRender = config.mirror
            } else {
                this.config.mirror = true
                it.capturer.captureSettings.mirrorInLocalRender = config.mirror
            }
        }

        return this.config.mirror
    }


    /**
     * Flips whether audio is published. muted is stored as the inverse, so the method returns true
     * after muting.
     */
    fun toggleAudio(): Boolean {
        // Mute or unmute the audio stream
        publisher?.also {
            val audio = it.publishAudio

            it.publishAudio = !audio
            this.config.muted = !it.publishAudio
        }
        return this.config.muted
    }

    /**
     * Stops the capturer on a new Timer thread with zero delay, so the caller does not wait.
     * publisher is read when the task runs, not when it is scheduled.
     */
    fun stopCapturer() {
        Timer().schedule(object : TimerTask() {
            override fun run() {
                publisher?.capturer?.onStop()
            }
        }, 0)
    }

    /**
     * Forwards the pause to the session; returns true even when there is no session.
     */
    fun pauseSession(): Boolean {

        session?.onPause()

        return true
    }

    fun clearContainer() {
        container.removeAllViews()
    }


    fun resumeSession(): Boolean {
        session?.onResume()

        return true
    }


    /**
     * Needs a String under path, else the cast throws. It switches the video type and always
     * returns true.
     */
    fun startScreenSharing(call: MethodCall): Boolean {
        val screenPath = (call.arguments as Map<*, *>)["path"] as String
        Log.i(
            ">>>>>$TAG", "GetterTokboxViewController startScreenSharing Path: " + screenPath
        )
        startScreenShare(screenPath)
        return true
    }

    /**
     * Goes back to the camera video type; returns true even without a publisher.
     */
    fun stopScreenSharing(): Boolean {

        switchToCamera()
        return true
    }

    fun handleValue(call: MethodCall): Boolean {
        val value = (call.arguments as Map<*, *>)["value"] as String
        return true
    }

    /**
     * Drops what the ended session held: the stats ticks, the publisher's view, the session.
     */
    fun release() {
        // Removing callbacks stops statsRunnable, which would otherwise reschedule itself every
        // second.
        handler.removeCallbacksAndMessages(null)
        clearContainer()
        publisher = null
        session = null
    }

    /**
     * Drops the channels and stream handlers. Afterwards, every ?. use of them in this class is
     * skipped, including the stats callbacks and the event notifications.
     */
    fun clearReferences() {
        audioEventHandler = null
        sessionEventHandler = null
        eventChannel = null
        audioEventChannel = null
        methodChannel = null
    }


    /**
     * Tears down in this order: unsubscribe each subscriber, unpublish, remove the publisher view,
     * mark the state disconnected and notify, then ask the session to disconnect. With no session
     * it returns at once, leaving disconnectRequested unset.
     */
    fun disconnect() {
        if (session == null) return
        this.connectionState.disconnectRequested = true

        sessionEventHandler?.onDisconnecting()

        for (subscriber in subscribers) {
            session?.unsubscribe(subscriber)
        }

        session?.unpublish(publisher)

        clearContainer()
        publisher = null

        this.connectionState.isDisconnected = true
        sessionEventHandler?.onDisconnected()

        session?.disconnect()
        this.session = null
    }


    /**
     * Stops the stats tick, records the dispose request and disconnects. Returns
     * connectionState.isDisposed as that object holds it.
     */
    fun dispose(): Boolean {

        handler.removeCallbacksAndMessages(null)

        this.connectionState.disposeRequested = true
        disconnect()

        return this.connectionState.isDisposed
    }


    companion object {
        private const val TAG = "getter_tokbox"
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block runs after
     * every property above and the channels and handlers already exist when they are wired here.
     * The container fills its parent with a black background.
     */
    init {
        Log.i(">>>>>$TAG", "GetterTokboxViewController init")

        this.methodChannel?.setMethodCallHandler(this.methodCallHandler)
        this.eventChannel?.setStreamHandler(this.sessionEventHandler)
        this.audioEventChannel?.setStreamHandler(this.audioEventHandler)

        this.container.setBackgroundColor(Color.BLACK)
        this.container.setLayoutParams(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

}
