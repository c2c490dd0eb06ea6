/*
 * One quiz answer row, with id keying list diffs and the other fields changed in place.
 */
package com.fenriro.sdk.veui.ui.interaction

internal data class QuizParams(
    val id: Long,
    var text: String,
    var isSelected: Boolean = false,
    var isPlaceholder: Boolean = false
)
