/*
 * Parcelable track model for the library, with optional subtitle and image.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * fromMs and toMs stay 0 unless they are set; the response mapper sets toMs to the full duration.
 */
@Parcelize
data class MusicLibraryTrack(
    val id: String,
    val title: String,
    val uri: Uri,
    val durationMs: Long,
    val subtitle: String? = null,
    val imageUrl: String? = null,
    val isFavorite: Boolean,
    val trackSource: TrackSource,
    val fromMs: Long = 0L,
    val toMs: Long = 0L,
    val sourceUrl: String = "",
) : Parcelable
