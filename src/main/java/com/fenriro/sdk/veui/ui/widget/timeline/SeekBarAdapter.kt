/*
 * Empty implementations of all three SeekBar listener methods, so subclasses override only the
 * ones they need.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.widget.SeekBar

open class SeekBarAdapter : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
