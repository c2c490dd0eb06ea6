/*
 * Describes a video resolution request: an exact preset with a size and a bitrate in bits per
 * second, or the marker objects Auto and Original, which carry no data.
 */
package com.fenriro.sdk.core

sealed interface VideoResolution {

    enum class Exact(
        val size: Int,
        val bitrateBps: Int
    ) : VideoResolution {
        VGA240(240, 1_024_000),
        VGA360(360, 1_228_800),
        VGA480(480, 2_048_000),
        QHD540(540, 2_457_600),
        HD(720, 3_686_400),
        FHD(1080, 5_939_200),
        QHD(1440, 10_485_760),
        UHD(2160, 20_971_520)
    }

    object Auto : VideoResolution

    object Original : VideoResolution

}
