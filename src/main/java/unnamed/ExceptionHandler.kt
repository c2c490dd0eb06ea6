/*
 * A coroutine context element, looked up by its companion key, that receives exceptions together
 * with their context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface ExceptionHandler : CoroutineContext.Element {
    fun handleException(context: CoroutineContext, exception: Throwable)

    companion object Key : CoroutineContext.Key<ExceptionHandler>
}
