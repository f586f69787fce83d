/*
 * Parcelable wrapper for one interest string, carried by InteractionParams.Interest.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class InterestData(val interest: String): Parcelable
