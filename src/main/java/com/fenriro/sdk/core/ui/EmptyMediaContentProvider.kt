/*
 * A no-op provider for a Fragment host. requestContent returns an empty list as immediate content,
 * so no UI is launched, and handleResult passes an empty list to block.
 */
package com.fenriro.sdk.core.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

class EmptyMediaContentProvider : ContentFeatureProvider<List<Uri>, Fragment> {

    override fun requestContent(context: Context, extras: Bundle): ContentFeatureProvider.Result<List<Uri>> =
        ContentFeatureProvider.Result.Content(emptyList())

    override fun handleResult(
        hostComponent: WeakReference<Fragment>,
        intent: Intent,
        block: (List<Uri>) -> Unit
    ) {
        block.invoke(listOf())
    }
}
