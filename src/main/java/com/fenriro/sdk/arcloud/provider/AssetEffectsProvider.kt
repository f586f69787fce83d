/*
 * Builds the lists of bundled AR effects from the app's assets. Each name under the LUT or effects
 * asset folder is mapped to a target location in the resource manager's storage directory, then
 * prepared by the resource manager from the asset path the assets manager builds for it. Each name
 * is returned as an ArEffect marked default. Both loaders run on the injected dispatcher (IO
 * unless one is passed in). LUTs get typeId 1000 and a drawable preview. Masks get typeId 1001 and
 * a preview.png path inside their own directory.
 */
package com.fenriro.sdk.arcloud.provider

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.ext.getDrawableResourceByName
import com.fenriro.sdk.arcloud.ext.getUriToResource
import com.fenriro.sdk.arcloud.manager.ArEffectsAssetsManager
import com.fenriro.sdk.arcloud.manager.ArEffectsResourceManager
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.io.File
import java.util.Locale
import kotlinx.coroutines.withContext

internal class AssetEffectsProvider(
    private val context: Context,
    private val arEffectsResourceManager: ArEffectsResourceManager,
    private val arEffectsAssetsManager: ArEffectsAssetsManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun loadLutsEffects(): List<ArEffect> = withContext(ioDispatcher) {
        // If the asset folder cannot be listed and null comes back, the function returns an empty
        // list.
        context.assets.list("bnb-resources/luts")?.map { assetEffectLutName ->
            val lutName = File(assetEffectLutName).nameWithoutExtension

            // A plain path with no scheme, so toString() gives the storage path with the asset
            // file name appended.
            val lutUri = Uri.parse(
                arEffectsResourceManager.storageLutsDir.absolutePath
            ).buildUpon()
                .appendPath(assetEffectLutName)
                .build()

            // The drawable lookup uses the lowercased name, so "Warm.png" looks for a drawable
            // named "warm".
            val iconResourceId =
                context.getDrawableResourceByName(lutName.lowercase(Locale.getDefault()))
            val lutPreviewUri =
                if (iconResourceId != null) context.getUriToResource(
                    iconResourceId
                ) else null

            // Preparation runs for each entry before its ArEffect is built, so the list is
            // returned only after every asset has been handed to prepareEffect.
            arEffectsAssetsManager.createAssetLutsFilePath(assetEffectLutName).apply {
                arEffectsResourceManager.prepareEffect(lutUri, this)
            }

            return@map ArEffect(
                id = lutName.hashCode(),
                name = lutName,
                uri = lutUri.toString(),
                preview = lutPreviewUri.toString(),
                default = true,
                typeId = 1000
            )
        } ?: emptyList()
    }

    suspend fun loadMaskEffects(): List<ArEffect> = withContext(ioDispatcher) {
        context.assets.list("bnb-resources/effects")?.map { assetEffect ->
            val maskEffectUri =
                Uri.parse(arEffectsResourceManager.storageEffectsDir.absolutePath)
                    .buildUpon()
                    .appendPath(assetEffect)
                    .build()

            val maskEffectPreviewUri = maskEffectUri.buildUpon()
                .appendPath("preview.png")
                .build()

            // The URI string is the storage path, so this creates the effect's directory before
            // prepareEffect writes into it.
            File(maskEffectUri.toString()).mkdirs()

            arEffectsAssetsManager.createAssetEffectsDirPath(assetEffect).apply {
                arEffectsResourceManager.prepareEffect(maskEffectUri, this)
            }


            return@map ArEffect(
                id = assetEffect.hashCode(),
                name = assetEffect,
                uri = maskEffectUri.toString(),
                preview = maskEffectPreviewUri.toString(),
                default = true,
                typeId = 1001
            )
        } ?: emptyList()
    }
}
