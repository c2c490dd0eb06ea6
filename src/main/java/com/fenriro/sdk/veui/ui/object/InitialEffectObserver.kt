/*
 * Handles only one emission: it detaches itself, then selects the view model's current effect with
 * the given uuid and moves the video position to that effect's timeline start in milliseconds.
 */
package com.fenriro.sdk.veui.ui.`object`

import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event

/**
 *  Select the effect and scroll to its beginning
 */
internal class InitialEffectObserver(
    private val liveData: LiveData<*>,
    private val viewModel: ObjectEffectEditorViewModel,
    private val initialSelectedEffectUuid: ParcelUuid
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        liveData.removeObserver(this)

        (value as Event<*>)

        // If no current effect has that uuid, nothing is selected and the video position stays
        // where it is.
        viewModel.currentEffects
            .find { it.uuid == initialSelectedEffectUuid }
            ?.let { initEffect ->
                viewModel.selectEffect(initEffect)

                // Scroll timeline to the meaningful zone
                viewModel.setVideoPosition(
                    initEffect.startOnTimelineMs.toInt(),
                    true,
                    false
                )
            }
    }
}
