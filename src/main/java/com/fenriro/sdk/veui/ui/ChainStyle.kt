/*
 * Enum with integer ids. getFromId throws NoSuchElementException for an unknown id.
 */
package com.fenriro.sdk.veui.ui

enum class ChainStyle(val id: Int) {
    SPREAD(0),
    SPREAD_INSIDE(1),
    PACKED(2);

    companion object {
        fun getFromId(id: Int) = values().first { it.id == id }
    }

}
