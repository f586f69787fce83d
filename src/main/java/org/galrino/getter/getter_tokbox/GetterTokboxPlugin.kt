package org.galrino.getter.getter_tokbox

import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Registers the live video view: each view the Dart side creates gets its own controller, with its
 * channels named after the view's id.
 */
class GetterTokboxPlugin : FlutterPlugin {

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(VIEW_TYPE, GetterTokboxViewFactory(binding.binaryMessenger))
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    companion object {
        const val VIEW_TYPE = "getter_tokbox_view"
    }
}
