/*
 * Parcelable value describing a music library category, with an optional image URL.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class MusicLibraryCategory(
    val id: String,
    val type: CategoryType,
    val title: String,
    val imageUrl: String?,
    ) : Parcelable
