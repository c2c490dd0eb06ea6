/*
 * Combines the view model's effect list and thumbnail metadata into one LiveData that emits an
 * Event when both are ready. Each source callback stores its latest value and then rechecks.
 */
package com.fenriro.sdk.veui.ui.`object`

import androidx.lifecycle.MediatorLiveData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

/**
 * Class to make sure that effects list and timelines thumbnails are ready.
 */
internal class InitialEffectBarrier(model: ObjectEffectEditorViewModel) :
    MediatorLiveData<Event<Unit>>() {

    private var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null
    private var effects: List<ObjectEffect> = emptyList()

    init {
        addSource(model.effectListData) {
            effects = it
            triggerEvent()
        }
        addSource(model.thumbsMetaData) {
            thumbsMeta = it
            triggerEvent()
        }
    }

    internal fun triggerEvent() {
        val effects = effects
        val thumbsMeta = thumbsMeta
        // An empty list counts as not ready, so nothing is emitted until at least one effect
        // exists. After that, every update from either source emits again.
        if (effects.isNotEmpty() && thumbsMeta != null) {
            this.value = Event(Unit)
        }
    }
}
