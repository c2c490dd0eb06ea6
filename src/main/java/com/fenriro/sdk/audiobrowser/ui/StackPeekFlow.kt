/*
 * Turns a flow of AudioBrowserState stacks into their top states, emitting null for an empty
 * stack, by wrapping each collector in StackPeekCollector.
 */
package com.fenriro.sdk.audiobrowser.ui

import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import java.util.Stack
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StackPeekFlow(private val upstream: Flow<Stack<AudioBrowserState>>) :
    Flow<AudioBrowserState?> {
    override suspend fun collect(collector: FlowCollector<AudioBrowserState?>) {
        upstream.collect(StackPeekCollector(collector))
    }

}
