package org.obreza;

import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.PluginRegistry;

import org.obreza.bridge.BridgeCallHandler;
import org.obreza.bridge.PendingCallbacks;

import org.daldazo.vision.fenriro.VisionFenriroPlugin;

/**
 * The main screen: hosts the Flutter engine, joins the bridge channel and the app's plugins to it,
 * and covers the start with MaskActivity until the Dart side closes it (closeLauncherMask).
 */
public class MainActivity extends FlutterFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GApplication.mainActivity = this;
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivity(new Intent(this, MaskActivity.class));
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BridgeCallHandler.messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        // initChannel makes the channel only while none is kept; a MainActivity made again (the
        // process still alive) has a new engine, which gets a bridge channel of its own.
        BridgeCallHandler.channel = null;
        BridgeCallHandler.initChannel();
        flutterEngine.getPlugins().add(new app.clipboard.ClipboardImagePlugin());
        flutterEngine.getPlugins().add(new app.brivatix.BrivatixSdkPlugin());
        flutterEngine.getPlugins().add(new app.eventsource.EventSourcePlugin());
        flutterEngine.getPlugins().add(new drasator.DrasaTorPlugin());
        flutterEngine.getPlugins().add(new social.share.SocialSharePlugin());
        flutterEngine.getPlugins().add(new fman.ge.smart_auth.SmartAuthPlugin());
        flutterEngine.getPlugins().add(new recorder.RecordPlugin());
        flutterEngine.getPlugins().add(new app.image.ImageTexturePlugin());
        flutterEngine.getPlugins().add(new app.video.VideoEditorPlugin());
        flutterEngine.getPlugins().add(new flutter.channel.Auth0FlutterPlugin());
        flutterEngine.getPlugins().add(new org.galrino.getter.getter_tokbox.GetterTokboxPlugin());
        // As Flutter's plugin registrant does, a plugin that fails to attach (video_cast without
        // Play services) is logged and the others still register.
        try {
            flutterEngine.getPlugins().add(new io.flutter.plugins.flutter_video_cast.FlutterVideoCastPlugin());
        } catch (Exception e) {
            android.util.Log.e("MainActivity", "Error registering plugin flutter_video_cast", e);
        }
        flutterEngine.getPlugins().add(new io.flutter.plugins.g_videoplayer.VideoPlayerPlugin());
        flutterEngine.getPlugins().add(new VisionFenriroPlugin());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A callback that a bridge call left for this request code answers the Dart side once.
        Object callback = PendingCallbacks.entries.get(requestCode);
        if (callback instanceof PluginRegistry.ActivityResultListener) {
            PendingCallbacks.entries.remove(requestCode);
            ((PluginRegistry.ActivityResultListener) callback).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (GApplication.mainActivity == this) {
            GApplication.mainActivity = null;
        }
    }
}
