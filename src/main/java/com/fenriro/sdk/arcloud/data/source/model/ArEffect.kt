/*
 * Stores one AR effect as a Room entity keyed by id, and derives from its name whether it is a
 * background mask.
 */
package com.fenriro.sdk.arcloud.data.source.model

import androidx.annotation.Keep
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity
data class ArEffect(
    @PrimaryKey var id: Int = 0,
    var name: String = "",
    var uri: String = "",
    var preview: String? = null,
    var eTag: String? = null,
    var isDefault: Boolean = false,
    var typeId: Int = 1001,
    var arType: String = ""
) {
    /**
     * This is a substring match, so a name such as MyBackground2 also counts.
     */
    val isBackgroundMask: Boolean
        get() = name.contains(BACKGROUND_TYPE, ignoreCase = true)

    companion object {
        private const val BACKGROUND_TYPE = "background"
    }
}
