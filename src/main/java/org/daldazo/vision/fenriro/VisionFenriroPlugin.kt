package org.daldazo.vision.fenriro

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.license.FenriroVideoEditor
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.ve.di.VeSdkKoinStarter
import com.fenriro.sdk.ve.flow.VideoCreationActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.daldazo.vision.fenriro.music.MusicActivity
import org.daldazo.vision.fenriro.music.MusicBean

/**
 * The Dart side's way to the music picker and the video-creation screen. It keeps the chosen music,
 * the theme mode the screens use and, while one is open, the video-creation activity.
 *
 * Channel [CHANNEL]: setThemeMode {mode: 0 light, else dark}; openMusicPicker, answered with
 * {title, path} of the chosen track or null; openVideoCreation (initializes the SDK's licence with the
 * app's token, R.string.vision_fenriro_license_token, and starts the SDK's Koin), answered with the
 * exported videos' paths or null when nothing was exported, or the error LICENSE when the licence
 * library refuses the token.
 */
class VisionFenriroPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler,
    Application.ActivityLifecycleCallbacks {

    companion object {
        const val CHANNEL = "org.daldazo.vision.fenriro/plugin"

        @JvmStatic
        var instance: VisionFenriroPlugin? = null

        /** The track last chosen in the music picker and its downloaded file. */
        @JvmStatic
        var musicFilePair: Pair<MusicBean, File>? = null

        /** 0 for the light theme, anything else for the dark one. */
        @JvmStatic
        var themeMode = 0
    }

    /** The video-creation screen, from its creation until it is destroyed or the export returns. */
    var videoActivity: VideoCreationActivity? = null

    private var channel: MethodChannel? = null
    private var application: Application? = null
    private var musicLauncher: ActivityResultLauncher<Intent>? = null
    private var videoLauncher: ActivityResultLauncher<Intent>? = null
    private var activity: ComponentActivity? = null
    private var pending: MethodChannel.Result? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        instance = this
        application = binding.applicationContext as Application
        application?.registerActivityLifecycleCallbacks(this)
        channel = MethodChannel(binding.binaryMessenger, CHANNEL).also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        application?.unregisterActivityLifecycleCallbacks(this)
        if (instance === this) instance = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val host = binding.activity as ComponentActivity
        activity = host
        val registry = host.activityResultRegistry
        musicLauncher = registry.register("vision_fenriro_music", ActivityResultContracts.StartActivityForResult()) {
            val track = it.data?.getParcelableExtra<TrackData>(MusicActivity.EXTRA_RESULT_TRACK_DATA)
            reply(track?.let { data -> mapOf("title" to data.title, "path" to data.localUri.path) })
        }
        videoLauncher = registry.register("vision_fenriro_video", IntegrationAppExportVideoContract()) { result ->
            reply((result as? ExportResult.Success)?.videoList?.map { it.sourceUri.toString() })
        }
    }

    override fun onDetachedFromActivity() {
        musicLauncher?.unregister()
        videoLauncher?.unregister()
        musicLauncher = null
        videoLauncher = null
        activity = null
        reply(null)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    override fun onDetachedFromActivityForConfigChanges() {
        val kept = pending
        pending = null
        onDetachedFromActivity()
        pending = kept
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "setThemeMode" -> {
                themeMode = call.argument<Int>("mode") ?: 0
                result.success(null)
            }
            "openMusicPicker" -> launch(result, musicLauncher) { Intent(it, MusicActivity::class.java) }
            // The SDK's host initializes its licence with the app's token before opening a screen.
            "openVideoCreation" -> if (FenriroVideoEditor.initialize(licenseToken()) == null) {
                result.error("LICENSE", "The video editor licence token is undefined or invalid", null)
            } else launch(result, videoLauncher) {
                VeSdkKoinStarter.start(it)
                VideoCreationActivity.startFromCamera(it, audioTrackData = musicFilePair?.let { (music, file) ->
                    TrackData(java.util.UUID.randomUUID(), music.title, android.net.Uri.fromFile(file))
                })
            }
            else -> result.notImplemented()
        }
    }

    private fun licenseToken(): String = application?.getString(R.string.vision_fenriro_license_token).orEmpty()

    private fun launch(result: MethodChannel.Result, launcher: ActivityResultLauncher<Intent>?, intent: (Activity) -> Intent) {
        val host = activity
        if (host == null || launcher == null) {
            result.error("NO_ACTIVITY", "The plugin is not attached to an activity", null)
            return
        }
        if (pending != null) {
            result.error("BUSY", "A screen opened by the plugin is still open", null)
            return
        }
        pending = result
        launcher.launch(intent(host))
    }

    private fun reply(value: Any?) {
        val result = pending ?: return
        pending = null
        result.success(value)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is VideoCreationActivity) videoActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity === videoActivity) videoActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
