/*
 * View extensions that keep one pooling-container listener holder per view in a tag, creating it
 * on first use, and check the pooling-container tag on a view or its ancestors.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.View
import androidx.core.view.ancestors
import androidx.customview.poolingcontainer.PoolingContainerListener
import androidx.customview.poolingcontainer.R.id as PoolingContainerIds

val listenerHolderTagKey: Int = PoolingContainerIds.pooling_container_listener_holder_tag
val poolingTagKey: Int = PoolingContainerIds.is_pooling_container_tag

@SuppressLint("ExecutorRegistration")
fun View.addListener(listener: PoolingContainerListener) {
    getPoolingContainerListenerHolder().addListener(listener)
}

fun View.getPoolingContainerListenerHolder(): PoolingContainerListenerHolder = run {
    (getTag(listenerHolderTagKey) as PoolingContainerListenerHolder?)?.let { return it }
    return PoolingContainerListenerHolder().also { setTag(listenerHolderTagKey, it) }
}

/**
 * A view with no Boolean under this tag counts as not a pooling container.
 */
fun View.isPoolingContainer(): Boolean = getTag(poolingTagKey) as? Boolean ?: false

fun View.isWithinPoolingContainer(): Boolean = ancestors.any { parent ->
    parent is View && parent.isPoolingContainer()
}

@SuppressLint("ExecutorRegistration")
fun View.removeListener(listener: PoolingContainerListener) {
    getPoolingContainerListenerHolder().removeListener(listener)
}
