// Stand-in for the Flutter engine's FlutterLoader: maps a Dart asset name to its key under the
// APK's flutter_assets folder, as the engine lays assets out.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }

    public String getLookupKeyForAsset(String asset, String packageName) {
        return getLookupKeyForAsset("packages/" + packageName + "/" + asset);
    }
}
