/*
 * Provides a cancellation flag: the callback returns true until dispose runs, and it then stays
 * false; @Volatile makes the change visible to other threads.
 */
package com.fenriro.sdk.ve.data.autocut

class AutoCutProcessDisposable {
    @Volatile
    private var shouldContinueProcessing: Boolean = true

    fun dispose() {
        shouldContinueProcessing = false
    }

    fun provideCallback(): () -> Boolean = { shouldContinueProcessing }
}
