package ly.img.android.pesdk.ui.utils

import android.content.Intent

object IntentUtils {
    /** An intent that picks one image (or several) from the device. */
    @JvmStatic
    fun getImagePickerIntent(allowMultiple: Boolean): Intent = Intent(Intent.ACTION_PICK).apply {
        type = "image/*"
        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
    }
}
