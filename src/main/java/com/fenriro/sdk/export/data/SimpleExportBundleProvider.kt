/*
 * Builds the extra Bundle for an export in the background on the IO dispatcher. It stores the
 * caller's input and an empty output slot, and videosInfo is not read.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.ve.data.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class SimpleExportBundleProvider : ExportBundleProvider {
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    override fun createBundleAsync(
        inputData: Parcelable?,
        videosInfo: List<VideoInfo>
    ): Deferred<Bundle> {
        return scope.async {
            // A null inputData is stored as null, and "export_output" always starts as null.
            bundleOf(
                "export_input" to inputData,
                "export_output" to null,
            )
        }
    }
}
