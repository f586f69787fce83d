/*
 * Supplies the cast framework's options: a media notification with skip, play/pause and
 * stop-casting actions, an expanded controller activity, an image picker, launch options and one
 * custom namespace. The receiver application id comes from the application's manifest meta-data
 * under CHROMECAST_RECEIVER_ID. Everything is rebuilt on each getCastOptions call, and the
 * notification options must be built before the media options that take them.
 */
package io.flutter.plugins.flutter_video_cast

import android.content.Context
import android.content.pm.PackageManager

import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.ImageHints
import com.google.android.gms.cast.framework.media.ImagePicker
import com.google.android.gms.cast.framework.media.NotificationOptions
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.google.android.gms.common.images.WebImage

import java.util.ArrayList
import java.util.Arrays

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        // Notification Builder
        val notificationBuilder = NotificationOptions.Builder()
        // Keep this order, since compatActions below refer to entries by position.
        val notificationActions: List<String>? = Arrays.asList(
            "com.google.android.gms.cast.framework.action.SKIP_NEXT",
            "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
            "com.google.android.gms.cast.framework.action.STOP_CASTING",
        )
        // These are indices into notificationActions: 1 and 2 select TOGGLE_PLAYBACK and
        // STOP_CASTING. setActions copies both and checks every index against the actions.
        val compatActions = intArrayOf(1, 2)
        notificationBuilder.setActions(notificationActions, compatActions)

        val targetActivityClassName: String = ExpandedControllerActivity::class.java.name
        // Tapping the media notification opens ExpandedControllerActivity.
        notificationBuilder.setTargetActivityClassName(targetActivityClassName)

        val notificationOptions = notificationBuilder.build()

        // NotificationBuilder
        val notificationBuilder2 = NotificationOptions.Builder()
        notificationBuilder2.build()

        val imagePicker: ImagePicker = ImagePickerImpl()

        val expandedActivityClassName = ExpandedControllerActivity::class.java.name
        // Attaches the image picker and the notification options built above; the media intent
        // receiver is the framework's own MediaIntentReceiver, named as a class string.
        val mediaOptions = CastMediaOptions.Builder()
            .setMediaIntentReceiverClassName("com.google.android.gms.cast.framework.media.MediaIntentReceiver")
            .setExpandedControllerActivityClassName(expandedActivityClassName)
            .setImagePicker(imagePicker)
            .setNotificationOptions(notificationOptions)
            .build()

        val launchOptions = LaunchOptions.Builder().setAndroidReceiverCompatible(true).build()
        val supportedNamespaces = ArrayList<String>()
        // Custom message namespace the sender declares for talking to the receiver.
        supportedNamespaces.add("urn:x-cast:com.example.videoapp")
        // Reads the receiver id from the application's meta-data bundle, which GET_META_DATA asks
        // the package manager to include.
        val receiverIdValue: Any? = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            .get("CHROMECAST_RECEIVER_ID")
        // The value may be stored as a string or another type, so toString turns it into the id
        // text.
        val receiverApplicationId = receiverIdValue.toString()

        return CastOptions.Builder()
            .setReceiverApplicationId(receiverApplicationId)
            .setSupportedNamespaces(supportedNamespaces)
            .setLaunchOptions(launchOptions)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        // Null adds no session providers beyond the framework's own.
        return null
    }

    /**
     * Returns null when there are no images and the only image when there is one. Otherwise hint type
     * == 0 picks the first image and any other value picks the second.
     */
    class ImagePickerImpl : ImagePicker() {
        override fun onPickImage(
            mediaMetadata: MediaMetadata?,
            hints: ImageHints,
        ): WebImage? {
            // The !! throws a NullPointerException if the framework passes null metadata.
            if (!mediaMetadata!!.hasImages()) {
                return null
            }
            val images = mediaMetadata.images
            if (images.size == 1) {
                return images[0]
            } else {
                // Example: with three images and a hint type of 1, images[1] is returned; images
                // after the second are never picked.
                if (hints.type == 0) {
                    return images[0]
                }
                return images[1]
            }
        }
    }
}
