package app.image;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/**
 * Joins ImagePlugin to the engine: its method channel, with the engine's texture registry. The code
 * names no channel; "texture_image" is this plugin's.
 */
public final class ImageTexturePlugin implements FlutterPlugin {
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "texture_image");
        channel.setMethodCallHandler(new ImagePlugin(binding.getApplicationContext(), binding.getTextureRegistry()));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
}
