/*
 * A fallback provider for a FragmentActivity host. Each requestContent call logs a warning and
 * shows a short toast, then returns empty content, so no gallery screen opens. handleResult
 * ignores the Intent and passes an empty list. Showing the toast needs a thread with a Looper,
 * normally the main thread.
 */
package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

class EmptyOpenFromGalleryMediaContentProvider : ContentFeatureProvider<List<Uri>, FragmentActivity> {

    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<List<Uri>> {
        Log.w("MediaContentProvider", "Add ve-gallery-sdk module to start from Gallery")
        Toast.makeText(context, "Cannot open Gallery screen", Toast.LENGTH_SHORT).show()
        return ContentFeatureProvider.Result.Content(emptyList())
    }

    override fun handleResult(
        hostComponent: WeakReference<FragmentActivity>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        block.invoke(listOf())
    }
}
