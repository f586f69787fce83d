package io.flutter.plugins.flutter_video_cast

import android.content.Context
import android.content.pm.PackageManager
import android.os.IBinder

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
import com.google.android.gms.cast.framework.zzj
import com.google.android.gms.cast.framework.zzl
import com.google.android.gms.common.images.WebImage
import com.google.android.gms.internal.cast.zzgo
import com.google.android.gms.internal.cast.zzgp

import java.util.ArrayList
import java.util.Arrays

/**
 * Builds the CastOptions for this app. The receiver ID comes from manifest meta-data.
 */
class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        // Notification Builder
        val notificationBuilder = NotificationOptions.Builder()
        val notificationActions: List<String>? = Arrays.asList(
            "com.google.android.gms.cast.framework.action.SKIP_NEXT",
            "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
            "com.google.android.gms.cast.framework.action.STOP_CASTING",
        )
        // These are indices into notificationActions: 1 and 2 select TOGGLE_PLAYBACK and
        // STOP_CASTING.
        val compatActions = intArrayOf(1, 2)

        // Validates the compat action indices against the actions
        if (notificationActions == null) {
            throw IllegalArgumentException("When setting actions to null, you must also set compatActionIndices to null.")
        }
        val size = notificationActions.size
        // There must be at least as many actions as compat indices. With three actions, every
        // index must fall in [0, 2].
        if (2 > size) {
            throw IllegalArgumentException("Invalid number of compat actions: 2 > $size.")
        }
        for (i in 0 until 2) {
            val index = compatActions[i]
            if (index < 0 || index >= size) {
                throw IllegalArgumentException("Index $index in compatActionIndices out of range: [0, ${size - 1}]")
            }
        }
        // Both values are copied, so later changes to the local list or array never reach the
        // builder.
        notificationBuilder.b = ArrayList(notificationActions)
        notificationBuilder.c = Arrays.copyOf(compatActions, 2)

        val targetActivityClassName: String = ExpandedControllerActivity::class.java.name
        notificationBuilder.a = targetActivityClassName

        val notificationOptions = notificationBuilder.build()

        // NotificationBuilder
        val notificationBuilder2 = NotificationOptions.Builder()
        notificationBuilder2.build()

        val imagePicker: ImagePicker = ImagePickerImpl()

        val expandedActivityClassName = ExpandedControllerActivity::class.java.name
        val imagePickerBinder = imagePicker.zza()
        val mediaOptions = CastMediaOptions(
            "com.google.android.gms.cast.framework.media.MediaIntentReceiver",
            expandedActivityClassName,
            imagePickerBinder as IBinder,
            notificationOptions,
            false,
            true,
        )

        val launchOptions = LaunchOptions()
        launchOptions.h = true
        val supportedNamespaces = ArrayList<String>()
        supportedNamespaces.add("urn:x-cast:com.example.videoapp")
        // Any?.toString() turns a missing CHROMECAST_RECEIVER_ID key into the string "null"
        // instead of failing here.
        val receiverIdValue: Any? = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            .get("CHROMECAST_RECEIVER_ID")
        val receiverApplicationId = receiverIdValue.toString()
        ArrayList<String>()
        LaunchOptions()
        zzgo.zzb()
        val additionalList = ArrayList<String>()
        val castMediaOptions = zzgo.zzc(mediaOptions).zza(CastOptions.x) as CastMediaOptions
        val firstDefault: zzj = CastOptions.v
        zzgp.zzc(firstDefault, "use Optional.orNull() instead of Optional.or(null)")
        val secondDefault: zzl = CastOptions.w
        zzgp.zzc(secondDefault, "use Optional.orNull() instead of Optional.or(null)")

        // The arguments are positional, so the constructor's parameter order decides what each
        // value sets. Reordering them changes the options.
        return CastOptions(
            receiverApplicationId,
            supportedNamespaces,
            false,
            launchOptions,
            true,
            castMediaOptions,
            true,
            0.05000000074505806,
            false,
            false,
            false,
            additionalList,
            true,
            false,
            firstDefault,
            secondDefault,
        )
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }

    /**
     * Returns null when there are no images and the only image when there is one. Otherwise hint f
     * == 0 picks the first image and any other value picks the second.
     */
    class ImagePickerImpl : ImagePicker() {
        override fun onPickImage(
            mediaMetadata: MediaMetadata,
            hints: ImageHints,
        ): WebImage? {
            if (!mediaMetadata.hasImages()) {
                return null
            }
            val images = mediaMetadata.images
            if (images.size == 1) {
                return images[0]
            } else {
                if (hints.f == 0) {
                    return images[0]
                }
                // This line is reached only with two or more images, so index 1 exists.
                return images[1]
            }
        }
    }
}
