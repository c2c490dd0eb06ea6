package unnamed

import androidx.customview.poolingcontainer.PoolingContainerListener

/**
 * The pooling container listeners added to one view (kept in the view's tag).
 */
class PoolingContainerListenerHolder {
    private val listeners = ArrayList<PoolingContainerListener>()

    fun addListener(listener: PoolingContainerListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PoolingContainerListener) {
        listeners.remove(listener)
    }
}
