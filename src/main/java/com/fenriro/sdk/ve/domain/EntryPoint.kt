/*
 * Lists the places the editor can be opened from and parses them from strings.
 */
package com.fenriro.sdk.ve.domain

enum class EntryPoint {
    CAMERA,
    TRIMMER,
    GALLERY,
    DRAFTS,
    EDITOR,
    PIP;

    companion object {
        @JvmStatic
        val DEFAULT = CAMERA

        @JvmStatic
        fun fromString(value: String?): EntryPoint {
            // Names must match exactly, case included; null or unknown values give DEFAULT, which
            // is CAMERA.
            return values().find { it.toString() == value } ?: DEFAULT
        }
    }
}
