package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import java.util.Stack
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the top of each received stack, or null when the stack is empty.
 */
internal class StackPeekCollector<T>(private val collector: FlowCollector<AudioBrowserState?>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be stacks of states; anything else fails this cast.
        val stack = value as Stack<AudioBrowserState>
        // peek() throws on an empty stack, so emptiness is checked first.
        val state = if (stack.isNotEmpty()) stack.peek() else null
        collector.emit(state)
    }
}
