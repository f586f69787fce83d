package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.mubert.MubertApiService

/**
 * Settings of the remote track catalogue: its address, the customer's licence and token, and what
 * each generated track looks like. Licence and token are empty until the host sets them.
 */
internal data class MubertApiConfig(
    val endpoint: String = MubertApiService.MUBERT_ENDPOINT,
    val mubertLicence: String = "",
    val mubertToken: String = "",
    val generatedTrackDurationSec: Long = 60L,
    val generatedTrackFormat: String = "mp3",
    val generatedTrackIntencity: String = "high",
    val generateTrackBitrate: Int = 128,
    val generatedTracksAmount: Int = 3,
)
