/*
 * Serves three Flutter method-channel calls on the clipboard_image channel that read image data
 * from the primary clip of the system clipboard. onAttachedToEngine must run first: it creates the
 * channel, registers this object as handler and stores the application context that every call
 * uses to reach the ContentResolver. getClipboardImages returns a map holding an imageType of gif
 * or png and a list of Base64 strings, getClipboardImage returns one PNG as Base64, and
 * hasClipboardImage answers with the strings true or false. Static images are decoded and
 * recompressed to PNG, whereas a GIF is sent as its raw bytes.
 */
package app.clipboard

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream

/** Flutter plugin that reads images from the system clipboard. */
class ClipboardImagePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    /**
     * Created in onAttachedToEngine; onDetachedFromEngine removes its handler but keeps the
     * instance.
     */
    private lateinit var channel : MethodChannel
    /**
     * The application context is used, so it is unaffected by activity attach and detach; reading
     * it before onAttachedToEngine throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "clipboard_image")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The activity is read but not stored, so none of the activity callbacks affect the
        // channel.
        binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onDetachedFromActivity() {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if(call.method == "getClipboardImages")
        {
            try{
                // Both arguments are cast to non-null types, so a missing maxImageCount or
                // isGifAllowed throws and is returned through result.error.
                val maxImages = call.argument<Int>("maxImageCount") as Int
                val isGifAllowed = call.argument<Boolean>("isGifAllowed") as Boolean
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val primaryClip = clipboard.primaryClip
                if(primaryClip != null)
                {
                    var imagesBase64: MutableList<String> = mutableListOf()
                    var response: HashMap<String, Any> = hashMapOf()
                    // The GIF check looks at the clip description as a whole, so a clip that lists
                    // image/gif is handled as a GIF clip for every item.
                    var isGif = primaryClip.description.hasMimeType("image/gif")
                    response["imageType"] = if(isGif) "gif" else "png"
                    val imageCount = primaryClip.itemCount
                    // At most maxImages items are visited; for example, 5 items with maxImageCount
                    // 3 visit indices 0 to 2, and a maxImages of zero or less yields an empty
                    // list.
                    var customLoop = Math.min(imageCount, maxImages)
                    for (index in 0 until customLoop)
                    {
                        // A GIF clip with isGifAllowed false matches neither branch, so the reply
                        // holds imageType gif and an empty images list.
                        if(isGif && isGifAllowed)
                        {
                            // Only the description's first MIME type is tested, whatever the
                            // current index is.
                            var mimeType = primaryClip.description!!.getMimeType(0)
                            if(mimeType == "image/gif")
                            {
                                val item = primaryClip.getItemAt(index)
                                // The GIF bytes are Base64-encoded exactly as read, with no
                                // decoding or re-encoding.
                                val pdfInBytes = context!!.contentResolver.openInputStream(item.uri)?.use { it.readBytes() }
                                if(pdfInBytes != null)
                                {
                                    imagesBase64.add(Base64.encodeToString(pdfInBytes, Base64.NO_WRAP))
                                }
                                // only the first GIF is returned
                                break
                            }
                        }
                        else if(!isGif)
                        {
                            var image = primaryClip.getItemAt(index)
                            // Each static image is decoded and written back as PNG at quality 100,
                            // so its original format is lost; a decode that yields null makes
                            // compress throw and ends the whole call in result.error.
                            var bitmap = context.contentResolver.openInputStream(
                                image.uri
                            ).use { BitmapFactory.decodeStream(it) }
                            var baos: ByteArrayOutputStream = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                            var b: ByteArray = baos.toByteArray()
                            val base64 = Base64.encodeToString(b, Base64.NO_WRAP)
                            imagesBase64.add(base64)
                        }
                    }
                    response["images"] = imagesBase64
                    result.success(response)
                }
                else
                {
                    // A missing primary clip answers with an empty map rather than an error, so
                    // callers must cope with absent imageType and images keys.
                    result.success(kotlin.collections.mapOf<String, Any>())
                }
            }
            catch (e: Exception) {
                result.error("ERROR", e.message, e.stackTraceToString())
            }
        }
        else if(call.method == "getClipboardImage")
        {
            try{
                var clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Only the first item is read, and a null primary clip throws, which is reported
                // through result.error.
                var image = clipboard.primaryClip!!.getItemAt(0)
                var bitmap = context.contentResolver.openInputStream(image.uri).use { BitmapFactory.decodeStream(it) }
                var baos: ByteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
                var b: ByteArray = baos.toByteArray()

                val base64 = Base64.encodeToString(b, Base64.NO_WRAP)
                result.success(base64)
            }
            catch (e: Exception){
                result.error("ERROR", e.message, e.stackTraceToString())
            }
        }
        else if(call.method == "hasClipboardImage")
        {
            // This branch has no outer try, so only the stream open below is guarded, and its
            // answers are strings rather than booleans.
            var clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val primaryClip = clipboard.primaryClip
            if(primaryClip != null && primaryClip.itemCount > 0)
            {
                var mimeType = primaryClip.description!!.getMimeType(0);
                // The MIME type is lowercased before the prefix test, so any image subtype counts.
                if(mimeType.lowercase().startsWith("image"))
                {
                    var image = primaryClip.getItemAt(0)
                    try
                    {
                        // Opening and closing the stream confirms the URI is readable; a failed
                        // open or a null stream throws and answers false.
                        var stream = context.contentResolver.openInputStream(image.uri)
                        stream!!.close()
                        result.success("true")
                    }
                    catch (e: java.lang.Exception)
                    {
                        result.success("false")
                    }
                }
                else
                {
                    result.success("false")
                }
            }
            else
            {
                result.success("false")
            }
        }
        else
        {
            result.notImplemented()
        }
    }
}
