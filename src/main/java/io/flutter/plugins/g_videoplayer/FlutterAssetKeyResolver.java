/*
 * Resolves Flutter asset lookup keys by handing both the plain asset name and the
 * package-qualified form to the wrapped FlutterLoader.
 */
package io.flutter.plugins.g_videoplayer;

import io.flutter.embedding.engine.loader.FlutterLoader;

// --- Flutter资源键解析 ---
public final class FlutterAssetKeyResolver implements VideoPlayerPlugin.KeyForAssetFn, VideoPlayerPlugin.KeyForAssetAndPackageName {
	public final FlutterLoader loader;
	public FlutterAssetKeyResolver(FlutterLoader loader) {
		this.loader = loader;
	}
	@Override
	public String get(String asset) {
		return loader.getLookupKeyForAsset(asset);
	}
	@Override
	public String get(String asset, String packageName) {
		return loader.getLookupKeyForAsset(asset, packageName);
	}
}
