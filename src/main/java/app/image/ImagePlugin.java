/*
 * Serves the Flutter method channel for texture-backed images. A create call allocates a surface
 * texture, registers a renderer under the texture id and posts a cache check to the computation
 * thread. The reply comes later from ReadyNotifier or FailureNotifier, not here. A dispose call
 * releases the renderer for a texture id and drops it from the static map.
 */
package app.image;

import android.content.Context;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class ImagePlugin implements MethodChannel.MethodCallHandler {
    /**
     * Kept static so CacheDownloader can reach Glide from its background thread.
     */
    public static Context appContext;
    public final TextureRegistry textureRegistry;
    public final static HashMap<Long, TextureRenderer> renderers = new HashMap<>();

    public ImagePlugin(Context context, TextureRegistry textureRegistry) {
        this.textureRegistry = textureRegistry;
        appContext = context.getApplicationContext();
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        try {
            Map<String, Object> map = (Map<String, Object>) call.arguments;
            boolean isCreate = call.method.equals("create");
            if (isCreate) {
                // A missing url is answered with null at once, and no texture is created.
                if (map.get("url") == null) {
                    result.success(null);
                    return;
                }
                String url;
                boolean centerCrop;
                int width = -1;
                int height = -1;
                // The sizes arrive as Double and are truncated, so 120.7 becomes 120. If only one
                // of them is given, both stay -1 and the image is decoded at its own size.
                if (map.get("width") != null && map.get("height") != null) {
                    width = ((Double) Objects.requireNonNull(map.get("width"))).intValue();
                    height = ((Double) Objects.requireNonNull(map.get("height"))).intValue();
                }
                url = Objects.requireNonNull(map.get("url")).toString();
                // A missing centerCrop unboxes to a NullPointerException, which the catch below
                // reports as error -1.
                centerCrop = (Boolean) map.get("centerCrop");
                TextureRegistry.SurfaceTextureEntry entry = this.textureRegistry.createSurfaceTexture();
                TextureRenderer renderer = new TextureRenderer(appContext, entry, url, width, height, centerCrop, result);
                // The renderer is registered before the downloader is posted, so a dispose that
                // arrives while loading can still find it.
                renderers.put(entry.id(), renderer);
                CacheDownloader downloader = new CacheDownloader(width, height, url, renderer);
                DispatcherExecutors.computationHandler.post(downloader);
            } else if (call.method.equals("dispose")) {
                if (map.get("textureId") != null) {
                    long textureId = ((Number) Objects.requireNonNull(map.get("textureId"))).longValue();
                    TextureRenderer renderer = renderers.get(textureId);
                    if (renderer != null) {
                        renderer.dispose();
                    }
                    // Removal and the success reply also happen for an unknown id.
                    renderers.remove(textureId);
                }
                result.success(null);
            } else {
                result.notImplemented();
            }
        } catch (Exception e) {
            // Wrong argument types, for example a ClassCastException from the casts above, are
            // reported here with code -1.
            result.error("-1", e.getMessage(), null);
        }
    }
}
