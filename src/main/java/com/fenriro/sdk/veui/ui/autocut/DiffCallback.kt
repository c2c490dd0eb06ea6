/*
 * Tells ListAdapter how theme lists differ: rows match when their theme data is equal, and a row
 * whose only change is its checked flag gets a true payload.
 */
package com.fenriro.sdk.veui.ui.autocut

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme

internal class DiffCallback : DiffUtil.ItemCallback<CheckableData<AutoCutTheme>>() {
    override fun areItemsTheSame(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Boolean =
        oldItem.data == newItem.data

    override fun areContentsTheSame(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Boolean =
        oldItem.data == newItem.data && oldItem.checked == newItem.checked

    /**
     * For example, the same theme going from unchecked to checked gives true, while identical
     * items give null.
     */
    override fun getChangePayload(
        oldItem: CheckableData<AutoCutTheme>,
        newItem: CheckableData<AutoCutTheme>
    ): Any? = if (oldItem.checked != newItem.checked) true else null
}
