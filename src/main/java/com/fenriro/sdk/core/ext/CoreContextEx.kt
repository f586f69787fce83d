package com.fenriro.sdk.core.ext

import android.content.Context
import android.content.res.Resources
import android.media.AudioManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.FileNotFoundException

/**
 * Given an identifier and resource type of a android resource, return the resource id associated
 * with it.
 *
 * @param name Name of the resource you want to retrieve from the resources folder
 * @param type Type of the resource you want to retrieve from the resources folder
 * @return Integer resource id associated with [name] if that resource exists, otherwise null.
 */
fun Context.getResourceByName(name: String, type: String): Int? {
    return try {
        // Only this context's own package is searched.
        val id = resources.getIdentifier(name, type, packageName)
        //    In this context, if getIdentifier() doesn't find the specified resource
        //    it returns 0, instead of throwing an exception.
        if (id != 0) {
            id
        } else {
            null
        }
    } catch (e: Resources.NotFoundException) {
        Log.w("Context", "Cannot get resource id by name = $type/$name")
        null
    }
}

fun Context.getSystemVolumeLevel(): Float {
    val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val volume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
    val maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    // Music stream volume as a fraction of its maximum, from 0.0 to 1.0; 5 of 15 gives about 0.33.
    return volume.toFloat() / maxVolume
}

fun Context.obtainReadFileDescriptor(uri: Uri): ParcelFileDescriptor? {
    return try {
        // Opened read-only; the caller must close it. A missing file gives null and a warning.
        contentResolver.openFileDescriptor(uri, "r")
    } catch (ex: FileNotFoundException) {
        Log.w("ReadFileDescriptor", ex)
        null
    }
}
