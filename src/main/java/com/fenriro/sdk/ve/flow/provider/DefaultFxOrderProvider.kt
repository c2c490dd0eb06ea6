/*
 * Supplies a fixed display order of visual effect names and builds a new list on each call.
 */
package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.OrderProvider

class DefaultFxOrderProvider : OrderProvider {
    override fun provide(): List<String> {
        // The names are returned as written and are not sorted: after the alphabetical run ending
        // at Zoom 2 come Twitch, Corner flip, Blur out, Zoom out and Warp back.
        return listOf(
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
}
