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
        BridgeCallHandler.initChannel();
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
