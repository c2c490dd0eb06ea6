package unnamed

import android.annotation.SuppressLint
import android.view.View

val listenerHolderTagKey: Int = PoolingContainerIds.listenerHolderTag
val poolingTagKey: Int = PoolingContainerIds.isPoolingContainerTag

@SuppressLint("ExecutorRegistration")
fun View.addListener(listener: PoolingContainerListener) {
    getPoolingContainerListenerHolder().addListener(listener)
}

/**
 * Creates the holder on first use and stores it in the view's tag, so later calls on the same view
 * return that same holder.
 */
fun View.getPoolingContainerListenerHolder(): PoolingContainerListenerHolder = run {
    (getTag(listenerHolderTagKey) as PoolingContainerListenerHolder?)?.let { return it }
    return PoolingContainerListenerHolder().also { setTag(listenerHolderTagKey, it) }
}

/**
 * Only a Boolean stored under the tag counts. A missing or non-Boolean tag yields false.
 */
fun View.isPoolingContainer(): Boolean = getTag(poolingTagKey) as? Boolean ?: false

fun View.isWithinPoolingContainer(): Boolean = ViewAncestors.ancestors(this).any { parent ->
    parent is View && parent.isPoolingContainer()
}

@SuppressLint("ExecutorRegistration")
fun View.removeListener(listener: PoolingContainerListener) {
    getPoolingContainerListenerHolder().removeListener(listener)
}
