/*
 * Applies a text appearance style resource to the TextView through setTextAppearance.
 */
package com.fenriro.sdk.core.ui.ext

import android.widget.TextView

fun TextView.withTextAppearance(style: Int){
    this.setTextAppearance(style)
}
