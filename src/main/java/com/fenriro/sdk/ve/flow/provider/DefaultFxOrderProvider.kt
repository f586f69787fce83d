package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.OrderProvider

/** Provides default effect order */
internal class DefaultFxOrderProvider : OrderProvider {

    /** @return an order of fx */
    override fun provide(): List<String> =
        listOf(
            "Acid-whip",
            "Cathode",
            "DV Cam",
            "Flash",
            "Glitch",
            "Glitch 2",
            "Heat map",
            "Lumiere",
            "Mirror",
            "Mirror 2",
            "Pixel dynamic",
            "Pixel static",
            "Polaroid",
            "Rave",
            "Soul",
            "Stars",
            "TV Foam",
            "Transition",
            "Transition 2",
            "VHS",
            "VHS 2",
            "Zoom",
            "Zoom 2",
            "Twitch",
            "Corner flip",
            "Blur out",
            "Zoom out",
            "Warp back"
        )
}
