/*
 * Parcelable record of one music effect's title, type and source Uri, exported in the bundle's
 * audio array.
 */
package com.fenriro.sdk.ve.flow.export

import android.net.Uri
import android.os.Parcelable
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import kotlinx.parcelize.Parcelize

@Parcelize
data class MusicEffectExportData(
    val title: String,
    val type: MusicEffectType,
    val uri: Uri
) : Parcelable
