/*
 * Receives calls from Flutter on the "gtv_social_share" method channel and either starts a share
 * for the target named by the "app" argument or reports whether that target can share.
 * onAttachedToEngine registers this object as the handler, stores the application context and
 * initializes the Facebook SDK. The activity-attach callbacks fill the activity field, and every
 * share branch starts its intent from that activity, so a "share" call must arrive after
 * attachment. onMethodCall reads all arguments first, turning missing ones into empty strings,
 * then picks a branch by method name and app id. Image targets download the picture with
 * loadBitmap and store it through saveBitmap to get a content Uri before sending.
 */
package social.share

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.StrictMode
import android.provider.MediaStore
import com.facebook.share.model.ShareLinkContent
import com.facebook.FacebookSdk
import com.facebook.share.widget.ShareDialog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.Calendar

/**
 * Implements FlutterPlugin for the engine lifecycle, MethodCallHandler to receive channel calls,
 * and ActivityAware to obtain the activity that launches share intents.
 */
class SocialSharePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

    companion object{
        /**
         * Blocks the calling thread while it connects, reads and decodes the response at url, and
         * disconnects in the finally block whether or not decoding succeeds. It returns null when
         * the body cannot be decoded or when an IOException occurs, which is printed rather than
         * rethrown. An empty url makes the URL constructor throw MalformedURLException, a subclass
         * of IOException, so it also yields null. Exceptions other than IOException reach the
         * caller, and both callers wrap the call in a catch of Exception.
         */
        @JvmStatic
        fun loadBitmap(url: String): Bitmap? {
            var bm: Bitmap? = null
            try {
                val aURL = URL(url)
                val conn: URLConnection = aURL.openConnection() as HttpURLConnection
                try {
                    conn.doInput = true
                    conn.connect()
                    val `is`: InputStream = conn.getInputStream()
                    // use closes the stream even if decoding throws; decodeStream returns null for
                    // data it cannot read as an image.
                    bm = `is`.use { BitmapFactory.decodeStream(it) }
                } finally {
                    (conn as HttpURLConnection).disconnect()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return bm
        }

        /**
         * getPackageInfo throws NameNotFoundException when no package with that name is visible to
         * this app, and that exception is mapped to false; any other exception is not caught here.
         */
        @JvmStatic
        fun Context.isAppInstalled(packageName: String): Boolean {
            return try {
                this.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }

    /**
     * lateinit, so reading it before onAttachedToEngine throws
     * UninitializedPropertyAccessException.
     */
    lateinit var channel : MethodChannel
    lateinit var context: Context
    /**
     * Set only by onAttachedToActivity and onReattachedToActivityForConfigChanges and never
     * cleared, so it keeps the last activity it was given.
     */
    lateinit var activity: Activity
    /**
     * Overwritten on each call; inside onMethodCall the parameter of the same name shadows it, so
     * the branches reply through the parameter.
     */
    lateinit var result: Result

    /**
     * Returns null for a null bitmap, so a failed download passes through as a null Uri. Otherwise
     * insertImage writes the bitmap into the shared images collection, and the string it returns
     * is parsed into the Uri that the share intents send as EXTRA_STREAM.
     */
    fun saveBitmap(bitmap: Bitmap?): Uri? {
        if (bitmap == null) {
            return null
        }

        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // The title is "IMG_" followed by the toString of the current Date, so two images saved in
        // the same second get the same title.
        return Uri.parse(MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, "IMG_" + Calendar.getInstance().time, null))
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must match the one used on the Dart side, or calls never reach this
        // handler.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "gtv_social_share")
        channel.setMethodCallHandler(this)
        context = flutterPluginBinding.applicationContext
        // Runs once per engine attachment with the application context, before any ShareDialog is
        // built in onMethodCall.
        FacebookSdk.sdkInitialize(context)
    }

    override fun onAttachedToActivity(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    /**
     * Nothing is cleared here, so activity still points at the old instance until the reattach
     * callback replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(activityPluginBinding: ActivityPluginBinding) {
        activity = activityPluginBinding.activity
    }

    override fun onDetachedFromActivity() {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the context and activity fields keep their values.
        channel.setMethodCallHandler(null)
    }

    /**
     * Dispatches on call.method and then on the app id; each branch that replies does so with a
     * Boolean, true once startActivity returns and false when building or starting the intent
     * throws.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        this.result = result;
        // Every argument defaults to an empty string, so the branches test for blank values with
        // trim() rather than checking for null.
        val url: String = call.argument<String>("url") ?: ""
        val content: String= call.argument<String>("content") ?: ""
        val image: String= call.argument<String>("image_url") ?: ""
        val appId: String= call.argument<String>("app") ?: ""
        val emailSubject: String = call.argument<String>("email_subject") ?: ""
        // Only "share" and "isAppAbleToShare" are handled.
        if(call.method == "share") {
            when (appId) {
                "App.facebook" -> {
                    try { // quick checks if Facebook already installed on user's device
                        // When the native app package is present, the share goes through the SDK's
                        // ShareDialog and the return skips the web page below. Any exception while
                        // building or showing the dialog is swallowed, and control falls through
                        // to the web fallback.
                        if (context.isAppInstalled("com.facebook.katana")) {
                            val builder: ShareLinkContent.Builder = ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(url))
                            // A quote is attached only when content has non-whitespace text;
                            // otherwise only the link is shared.
                            if (content.trim().isNotEmpty()) {
                                builder.setQuote(content)
                            }
                            val shareDialog = ShareDialog(activity)
                            shareDialog.show(builder.build())
                            return
                        }
                    }catch (e: Exception) {
                    }
                    // otherwise fall back to the web share page
                    val link =
                            URLEncoder.encode(content)
                    val applicationUrl: Uri
                    applicationUrl = if (content.trim().isEmpty()) {
                        Uri.parse("https://www.facebook.com/sharer/sharer.php?u=$url")
                    } else {
                        Uri.parse("https://www.facebook.com/sharer/sharer.php?u=$url&quote=$link\n$url")
                    }

                    // Opens the sharer page in whatever activity handles ACTION_VIEW for an https
                    // Uri.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, applicationUrl))

                }
                "App.twitter" -> {
                    try {
                        // Only content is encoded; url goes into the query as given, and the text
                        // parameter is omitted when content is blank.
                        val encodedContent = URLEncoder.encode(content)
                        val uri: Uri = if (content.trim().isEmpty()) {
                            Uri.parse("https://twitter.com/intent/tweet?url=$url")
                        }else {
                            Uri.parse("https://twitter.com/intent/tweet?url=$url&text=$encodedContent")
                        }
                        // The reply is true as soon as startActivity returns, which says nothing
                        // about whether the post is completed.
                        this.activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                        result.success(true)
                        return
                    }catch (e: Exception) {
                        result.success(false)
                    }
                }

                "App.whatsapp" -> {
                    val whatsappIntent = Intent(Intent.ACTION_SEND)
                    whatsappIntent.type = "text/plain"
                    // setPackage limits resolution to that one package, so when it is not
                    // installed startActivity throws ActivityNotFoundException and the catch
                    // replies false.
                    whatsappIntent.setPackage("com.whatsapp")
                    // Blank content sends just the url; otherwise content and url are joined by
                    // one newline.
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, if(content.trim().isNotEmpty()) "$content\n$url" else url)
                    try {
                        this.activity.startActivity(whatsappIntent)
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.line" -> {
                    val lineIntent = Intent(Intent.ACTION_SEND)
                    lineIntent.putExtra(Intent.EXTRA_TEXT, if(content.trim().isNotEmpty()) "$content\n\n$url" else url)
                    lineIntent.type = "text/html"
                    lineIntent.setPackage("jp.naver.line.android")
                    try {
                        // Because the wrapped intent is pinned to one package, the chooser can
                        // only offer activities from that package.
                        this.activity.startActivity(Intent.createChooser(lineIntent, "Send Line"))
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.reddit" -> {
                    val redditIntent = Intent(Intent.ACTION_SEND)
                    // This target puts content in the subject and url alone in the text, rather
                    // than joining them as the other text targets do.
                    redditIntent.putExtra(Intent.EXTRA_SUBJECT, content)
                    redditIntent.putExtra(Intent.EXTRA_TEXT, url)
                    redditIntent.type = "text/*"
                    redditIntent.setPackage("com.reddit.frontpage")
                    try {
                        this.activity.startActivity(Intent.createChooser(redditIntent, "Send reddit"))
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.snapchat" -> {
                    val snapchatIntent = Intent(Intent.ACTION_SEND)
                    snapchatIntent.putExtra(Intent.EXTRA_TEXT, if(content.trim().isNotEmpty()) "$content\n\n$url" else url)
                    snapchatIntent.type = "text/html"
                    snapchatIntent.setPackage("com.snapchat.android")
                    // The explicit component names one activity in the package, so resolution goes
                    // straight to it instead of searching the package.
                    snapchatIntent.component = ComponentName(
                        "com.snapchat.android",
                        "com.snapchat.android.LandingPageActivity"
                    )
                    try {
                        this.activity.startActivity(Intent.createChooser(snapchatIntent, "Send SnapChat"))
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.pinterest" -> {
                    try {
                        // A non-blank image URL is downloaded and sent as a stream; otherwise a
                        // web create-pin URL is opened with the image URL as the media parameter.
                        if(image.trim().isNotEmpty()){
                            // the image is downloaded on the calling thread
                            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                            // A failed download gives a null bitmap, which saveBitmap turns into a
                            // null Uri, so EXTRA_STREAM can be null here.
                            val imageUri = saveBitmap(loadBitmap(image)) // saving bitmap to local get uri of the image
                            val pinterestIntent = Intent(Intent.ACTION_SEND)
                            pinterestIntent.type = "image/*"
                            pinterestIntent.putExtra(Intent.EXTRA_STREAM, imageUri)
                            pinterestIntent.putExtra("com.pinterest.EXTRA_DESCRIPTION", "$content\n\n$url")
                            pinterestIntent.setPackage("com.pinterest")
                            this.activity.startActivity(Intent.createChooser(pinterestIntent, "Send Pinterest"))
                            result.success(true)
                            return
                        }else {
                            // url, image and content are inserted without encoding, and two
                            // newlines and the url are appended after the description parameter.
                            val pinterestUrl = "https://www.pinterest.com/pin/create/button/?url=$url&media=$image&description=$content" + "\n\n" + "$url"
                            val pinterestIntent = Intent(Intent.ACTION_VIEW, Uri.parse(pinterestUrl))
                            pinterestIntent.setPackage("com.pinterest")
                            try {
                                this.activity.startActivity(Intent.createChooser(pinterestIntent, "Send Pinterest"))
                                result.success(true)
                                return
                            } catch (ex: Exception) {
                                result.success(false)
                            }
                        }
                    } catch (e: Exception) {
                        // This outer catch covers the download, the media store write and the
                        // image-path startActivity; the web path has its own catch above.
                        result.success(false)
                        e.printStackTrace()
                    }
                }

                "App.telegram" -> {
                    val telegramIntent = Intent(Intent.ACTION_SEND)
                    telegramIntent.putExtra(Intent.EXTRA_TEXT, if(content.trim().isNotEmpty()) "$content\n\n$url" else url)
                    telegramIntent.type = "text/html"
                    telegramIntent.setPackage("org.telegram.messenger")
                    try {
                        this.activity.startActivity(Intent.createChooser(telegramIntent, "Send Telegram"))
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.discord" -> {
                    val discordIntent = Intent(Intent.ACTION_SEND)
                    discordIntent.putExtra(Intent.EXTRA_TEXT, if(content.trim().isNotEmpty()) "$content\n\n$url" else url)
                    discordIntent.type = "text/html"
                    discordIntent.setPackage("com.discord")
                    try {
                        this.activity.startActivity(Intent.createChooser(discordIntent, "Send discord"))
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.email" -> {
                    // With the mailto scheme only activities that handle mailto links can receive
                    // this intent; no recipient is filled in.
                    val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
                    emailIntent.putExtra(Intent.EXTRA_TEXT, if(content.trim().isNotEmpty()) "$content\n" + "$url" else url)
                    // Without an email_subject argument the subject is an empty string, unlike the
                    // App.gmail branch, which substitutes a default.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                    try {
                        this.activity.startActivity(Intent.createChooser(emailIntent, "Send email using..."))
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.gmail" -> {
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(""))
                    // Falls back to the fixed subject "Shared from MyApp" when email_subject is
                    // blank.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, if(emailSubject.trim().isNotEmpty()) emailSubject else "Shared from MyApp")
                    emailIntent.putExtra(Intent.EXTRA_TEXT, if(content.trim().isNotEmpty()) "$content\n\n" + "$url" else url)
                    emailIntent.type = "text/html"
                    emailIntent.setPackage("com.google.android.gm")
                    try {
                        this.activity.startActivity(Intent.createChooser(emailIntent, "Send email using..."))
                        result.success(true)
                        return
                    } catch (ex: Exception) {
                        result.success(false)
                    }
                }

                "App.instagram" -> {
                    try {
                        // the image is downloaded on the calling thread
                        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
                        val imageUri = saveBitmap(loadBitmap(image)) // saving bitmap to local get uri of the image

                        val instagramIntent = Intent(Intent.ACTION_SEND)
                        instagramIntent.type = if(image.isEmpty()) "text/*" else "image/*"
                        instagramIntent.putExtra(Intent.EXTRA_STREAM, imageUri)

                        instagramIntent.putExtra(Intent.EXTRA_TEXT, content)
                        instagramIntent.setPackage("com.instagram.android")

                        val i = Intent("com.instagram.share.ADD_TO_STORY")
                        i.setDataAndType(imageUri, "jpg")
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        i.setPackage("com.instagram.android")
                        i.putExtra(Intent.EXTRA_TEXT, content)

                        // The chooser wraps only instagramIntent, which carries the image stream,
                        // the content text and the package restriction.
                        val intent = Intent.createChooser(instagramIntent, "Share via Instagram")
                        this.activity.startActivity(intent)
                        result.success(true)
                    } catch (e: Exception) {
                        // Covers the download, the media store write and startActivity; the stack
                        // trace is printed after replying false.
                        result.success(false)
                        e.printStackTrace()
                    }
                }

                "App.message" -> {
                    try {
                        val sendIntent = Intent(Intent.ACTION_VIEW)
                        sendIntent.data = Uri.parse("smsto:")
                        sendIntent.type = "vnd.android-dir/mms-sms"
                        // The message text goes in the "sms_body" extra: content and url joined by
                        // a newline, or just url when content is blank.
                        sendIntent.putExtra("sms_body", if(content.trim().isNotEmpty()) "$content\n" + "$url" else url)
                        this.activity.startActivity(Intent.createChooser(sendIntent, "Send sms via:"))
                        result.success(true)
                        return
                    } catch (e: Exception) {
                        result.success(false)
                    }
                }
            }
        }else if(call.method == "isAppAbleToShare") {
            when (appId) {
                "App.facebook" -> {
                    // Always true, since this share branch falls back to the web sharer page when
                    // the native app is absent.
                    result.success(true)
                }
                "App.twitter" -> {
                    // Always true, since the share branch only opens a web intent URL and needs no
                    // installed app.
                    result.success(true)
                }
                "App.whatsapp" -> {
                    result.success(context.isAppInstalled("com.whatsapp"))
                }
                "App.line" -> {
                    result.success(context.isAppInstalled("jp.naver.line.android"))
                }
                "App.reddit" -> {
                    result.success(context.isAppInstalled("com.reddit.frontpage"))
                }
                "App.snapchat" -> {
                    result.success(context.isAppInstalled("com.snapchat.android"))
                }
                "App.pinterest" -> {
                    result.success(context.isAppInstalled("com.pinterest"))
                }
                "App.telegram" -> {
                    result.success(context.isAppInstalled("org.telegram.messenger"))
                }
                "App.discord" -> {
                    result.success(context.isAppInstalled("com.discord"))
                }
                "App.email" -> {
                    // Counts as able to share when any activity resolves for an ACTION_SEND of
                    // type text/html, not only a mail app.
                    val sendEmailIntent = Intent(Intent.ACTION_SEND)
                    sendEmailIntent.type = "text/html"
                    val resInfo: List<ResolveInfo> = context.packageManager.queryIntentActivities(sendEmailIntent,0)
                    result.success(resInfo.isNotEmpty())
                }
                "App.gmail" -> {
                    result.success(context.isAppInstalled("com.google.android.gm"))
                }
                "App.instagram" -> {
                    result.success(context.isAppInstalled("com.instagram.android"))
                }
                "App.message" -> {
                    val sendSmsIntent = Intent(Intent.ACTION_VIEW)
                    sendSmsIntent.type = "vnd.android-dir/mms-sms"
                    // Reports true when at least one activity can handle an ACTION_VIEW with the
                    // MMS/SMS type set above.
                    val resInfo: List<ResolveInfo> = context.packageManager.queryIntentActivities(sendSmsIntent, 0)
                    result.success(resInfo.isNotEmpty())
                }
                else -> {
                    // Any unrecognized app id is reported as unable to share.
                    result.success(false)
                }
            }
        }
    }
}
